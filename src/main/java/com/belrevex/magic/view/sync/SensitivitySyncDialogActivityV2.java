/*
 * Shows a dialog that pushes a changed bracelet tap sensitivity to the device and walks the user
 * through the outcome. The two shared buttons read dialogState to decide what a press means, so
 * one layout serves the confirm, failure, other-account and rebind screens. CommunitySyncMediator
 * reports back through the SyncCallback methods. Each callback only posts a message code to the
 * handler, and all view changes happen in handleMessage. The run ends when the dialog finishes:
 * success saves the sensitivity and returns result 31, repeated failure opens a help screen, and
 * the other outcomes move to other activities.
 */
package com.belrevex.magic.view.sync;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.happyrun.R;
import com.belrevex.magic.bracelet.CommunitySyncMediator;
import com.belrevex.magic.bracelet.UserMediator;
import com.belrevex.magic.core.Logger2;
import com.belrevex.magic.core.ToastUtil;
import com.belrevex.magic.util.MCSharePreference;
import com.belrevex.magic.view.guide.BraceletDebugHelpActivity;
import com.belrevex.magic.view.guide.BraceletNewGuideActivity;
import com.belrevex.magic.view.settings.VisitorMessageDialogActivity;
import com.belrevex.magic.view.welcome.WelcomeActivityV2;

public class SensitivitySyncDialogActivityV2 extends Activity implements CommunitySyncMediator.SyncCallback {


    /**
     * Used as the Context for intents and toasts inside the anonymous handler and listeners, where
     * this would name the inner object.
     */
    private Activity activity = this;

    private RelativeLayout rootLayout;

    private TextView titleText;

    private ProgressBar progressBar;

    private LinearLayout tipContainer;

    private TextView tipLine1;

    private TextView tipLine2;

    private LinearLayout synchronizingContainer;

    private RelativeLayout progressContainer;

    private RelativeLayout batteryContainer;

    private ImageView batteryImage;

    private TextView batteryText;

    private ImageView batteryDivider;

    private LinearLayout contentTextContainer;

    private TextView contentText;

    private TextView progressBg;

    private TextView progressCover;

    private TextView progressText;

    private LinearLayout buttonContainer2;

    private Button leftButton;

    private Button rightButton;

    /**
     * Taken from the declared layout width of progressBg in initViews, not a measured width, and
     * used as the full-bar width in setProgress2.
     */
    private int progressBarWidth;

    /**
     * Comes from the "sensitivity" extra, defaulting to 1. It is passed to startSync and written
     * to preferences only after a successful sync.
     */
    private int sensitivity;

    // 0 待确认同步，1 同步中，3 同步失败，4 手环已绑定其他账号，6 确认重新绑定
    private int dialogState;


    /**
     * Built during activity construction, so it uses the looper of the thread that creates the
     * activity, normally the main thread. Callbacks post codes 40–46 here instead of touching
     * views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 40 is success. It resets the failure counter, stores the sensitivity, marks it
            // synced, returns result 31 and closes.
            switch (msg.what) {
                // 同步进度
                case 42: setProgress2(msg.arg1);dialogState = 1; break;
                // 手环电量
                case 43: updateChargeDisplay(msg.arg1);dialogState = 1; break;
                // 手环已绑定其他账号
                case 44: {
                    // The battery row stays visible, and the content text and rebind/switch
                    // buttons replace the progress bar.
                    progressContainer.setVisibility(View.GONE);
                    batteryDivider.setVisibility(View.VISIBLE);
                    contentTextContainer.setVisibility(View.VISIBLE);
                    leftButton.setText("重新绑定");
                    rightButton.setText("更换账号");
                    buttonContainer2.setVisibility(View.VISIBLE);

                    // In state 4 the left button opens the rebind confirmation and the right
                    // button switches account.
                    dialogState = 4;
                    rootLayout.invalidate();
                    break;
                }
                // 需要初始化手环
                case 45: {
                    // The guide activity replaces this dialog, and the sync is not stopped here.
                    Intent intent = new Intent(activity, BraceletNewGuideActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                }
                // 同步成功
                case 40: ToastUtil.showShortToast("同步成功", activity);MCSharePreference.put("syncFailedCount", 0);MCSharePreference.put("braceletSensitivity", sensitivity);MCSharePreference.put("isSensitivitySynced", true);setResult(31);finish();break;
                // 同步失败
                case 41: {
                    // The counter is stored in preferences, so failures add up across dialogs
                    // until a success resets it. If 4 is stored, 4 + 1 ≥ 5, so it resets to 0 and
                    // the help screen opens. If 2 is stored, it becomes 3 and the retry screen
                    // appears.
                    int syncFailedCount = MCSharePreference.getInt("syncFailedCount", 0);
                    if(syncFailedCount + 1 >= 5) {
                        MCSharePreference.put("syncFailedCount", 0);
                        Intent intent = new Intent(activity, BraceletDebugHelpActivity.class);
                        startActivity(intent);
                        CommunitySyncMediator.stop();
                        finish();
                        break;
                    }
                    MCSharePreference.put("syncFailedCount", syncFailedCount + 1);
                    // Battery info is hidden too, so the retry path must show batteryContainer
                    // again.
                    progressContainer.setVisibility(View.GONE);
                    batteryContainer.setVisibility(View.GONE);
                    contentTextContainer.setVisibility(View.GONE);
                    tipLine1.setText("同步失败");
                    tipLine2.setText("请尝试拔掉并重新连接您的手环");
                    tipContainer.setVisibility(View.VISIBLE);
                    leftButton.setText("取消");
                    rightButton.setText("重试");
                    buttonContainer2.setVisibility(View.VISIBLE);

                    dialogState = 3;
                    rootLayout.invalidate();
                    break;
                }
                // 游客用户
                case 46: {
                    Intent intent = new Intent(activity, VisitorMessageDialogActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                }
                default: break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.sync_dialog_horizontal);
        // Must run before initViews, which reads dialogState to decide whether to start syncing at
        // once.
        loadIntentExtras();
        initViews();
	}

    private void loadIntentExtras() {
        // The "type" extra sets the starting screen. 0 waits for confirmation, and 1 starts
        // syncing immediately.
        dialogState = getIntent().getIntExtra("type", 0);
        sensitivity = getIntent().getIntExtra("sensitivity", 1);
    }

    private void initViews() {
		rootLayout = (RelativeLayout) findViewById(R.id.sync_dialog_horizontal_container);
		titleText = (TextView) findViewById(R.id.title);


        // 进度条
        progressBar = (ProgressBar) findViewById(R.id.progress);

        // 提示文字1
        tipContainer = (LinearLayout) findViewById(R.id.tip_container);
        tipLine1 = (TextView) findViewById(R.id.tip_line1);
        // This is the confirm-screen prompt. The failure handler later reuses the same two lines
        // for its own message.
        tipLine1.setText("您的手环敲击灵敏度已修改，尚未同步到手环");
        tipLine2 = (TextView) findViewById(R.id.tip_line2);
        tipLine2.setText("是否立即同步？");

        // 正在同步
        synchronizingContainer = (LinearLayout) findViewById(R.id.synchronizing_container);

        // 同步进度条
        progressContainer = (RelativeLayout) findViewById(R.id.progress_container);

        // 电池及电量
        batteryContainer = (RelativeLayout) findViewById(R.id.battery_container);
        batteryImage = (ImageView) findViewById(R.id.battery_img);
        batteryText = (TextView) findViewById(R.id.battery_text);

        // 虚线
        batteryDivider = (ImageView) findViewById(R.id.battery_divider);

        // 内容文字
        contentTextContainer = (LinearLayout) findViewById(R.id.content_text_container);
        contentText = (TextView) findViewById(R.id.content_text);

        // 进度条
        progressBg = (TextView) findViewById(R.id.progress_bg);
        RelativeLayout.LayoutParams progressBarParams = (RelativeLayout.LayoutParams) progressBg.getLayoutParams();
        // Reads the width set in the layout params. A layout that sizes this view by wrap or match
        // rules would not give a pixel width here.
        progressBarWidth = progressBarParams.width;
        progressCover = (TextView) findViewById(R.id.progress_cover);
        progressText = (TextView) findViewById(R.id.progress_text);

        // 第二层按钮（重新绑定|更换账号）
        buttonContainer2 = (LinearLayout) findViewById(R.id.button_container2);
        leftButton = (Button) findViewById(R.id.left_btn);
        rightButton = (Button) findViewById(R.id.right_btn);

        // The left button acts by state. In 0 it cancels with result 21, in 3 and 6 it stops the
        // mediator and closes, and in 4 it turns the screen into the rebind confirmation. While
        // syncing (state 1) it does nothing.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (dialogState) {
                    case 0: {
                        setResult(21);
                        finish();
                        break;
                    }
                    case 3: {
                        CommunitySyncMediator.stop();
                        finish();
                        break;
                    }
                    case 4: {
                        contentText.setText("为了保护他人隐私，我们需要清除手环中的数据，确定重新绑定吗？");
                        leftButton.setText("取消");
                        rightButton.setText("绑定");
                        // Only the texts change. The same containers stay visible, and the right
                        // button now confirms the rebind.
                        dialogState = 6;
                        break;
                    }
                    case 6: {
                        CommunitySyncMediator.stop();
                        finish();
                        break;
                    }
                }
            }
        });
        // The right button acts by state. In 0 it starts the sync, in 3 it retries, in 4 it
        // switches account and in 6 it confirms the rebind. It does nothing in state 1.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (dialogState) {
                    case 0: {
                        tipContainer.setVisibility(View.GONE);
                        batteryDivider.setVisibility(View.GONE);
                        buttonContainer2.setVisibility(View.GONE);

                        batteryText.setText("获取手环电量中...");

                        // Resets the bar before it appears so that no earlier progress shows.
                        setProgress2(0);
                        progressContainer.setVisibility(View.VISIBLE);
                        synchronizingContainer.setVisibility(View.VISIBLE);
                        dialogState = 1;
                        // Only this path calls startSync and passes the sensitivity. The retry and
                        // rebind paths call resume instead.
                        CommunitySyncMediator.startSync(SensitivitySyncDialogActivityV2.this, sensitivity);
                        break;
                    }
                    case 3: {
                        tipContainer.setVisibility(View.GONE);
                        contentTextContainer.setVisibility(View.GONE);

                        buttonContainer2.setVisibility(View.GONE);

                        batteryText.setText("获取手环电量中...");

                        setProgress2(0);
                        // The failure handler hid the battery row, so a retry has to show it
                        // again.
                        batteryContainer.setVisibility(View.VISIBLE);
                        progressContainer.setVisibility(View.VISIBLE);
                        synchronizingContainer.setVisibility(View.VISIBLE);
                        dialogState = 1;

                        CommunitySyncMediator.resume();
                        break;
                    }
                    case 4: {
                        // Stops syncing and closes the dialog before logging out through exitApp
                        // and opening the welcome screen.
                        CommunitySyncMediator.stop();
                        finish();
                        UserMediator.exitApp(SensitivitySyncDialogActivityV2.this);
                        Intent intent = new Intent(activity, WelcomeActivityV2.class);
                        startActivity(intent);
                        break;
                    }
                    case 6: {
                        batteryDivider.setVisibility(View.GONE);
                        contentTextContainer.setVisibility(View.GONE);
                        buttonContainer2.setVisibility(View.GONE);

                        setProgress2(0);
                        progressContainer.setVisibility(View.VISIBLE);
                        dialogState = 1;
                        // In state 6 the rebind confirmation continues the paused sync. Clearing
                        // the bracelet data is not done in this class.
                        CommunitySyncMediator.resume();
                        break;
                    }
                }
            }
        });

        // 直接开始同步
        if (dialogState == 1) {
            // Drops to state 0 and clicks the right button in code, so an automatic start runs
            // exactly the same path as a user's confirmation.
            dialogState = 0;
            rightButton.performClick();
        }
    }

    private void updateChargeDisplay(int charge) {
        // Level 0 picks the empty battery image and replaces the days text with a prompt to
        // charge.
        int level = chargeToLevel(charge);
        setBatteryImage(level);
        // Set first with the days estimate, then overwritten on the next line when the level is 0.
        batteryText.setText("手环电量" + charge + "%，还剩" + chargeToDays(charge) + "天电量");
        if (level == 0) {
            batteryText.setText("手环电量" + charge + "%，请及时充电");
        }
        rootLayout.invalidate();
    }

    private int chargeToLevel(int charge) {
        // Splits 0–99 into 7 bands of about 14.29 each and maps 100 straight to 6, because 100 %
        // 100 would give 0. For example, 50 → 3.5 → 3, 99 → 6.93 → 6 and 13 → 0.91 → 0.
        return charge == 100 ? 6 : (int) ((charge % 100) / (100 / 7f));
    }

    /**
     * Levels outside 0–6 leave the current image in place.
     */
    private void setBatteryImage(int level) {
        switch (level) {
            case 0: batteryImage.setImageResource(R.drawable.sync_battery_0); break;
            case 1: batteryImage.setImageResource(R.drawable.sync_battery_1); break;
            case 2: batteryImage.setImageResource(R.drawable.sync_battery_2); break;
            case 3: batteryImage.setImageResource(R.drawable.sync_battery_3); break;
            case 4: batteryImage.setImageResource(R.drawable.sync_battery_4); break;
            case 5: batteryImage.setImageResource(R.drawable.sync_battery_5); break;
            case 6: batteryImage.setImageResource(R.drawable.sync_battery_6); break;
            default: break;
        }
    }

    private int chargeToDays(int charge) {
        // Gives one day per band of about 16.67 plus one, with 100 mapped to 6. For example, 50 →
        // 3 + 1 = 4, 10 → 0 + 1 = 1 and 99 → 5 + 1 = 6.
        return charge == 100 ? 6 : (int) ((charge % 100) / (100 / 6f)) + 1;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home are consumed by returning true, so the dialog can only be left through its
        // buttons or a sync outcome.
        boolean flag = true;
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                break;
            default:
		flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }

    private void setProgress2(int progress) {
        // The cover width is a share of the full bar. With a width of 300 and progress 40, the
        // cover is 300 / 100 * 40 = 120.
        int coverWidth = (int) (progressBarWidth / 100f * progress);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressCover.getLayoutParams();
        params.width = coverWidth;
        progressCover.setLayoutParams(params);
        progressText.setText(progress + "%");
        rootLayout.invalidate();
    }

    @Override
    public void onProgressUpdate(int progress) {
        // May be called off the main thread, so it only posts code 42 with the percent in arg1.
        Logger2.logInfo("SensitivitySyncDialogActivityV2", "progressUpdate:progress = " + progress);
        Message msg = handler.obtainMessage(42);
        msg.arg1 = progress;
        handler.sendMessage(msg);
    }

    @Override
    public void setMaxProgress(int charge) {
        Logger2.logInfo("SensitivitySyncDialogActivityV2", "chargeUpdate:charge = " + charge);
        Message msg = handler.obtainMessage(43);
        msg.arg1 = charge;
        handler.sendMessage(msg);
    }

    @Override
    public void onFinish() {
        Logger2.logInfo("SensitivitySyncDialogActivityV2", "success");
        // Code 40 saves the result and closes the dialog on the handler's thread.
        handler.sendEmptyMessage(40);
    }

    @Override
    public void onError() {
        Logger2.logInfo("SensitivitySyncDialogActivityV2", "fail");
        // Code 41 either shows the retry screen or, after the fifth failure in a row, opens the
        // help screen.
        handler.sendEmptyMessage(41);
    }

    @Override
    public void onWaiting() {
        Logger2.logInfo("SensitivitySyncDialogActivityV2", "userChange");
        // Code 44 reports that the bracelet is bound to another account and offers rebind or
        // switch account.
        handler.sendEmptyMessage(44);
    }

    @Override
    public void onInitDevice() {
        Logger2.logInfo("SensitivitySyncDialogActivityV2", "initDevice");
        // Code 45 sends the user to the bracelet setup guide.
        handler.sendEmptyMessage(45);
    }

    @Override
    public void onNotLoggedIn() {
        Logger2.logInfo("SensitivitySyncDialogActivityV2", "userIsVisitor");
        // Code 46 replaces this dialog with the visitor message dialog.
        handler.sendEmptyMessage(46);
    }
}
