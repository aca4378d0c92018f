/*
 * Shows a prompt asking whether to push edited bracelet alarms to the bracelet, then runs the
 * upload through SportUploader and shows its progress and battery level. The integer state field
 * decides what the two buttons do, and both button clicks and uploader callbacks move it between
 * the start, syncing, retry, change and confirm-unbind phases. Uploader callbacks only post
 * Handler messages, so all view changes and state writes happen in handleMessage on the thread
 * that created the handler. On success the alarms are saved locally and result 24 is returned;
 * declining at the prompt returns 23.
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
import com.belrevex.magic.bracelet.SportUploader;
import com.belrevex.magic.bracelet.UserMediator;
import com.belrevex.magic.core.Logger2;
import com.belrevex.magic.core.ToastUtil;
import com.belrevex.magic.dao.BraceletAlarmDao;
import com.belrevex.magic.entity.braceletAlarm.BraceletAlarm;
import com.belrevex.magic.util.MCSharePreference;
import com.belrevex.magic.view.guide.BraceletDebugHelpActivity;
import com.belrevex.magic.view.guide.BraceletNewGuideActivity;
import com.belrevex.magic.view.settings.VisitorMessageDialogActivity;
import com.belrevex.magic.view.welcome.WelcomeActivityV2;

import java.util.ArrayList;

public class BraceletAlarmSyncDialogActivityV2 extends Activity implements SportUploader.UploadCallback {

    /**
     * Held so the anonymous listeners and the handler can use the activity as a Context without
     * qualifying this.
     */
    private Activity activity = this;

    private RelativeLayout syncContainer;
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
     * Full width of the progress track in pixels, read once in bindViews; updateProgress scales
     * the cover bar against it.
     */
    private int progressBgWidth;
    private TextView progressCover;
    private TextView progressText;

    private LinearLayout buttonContainer;
    private Button leftButton;
    private Button rightButton;

    /**
     * Current dialog phase, one of the STATE_ constants. Both button listeners switch on it, and a
     * value that matches no case makes the buttons do nothing.
     */
    private int state;


    /**
     * Alarms to send, taken from the intent. They are handed to the uploader on start and written
     * to the local store after success.
     */
    private ArrayList<BraceletAlarm> braceletAlarms;

    /**
     * Phases held in state. The buttons act only in START, RETRY, CHANGE and CONFIRM_UNBIND.
     */
    private static final int STATE_START = 0;
    private static final int STATE_SYNCING = 1;
    private static final int STATE_RETRY = 3;
    private static final int STATE_CHANGE = 4;
    private static final int STATE_CONFIRM_UNBIND = 6;


    /**
     * Codes the uploader callbacks post to handler.
     */
    private static final int SYNC_SUCCESS = 40;
    private static final int SYNC_FAIL = 41;
    private static final int UPDATE_PROGRESS = 42;
    private static final int UPDATE_BATTERY = 43;
    private static final int CHANGE_BRACELET = 44;
    private static final int START_GUIDE = 45;
    private static final int USER_VISITOR = 46;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sync_dialog_horizontal);
        // Extras must be read before bindViews, because bindViews checks state to decide whether
        // to start syncing at once.
        loadIntentExtras();
        bindViews();
    }

    private void loadIntentExtras() {
        Intent intent = getIntent();
        // The caller may choose the opening phase. A missing extra means the confirmation prompt.
        state = intent.getIntExtra("type", STATE_START);
        braceletAlarms = (ArrayList<BraceletAlarm>) intent.getSerializableExtra("braceletAlarms");
    }

    private void bindViews() {
        syncContainer = (RelativeLayout) findViewById(R.id.sync_dialog_horizontal_container);
        titleText = (TextView) findViewById(R.id.title);
        progressBar = (ProgressBar) findViewById(R.id.progress);

        tipContainer = (LinearLayout) findViewById(R.id.tip_container);
        tipLine1 = (TextView) findViewById(R.id.tip_line1);
        tipLine1.setText("您的手环闹钟已修改，尚未同步到手环");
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
        // Read from the layout params rather than a measured size, so it is the width declared in
        // the layout and is available before the first layout pass.
        progressBgWidth = ((RelativeLayout.LayoutParams) progressBg.getLayoutParams()).width;
        progressCover = (TextView) findViewById(R.id.progress_cover);
        progressText = (TextView) findViewById(R.id.progress_text);

        buttonContainer = (LinearLayout) findViewById(R.id.button_container2);
        leftButton = (Button) findViewById(R.id.left_btn);
        rightButton = (Button) findViewById(R.id.right_btn);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Left button: in START it declines with result 23; in RETRY and CONFIRM_UNBIND it
                // pauses the uploader and closes; in CHANGE it only switches to a confirm step.
                switch (state) {
                    case STATE_START:
                        setResult(23);
                        finish();
                        break;
                    case STATE_RETRY:
                        SportUploader.pause();
                        finish();
                        break;
                    // Pressing rebind the first time only asks for confirmation. The rebind itself
                    // happens when the right button is pressed in CONFIRM_UNBIND.
                    case STATE_CHANGE:
                        contentText.setText("为了保护他人隐私，我们需要清除手环中的数据，确定重新绑定吗？");
                        leftButton.setText("取消");
                        rightButton.setText("绑定");
                        state = STATE_CONFIRM_UNBIND;
                        break;
                    case STATE_CONFIRM_UNBIND:
                        SportUploader.pause();
                        finish();
                        break;
                }
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (state) {
                    // Switches from the prompt to the syncing view and starts a new upload with
                    // this activity as the callback. Progress reads 0% until onProgress reports.
                    case STATE_START:
                        tipContainer.setVisibility(View.GONE);
                        batteryDivider.setVisibility(View.GONE);
                        buttonContainer.setVisibility(View.GONE);
                        batteryText.setText("获取手环电量中...");
                        updateProgress(0);
                        progressContainer.setVisibility(View.VISIBLE);
                        synchronizingContainer.setVisibility(View.VISIBLE);
                        state = STATE_SYNCING;
                        SportUploader.uploadAlarms(BraceletAlarmSyncDialogActivityV2.this, braceletAlarms);
                        break;
                    // Retry resumes the paused upload instead of starting a new one. It also shows
                    // the battery row again, which SYNC_FAIL hid.
                    case STATE_RETRY:
                        tipContainer.setVisibility(View.GONE);
                        contentTextContainer.setVisibility(View.GONE);
                        buttonContainer.setVisibility(View.GONE);
                        batteryText.setText("获取手环电量中...");
                        updateProgress(0);
                        batteryContainer.setVisibility(View.VISIBLE);
                        progressContainer.setVisibility(View.VISIBLE);
                        synchronizingContainer.setVisibility(View.VISIBLE);
                        state = STATE_SYNCING;
                        SportUploader.resume();
                        break;
                    // Switch account: pause the upload, close, exit through UserMediator, then
                    // open the welcome screen from this activity's context.
                    case STATE_CHANGE:
                        SportUploader.pause();
                        finish();
                        UserMediator.exitApp(BraceletAlarmSyncDialogActivityV2.this);
                        startActivity(new Intent(activity, WelcomeActivityV2.class));
                        break;
                    // Bind after confirmation: hide the message and buttons, reset progress and
                    // resume the paused upload.
                    case STATE_CONFIRM_UNBIND:
                        batteryDivider.setVisibility(View.GONE);
                        contentTextContainer.setVisibility(View.GONE);
                        buttonContainer.setVisibility(View.GONE);
                        updateProgress(0);
                        progressContainer.setVisibility(View.VISIBLE);
                        state = STATE_SYNCING;
                        SportUploader.resume();
                        break;
                }
            }
        });

        // An intent type of STATE_SYNCING skips the prompt. State is set back to START and the
        // right button is clicked in code, so the normal start path runs. Example: type 1 → state
        // 0 → performClick → uploadAlarms.
        if (state == STATE_SYNCING) {
            state = STATE_START;
            rightButton.performClick();
        }
    }

    /**
     * Sets the icon and message from a 0–100 percentage. Example: 50% gives level 3 and "4 days
     * left"; 10% gives level 0, so the days text is replaced by a reminder to charge.
     */
    private void updateBattery(int battery) {
        int level = calcBatteryLevel(battery);
        setBatteryImage(level);
        batteryText.setText("手环电量" + battery + "%，" + "还剩" + calcRemainingDays(battery) + "天电量");
        if (level == 0) {
            batteryText.setText("手环电量" + battery + "%，请及时充电");
        }
        syncContainer.invalidate();
    }

    /**
     * Maps a percentage to icon level 0–6 in steps of 100/7 ≈ 14.29. 100 is handled separately
     * because 100 % 100 would give 0. Example: 14 → 0, 15 → 1, 99 → 6.
     */
    private int calcBatteryLevel(int battery) {
        return battery == 100 ? 6 : (int) ((battery % 100) / (100.0f / 7));
    }

    private void setBatteryImage(int level) {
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

    /**
     * Days left are counted in steps of 100/6 ≈ 16.67, plus one, and 100 is forced to 6. Example:
     * 0 → 1, 50 → 4, 99 → 6.
     */
    private int calcRemainingDays(int battery) {
        return battery == 100 ? 6 : (int) ((battery % 100) / (100.0f / 6)) + 1;
    }

    /**
     * Widens the cover bar over the track in proportion to progress. Example: a 300 px track at 40
     * gives a 120 px cover and the text "40%".
     */
    private void updateProgress(int progress) {
        int coverWidth = (int) (progressBgWidth / 100.0F * progress);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressCover.getLayoutParams();
        layoutParams.width = coverWidth;
        progressCover.setLayoutParams(layoutParams);
        progressText.setText(progress + "%");
        syncContainer.invalidate();
    }

    /**
     * Back and Home are consumed and never reach the default handling. The dialog can then close
     * only through its buttons or a sync outcome.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
            case KeyEvent.KEYCODE_HOME:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /*************************************************** 对手环操作的回调 ***************************************************/
    private Handler handler = new Handler() {
        // Every uploader outcome arrives here as a message. State changes and view updates
        // therefore run in one place, in the order the callbacks were posted.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Success replaces this user's stored alarms with the synced list, deleting first
                // and then saving. It also marks the alarms as synced, clears the failure counter
                // and returns result 24.
                case SYNC_SUCCESS: {
                    ToastUtil.showLongToast("同步成功", activity);
                    int userId = ApplicationData.getInstance().getUser().getId();
                    BraceletAlarmDao.getInstance().deleteAlarms(userId);
                    BraceletAlarmDao.getInstance().saveAlarms(braceletAlarms, userId);
                    MCSharePreference.put("isBraceletAlarmSynced", true);
                    MCSharePreference.put("syncFailedCount", 0);
                    setResult(24);
                    finish();
                    break;
                }
                case SYNC_FAIL:
                    // The count lives in preferences, so failures add up across dialog instances
                    // until a sync succeeds.
                    int failCount = MCSharePreference.getInt("syncFailedCount", 0);
                    failCount += 1;
                    // The fifth failure in a row resets the counter, opens the debug help screen
                    // and closes. Example: stored 4 → 5 → help screen; stored 2 → 3 → retry
                    // prompt.
                    if (failCount >= 5) {
                        MCSharePreference.put("syncFailedCount", 0);
                        startActivity(new Intent(activity, BraceletDebugHelpActivity.class));
                        SportUploader.pause();
                        finish();
                    } else {
                        MCSharePreference.put("syncFailedCount", failCount);
                        // Below the limit the retry prompt is shown instead. State RETRY makes the
                        // left button cancel and the right button resume.
                        progressContainer.setVisibility(View.GONE);
                        batteryContainer.setVisibility(View.GONE);
                        contentTextContainer.setVisibility(View.GONE);
                        tipLine1.setText("同步失败");
                        tipLine2.setText("请尝试拔掉并重新连接您的手环");
                        tipContainer.setVisibility(View.VISIBLE);
                        leftButton.setText("取消");
                        rightButton.setText("重试");
                        buttonContainer.setVisibility(View.VISIBLE);
                        state = STATE_RETRY;
                        syncContainer.invalidate();
                    }
                    break;
                // Progress and battery updates also set state back to SYNCING.
                case UPDATE_PROGRESS:
                    updateProgress(msg.arg1);
                    state = STATE_SYNCING;
                    break;
                case UPDATE_BATTERY:
                    updateBattery(msg.arg1);
                    state = STATE_SYNCING;
                    break;
                // After a conflict report the dialog offers rebind on the left and switch account
                // on the right.
                case CHANGE_BRACELET:
                    progressContainer.setVisibility(View.GONE);
                    batteryDivider.setVisibility(View.VISIBLE);
                    contentTextContainer.setVisibility(View.VISIBLE);
                    leftButton.setText("重新绑定");
                    rightButton.setText("更换账号");
                    buttonContainer.setVisibility(View.VISIBLE);
                    state = STATE_CHANGE;
                    syncContainer.invalidate();
                    break;
                // These outcomes replace this dialog with another screen and return no result.
                case START_GUIDE:
                    startActivity(new Intent(activity, BraceletNewGuideActivity.class));
                    finish();
                    break;
                case USER_VISITOR:
                    startActivity(new Intent(activity, VisitorMessageDialogActivity.class));
                    finish();
                    break;
            }

        }
    };

    @Override
    public void onProgress(int progress){
        Logger2.logInfo("BraceletAlarmSyncDialogActivityV2", "progressUpdate:progress = " + progress);
        Message msg = handler.obtainMessage(UPDATE_PROGRESS);
        msg.arg1 = progress;
        handler.sendMessage(msg);
    }

    @Override
    public void onStepProgress(int charge){
        Logger2.logInfo("BraceletAlarmSyncDialogActivityV2", "chargeUpdate:charge = " + charge);
        Message msg = handler.obtainMessage(UPDATE_BATTERY);
        msg.arg1 = charge;
        handler.sendMessage(msg);
    }

    @Override
    public void onFinish() {
        Logger2.logInfo("BraceletAlarmSyncDialogActivityV2", "success");
        handler.sendEmptyMessage(SYNC_SUCCESS);
    }

    @Override
    public void onFailed() {
        Logger2.logInfo("BraceletAlarmSyncDialogActivityV2", "fail");
        handler.sendEmptyMessage(SYNC_FAIL);
    }

    @Override
    public void onConflict() {
        Logger2.logInfo("BraceletAlarmSyncDialogActivityV2", "userChange");
        handler.sendEmptyMessage(CHANGE_BRACELET);
    }

    @Override
    public void onInitDevice() {
        Logger2.logInfo("BraceletAlarmSyncDialogActivityV2", "initDevice");
        handler.sendEmptyMessage(START_GUIDE);
    }

    @Override
    public void onNoUser(){
        Logger2.logInfo("BraceletAlarmSyncDialogActivityV2", "userIsVisitor");
        handler.sendEmptyMessage(USER_VISITOR);
    }


}
