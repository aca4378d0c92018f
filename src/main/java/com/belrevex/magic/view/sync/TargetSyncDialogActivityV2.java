/*
 * Shows a dialog that offers to push a changed daily calorie target to the bracelet, runs that
 * sync through TargetSyncMediator, and shows how it goes. The int syncType holds the current
 * screen state and decides what each of the two buttons does. A button click changes which views
 * are visible, their text and syncType, then starts, resumes or stops the mediator. The mediator's
 * callbacks only post numbered messages to a Handler, which updates progress and battery, saves
 * the target on success, counts failures, or moves to the rebind, guide or visitor screens.
 * Launched with "type" 1, it starts syncing at once.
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
import com.belrevex.magic.ApplicationData;
import com.belrevex.magic.bracelet.TargetSyncMediator;
import com.belrevex.magic.bracelet.UserMediator;
import com.belrevex.magic.core.Logger2;
import com.belrevex.magic.core.ToastUtil;
import com.belrevex.magic.util.MCSharePreference;
import com.belrevex.magic.view.guide.BraceletDebugHelpActivity;
import com.belrevex.magic.view.guide.BraceletNewGuideActivity;
import com.belrevex.magic.view.settings.VisitorMessageDialogActivity;
import com.belrevex.magic.view.welcome.WelcomeActivityV2;

public class TargetSyncDialogActivityV2 extends Activity implements TargetSyncMediator.SyncListener {

    /**
     * Kept as a Context for the anonymous listener and Handler classes, where this refers to the
     * inner object rather than the activity.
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
    /**
     * Full width of the progress track, taken from its layout params; updateProgress scales the
     * cover bar against it.
     */
    private int progressBgWidth;
    private TextView progressCover;
    private TextView progressText;
    private LinearLayout buttonContainer;
    private Button leftButton;
    private Button rightButton;

    // type值意义
    // 0 同步界面待初始状态，显示提示信息和取消、同步按钮
    // 1 同步中状态，不显示提示信息，显示电量信息和进度条
    // 3 同步失败状态，显示提示信息和取消、重试按钮
    // 4 重新绑定手环状态1，显示提示信息和重新绑定、更换账号按钮
    // 6 重新绑定手环状态2，显示提示信息和取消、绑定按钮
    private int syncType;
    /**
     * Read from the launching intent, passed to startSync, and on success written to
     * ApplicationData and to three preference keys.
     */
    private int targetCalorie;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sync_dialog_horizontal);

        readIntent();
        initViews();
    }

    private void readIntent() {
        // A missing "type" extra gives 0, the initial prompt with cancel and sync buttons.
        syncType = getIntent().getIntExtra("type", 0);
        targetCalorie = getIntent().getIntExtra("targetCalorie", 0);
    }

    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.sync_dialog_horizontal_container);
        titleText = (TextView) findViewById(R.id.title);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        tipContainer = (LinearLayout) findViewById(R.id.tip_container);
        tipLine1 = (TextView) findViewById(R.id.tip_line1);
        tipLine1.setText("您的每日运动目标已修改，尚未同步到手环");
        tipLine2 = (TextView) findViewById(R.id.tip_line2);
        tipLine2.setText("是否立即同步？");
        synchronizingContainer = (LinearLayout) findViewById(R.id.synchronizing_container);
        progressContainer = (RelativeLayout) findViewById(R.id.progress_container);
        batteryContainer = (RelativeLayout) findViewById(R.id.battery_container);
        batteryImage = (ImageView) findViewById(R.id.battery_img);
        batteryText = (TextView) findViewById(R.id.battery_text);
        batteryDivider = (ImageView) findViewById(R.id.battery_divider);
        contentTextContainer = (LinearLayout) findViewById(R.id.content_text_container);
        contentText = (TextView) findViewById(R.id.content_text);
        progressBg = (TextView) findViewById(R.id.progress_bg);
        // Read before any layout pass, so this is the width declared in the layout, not a measured
        // width.
        progressBgWidth = ((RelativeLayout.LayoutParams) progressBg.getLayoutParams()).width;
        progressCover = (TextView) findViewById(R.id.progress_cover);
        progressText = (TextView) findViewById(R.id.progress_text);
        buttonContainer = (LinearLayout) findViewById(R.id.button_container2);
        leftButton = (Button) findViewById(R.id.left_btn);
        rightButton = (Button) findViewById(R.id.right_btn);

        // Left button: leaves or cancels in most states, but in state 4 it only moves on to a
        // confirmation step.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (syncType) {
                case 0:
                    // Result code 21 tells the caller the user declined to sync; no mediator call
                    // is made because none was started.
                    setResult(21);
                    finish();
                    break;
                case 3:
                    TargetSyncMediator.stop();
                    finish();
                    break;
                // Rebinding is not started here: the text warns that bracelet data will be
                // cleared, and state 6 makes the right button the confirmation.
                case 4:
                    contentText.setText("为了保护他人隐私，我们需要清除手环中的数据，确定重新绑定吗？");
                    leftButton.setText("取消");
                    rightButton.setText("绑定");
                    syncType = 6;
                    break;
                case 6:
                    TargetSyncMediator.stop();
                    finish();
                    break;
                }
            }
        });

        // Right button: starts, retries or confirms the sync, or switches account.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (syncType) {
                // First start: hides the prompt and buttons, shows a 0% bar, and sets state 1
                // before startSync so the callbacks find the sync state.
                case 0:
                    tipContainer.setVisibility(View.GONE);
                    batteryDivider.setVisibility(View.GONE);
                    buttonContainer.setVisibility(View.GONE);
                    batteryText.setText("获取手环电量中...");
                    updateProgress(0);
                    progressContainer.setVisibility(View.VISIBLE);
                    synchronizingContainer.setVisibility(View.VISIBLE);
                    syncType = 1;
                    TargetSyncMediator.startSync(TargetSyncDialogActivityV2.this, targetCalorie);
                    break;
                // Retry after a failure: the failure handler hid the battery and progress views,
                // so they are shown again here, and the mediator is resumed instead of restarted.
                case 3:
                    tipContainer.setVisibility(View.GONE);
                    contentTextContainer.setVisibility(View.GONE);
                    buttonContainer.setVisibility(View.GONE);
                    batteryText.setText("获取手环电量中...");
                    updateProgress(0);
                    batteryContainer.setVisibility(View.VISIBLE);
                    progressContainer.setVisibility(View.VISIBLE);
                    synchronizingContainer.setVisibility(View.VISIBLE);
                    syncType = 1;
                    TargetSyncMediator.resume();
                    break;
                // Switch account: stops the sync, closes this dialog, exits the app through
                // UserMediator, then opens the welcome screen.
                case 4:
                    TargetSyncMediator.stop();
                    finish();
                    UserMediator.exitApp(TargetSyncDialogActivityV2.this);
                    startActivity(new Intent(activity, WelcomeActivityV2.class));
                    break;
                // Rebind confirmed: resumes the paused mediator; the battery line keeps whatever
                // text it last had.
                case 6:
                    batteryDivider.setVisibility(View.GONE);
                    contentTextContainer.setVisibility(View.GONE);
                    buttonContainer.setVisibility(View.GONE);
                    updateProgress(0);
                    progressContainer.setVisibility(View.VISIBLE);
                    syncType = 1;
                    TargetSyncMediator.resume();
                    break;
                }
            }
        });

        // A caller asking for state 1 gets it by setting state 0 and simulating the sync click, so
        // the start path in case 0 runs unchanged.
        if (syncType == 1) {
            syncType = 0;
            rightButton.performClick();
        }
    }

    /**
     * Example: 50% gives level 3 and the text "50%, 4 days left". Below 14% the level is 0, and a
     * charge reminder replaces the days text.
     */
    private void updateBattery(int percent) {
        int level = calcBatteryLevel(percent);
        setBatteryImage(level);
        batteryText.setText("手环电量" + percent + "%，还剩" + calcDaysLeft(percent) + "天电量");
        if (level == 0) { // 告诉电量太低需要充电
            batteryText.setText("手环电量" + percent + "%，请及时充电");
        }
        rootLayout.invalidate();
    }

    // 换算电量等级 
    private int calcBatteryLevel(int percent) {
        // Splits 0–99 into seven steps of about 14.3. Example: 50 / 14.285714 = 3.5, giving 3; 99
        // gives 6. 100 is handled separately because 100 % 100 would give 0.
        return percent == 100 ? 6 : (int) (percent % 100 / 14.285714f);
    }

    // 设置电量图片
    private void setBatteryImage(int level) {
        // A level outside 0–6 matches no case and leaves the current image as it is.
        switch (level) {
        case 0:
            batteryImage.setImageResource(R.drawable.sync_battery_0);
            break;
        case 1:
            batteryImage.setImageResource(R.drawable.sync_battery_1);
            break;
        case 2:
            batteryImage.setImageResource(R.drawable.sync_battery_2);
            break;
        case 3:
            batteryImage.setImageResource(R.drawable.sync_battery_3);
            break;
        case 4:
            batteryImage.setImageResource(R.drawable.sync_battery_4);
            break;
        case 5:
            batteryImage.setImageResource(R.drawable.sync_battery_5);
            break;
        case 6:
            batteryImage.setImageResource(R.drawable.sync_battery_6);
            break;
        }
    }

    // 计算电量还能使用的天数，最多6天
    private int calcDaysLeft(int percent) {
        // Example: 50 / 16.666666 = 3.0, plus 1 is 4 days. 0% still gives 1 day and 99% gives 6,
        // so the result stays in 1–6 for 0–100.
        return percent == 100 ? 6 : (int) (percent % 100 / 16.666666f) + 1;
    }

    private void updateProgress(int percent) {
        // Example: a 300-wide track at 42% gives 300 / 100 × 42 = 126.
        int width = (int) (progressBgWidth / 100f * percent);
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) progressCover.getLayoutParams();
        p.width = width;
        progressCover.setLayoutParams(p);
        progressText.setText(percent + "%");
        rootLayout.invalidate();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home are consumed, so the dialog can only be closed through its buttons or the
        // sync callbacks.
        if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Mediator callbacks reach the views only through this Handler, which runs them on the thread
     * that created it, the one that built the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Success: saves the new target as both the bracelet and app target, marks it synced,
            // resets the failure counter, and returns result 31.
            case 40:
                ToastUtil.showShortToast("同步成功", activity);
                ApplicationData.getInstance().setStepUnit(targetCalorie);
                MCSharePreference.put("braceletTarget", targetCalorie);
                MCSharePreference.put("appTarget", targetCalorie);
                MCSharePreference.put("isTargetSynced", true);
                MCSharePreference.put("syncFailedCount", 0);
                setResult(31);
                finish();
                break;
            case 41:
                // The failure count is kept in preferences, so it adds up across dialog openings
                // until a success resets it. Example: a stored 4 becomes 5, fails the < 5 test,
                // resets to 0, and opens the troubleshooting screen.
                int syncFailedCount = MCSharePreference.getInt("syncFailedCount", 0) + 1;
                if (syncFailedCount < 5) {
                    MCSharePreference.put("syncFailedCount", syncFailedCount);
                    progressContainer.setVisibility(View.GONE);
                    batteryContainer.setVisibility(View.GONE);
                    contentTextContainer.setVisibility(View.GONE);
                    tipLine1.setText("同步失败");
                    tipLine2.setText("请尝试拔掉并重新连接您的手环");
                    tipContainer.setVisibility(View.VISIBLE);
                    leftButton.setText("取消");
                    rightButton.setText("重试");
                    buttonContainer.setVisibility(View.VISIBLE);
                    syncType = 3;
                    rootLayout.invalidate();
                } else { // 同步失败5次，弹出排查手环页面
                    MCSharePreference.put("syncFailedCount", 0);
                    startActivity(new Intent(activity, BraceletDebugHelpActivity.class));
                    TargetSyncMediator.stop();
                    finish();
                }
                break;
            // Progress update: arg1 is a percent, and state 1 is set again in case this follows a
            // retry.
            case 42:
                updateProgress(msg.arg1);
                syncType = 1;
                break;
            // Battery update: arg1 holds the charge passed to setMaxProgress.
            case 43:
                updateBattery(msg.arg1);
                syncType = 1;
                break;
            // The bracelet belongs to another account: progress is hidden and the user chooses
            // between rebinding (left) and switching account (right).
            case 44:
                progressContainer.setVisibility(View.GONE);
                batteryDivider.setVisibility(View.VISIBLE);
                contentTextContainer.setVisibility(View.VISIBLE);
                leftButton.setText("重新绑定");
                rightButton.setText("更换账号");
                buttonContainer.setVisibility(View.VISIBLE);
                syncType = 4;
                rootLayout.invalidate();
                break;
            // The device needs first-time setup, so the dialog is replaced by the bracelet guide.
            case 45:
                startActivity(new Intent(activity, BraceletNewGuideActivity.class));
                finish();
                break;
            // The user is a visitor, so the dialog is replaced by the visitor message screen.
            case 46:
                startActivity(new Intent(activity, VisitorMessageDialogActivity.class));
                finish();
                break;
            }
        }
    };

    /**
     * Every listener callback only logs and posts a message, so no view is touched on the caller's
     * thread.
     */
    @Override
    public void onProgress(int progress) {
        Logger2.logInfo("TargetSyncDialogActivityV2", "progressUpdate:progress = " + progress);
        Message msg = handler.obtainMessage(42);
        msg.arg1 = progress;
        handler.sendMessage(msg);
    }

    /**
     * Despite its name, this callback carries the bracelet's battery charge, shown through message
     * 43.
     */
    @Override
    public void setMaxProgress(int charge) {
        Logger2.logInfo("TargetSyncDialogActivityV2", "chargeUpdate:charge = " + charge);
        Message msg = handler.obtainMessage(43);
        msg.arg1 = charge;
        handler.sendMessage(msg);
    }

    @Override
    public void onFinish() {
        Logger2.logInfo("TargetSyncDialogActivityV2", "success");
        handler.sendEmptyMessage(40);
    }

    @Override
    public void onError() {
        Logger2.logInfo("TargetSyncDialogActivityV2", "fail");
        handler.sendEmptyMessage(41);
    }

    @Override
    public void onWaiting() {
        Logger2.logInfo("TargetSyncDialogActivityV2", "userChange");
        handler.sendEmptyMessage(44);
    }

    @Override
    public void onInitDevice() {
        Logger2.logInfo("TargetSyncDialogActivityV2", "initDevice");
        handler.sendEmptyMessage(45);
    }

    @Override
    public void onNotLoggedIn() {
        Logger2.logInfo("TargetSyncDialogActivityV2", "userIsVisitor");
        handler.sendEmptyMessage(46);
    }
}
