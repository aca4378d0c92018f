/*
 * Prepares shared state when the process starts. It publishes itself for static access, installs
 * the crash handler, creates the data directory, loads programme and hobby lists from assets on a
 * worker thread and restores the step-counting switch. It then starts StepService, sets up the
 * Baidu map manager and hands its context to LepaoProtocol. initAll groups the steps that
 * ApplicationData.reset reruns.
 */
package com.belrevex.magic;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.belrevex.lepao.community.LepaoProtocol;
import com.belrevex.magic.core.CrashHandler;
import com.belrevex.magic.dao.SportDatabaseHelper;
import com.belrevex.magic.component.sensor.StepService;
import com.belrevex.magic.entity.personalTraining.Programme;
import com.belrevex.magic.model.Hobby;
import com.belrevex.magic.util.Constant;
import com.belrevex.magic.util.FileUtil;
import com.belrevex.magic.util.InitDataUtil;
import com.belrevex.magic.util.MCSharePreference;

import java.io.File;
import java.util.List;

public class MainApplication extends Application {
    private static MainApplication instance;
    public static boolean debugMode;
    /**
     * Turns true only after both asset lists are stored; readers can check it before trusting
     * programmes and hobbies.
     */
    public static boolean initialized = false;
    public boolean permissionGranted = true;
    public BMapManager mapManager = null;

    public static MainApplication getInstance() {
        return instance;
    }

    public ApplicationData getAppData() {
        return ApplicationData.getInstance();
    }

    @Override
    public void onCreate() {
        // Assigned before anything else so that code reached from the rest of onCreate can call
        // getInstance.
        instance = this;
        super.onCreate();
        CrashHandler.getInstance().init(getApplicationContext());

        // The enabled flag is restored inside initAll before StepService is started.
        initAll();
        Intent intent = new Intent(this, StepService.class);
        startService(intent);

        initBaiduMap(this);
        LepaoProtocol.setContext(this);
    }

    public void initAll() {
        ensureDataDir();
        loadAssetsData();
        restoreStepStatus();
    }

    private void restoreStepStatus() {
        // Defaults to true when nothing is stored, and writing it back persists that default on
        // first launch.
        boolean on = MCSharePreference.getBoolean("appStepStatus", true);
        MCSharePreference.put("appStepStatus", on);
        ApplicationData.getInstance().setEnabled(on);
    }

    public void initBaiduMap(Context context) {
        // Reused on later calls; only init runs again.
        if (mapManager == null) {
            mapManager = new BMapManager(context);
        }

        // A failed init shows a long toast and nothing else.
        if (!mapManager.init("YOUR_BAIDU_MAP_KEY", new MapListener())) {
            Toast.makeText(
                    MainApplication.getInstance().getApplicationContext(), "BMapManager  初始化错误!",
                    Toast.LENGTH_LONG).show();
        }
    }

    private void ensureDataDir() {
        File file = new File(Constant.BASE_DATA_DIR);
        if (!file.exists()) {
            // mkdirs also creates missing parent directories; its result is not checked.
            file.mkdirs();
        }
    }

    private void loadAssetsData() {

        // Runs off the main thread, so programmes and hobbies arrive some time after onCreate
        // returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Programme> programmes = FileUtil
                        .readArrayFromAssets(MainApplication.this,
                                "belrevex_data/programmeList.data", Programme.class);
                List<Hobby> hobbies = FileUtil
                        .readArrayFromAssets(MainApplication.this, "belrevex_data/hobbyList.data",
                                Hobby.class);
                hobbies = InitDataUtil.filterHobbyList(hobbies);
                // Both lists must load; otherwise the exception is thrown on this worker thread,
                // not to the caller of initAll.
                if (programmes != null && hobbies != null) {
                    ApplicationData.getInstance().setProgrammes(programmes);
                    // The copy that screens read while a later start is still loading.
                    FileUtil.writeArrayToFile(Constant.PATH_PROGRAMMELIST, programmes);
                    ApplicationData.getInstance().setHobbies(hobbies);
                    // Set last, after both lists and the file copy are in place.
                    initialized = true;
                } else {
                    throw new RuntimeException("Assets数据文件丢失！");
                }
            }
        }).start();
    }

    @Override
    public void onTerminate() {
        Log.i("MainApplication", "onTerminate");
        super.onTerminate();
        // The helper is closed before release drops it. Real devices kill the process without
        // calling onTerminate, so this cleanup cannot be relied on.
        SportDatabaseHelper dbHelper = SportDatabaseHelper.getInstance();
        dbHelper.close();
        SportDatabaseHelper.release();
    }

    static class MapListener implements MKGeneralListener {

        @Override
        public void onGetNetworkState(int iError) {
            // Codes 2 and 3 each show their own toast; any other code is ignored.
            if (iError == 2) {
                Toast.makeText(MainApplication.getInstance().getApplicationContext(),
                        "您的网络出错啦！",
                        Toast.LENGTH_LONG).show();
            } else if (iError == 3) {
                Toast.makeText(MainApplication.getInstance().getApplicationContext(),
                        "输入正确的检索条件！",
                        Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onGetPermissionState(int iError) {
            // Code 300 shows a toast and clears permissionGranted, which nothing here sets back to
            // true.
            if (iError == 300) {
                Toast.makeText(
                        MainApplication.getInstance().getApplicationContext(),
                        "请在 MainApplication.java文件输入正确的授权Key！",
                        Toast.LENGTH_LONG).show();
                MainApplication.getInstance().permissionGranted = false;
            }
        }
    }
}
