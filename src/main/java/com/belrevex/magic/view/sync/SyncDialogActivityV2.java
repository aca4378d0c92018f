/*
 * Shows a modal sync dialog that starts a bracelet sync and follows it to its end. Button taps
 * start or resume the sync through SyncMediator, which reports back through the SyncListener
 * callbacks at the bottom of the class. Each callback only posts a numbered message to the
 * handler, and the handler redraws the layout and sets dialogState. That shared dialogState
 * decides what the two buttons do on the next tap. On success it saves the sync time to
 * MCSharePreference and returns RESULT_OK. Repeated failures, a user change, a new device or a
 * visitor account send the user to other screens instead.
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
import com.belrevex.magic.bracelet.EventMediator;
import com.belrevex.magic.bracelet.SettingMediator;
import com.belrevex.magic.bracelet.SyncMediator;
import com.belrevex.magic.bracelet.UserMediator;
import com.belrevex.magic.core.Logger2;
import com.belrevex.magic.core.ToastUtil;
import com.belrevex.magic.util.MCSharePreference;
import com.belrevex.magic.view.guide.BraceletDebugHelpActivity;
import com.belrevex.magic.view.guide.BraceletNewGuideActivity;
import com.belrevex.magic.view.settings.VisitorMessageDialogActivity;
import com.belrevex.magic.view.sleep.BraceletDataListActivity;
import com.belrevex.magic.view.welcome.WelcomeActivityV2;

import java.util.Calendar;

/**
 * 同步页面 <br>
 * usage: startActivityForResult(new Intent(activity,
 * SyncDialogActivityV2.class),"request code")<br>
 * onActivityResult( int requestCode, int resultCode , Intent data)<br>
 * resultCode: 同步成功则返回RESULT_OK;
 */
public class SyncDialogActivityV2 extends Activity implements SyncMediator.SyncListener{
	/**
	 * Taken from the launching intent's flags; a value of 50 stops the data list opening after a
	 * successful sync.
	 */
	private int intentFlags;
	private Activity activity = this;
	private RelativeLayout container;
	/**
	 * Dialog mode read by both button listeners: 0 is the first prompt, 1 is syncing (taps do
	 * nothing), 3 is failed, 4 is a different user, 6 is confirming a rebind.
	 */
	private int dialogState = 0;
	private LinearLayout synchronizingContainer;
	private LinearLayout tipContainer;
	private RelativeLayout batteryContainer;
	private LinearLayout contentTextContainer;
	private LinearLayout buttonContainer2;
	private ImageView batteryImg;
	private TextView batteryText;
	private ImageView batteryDivider;
	private TextView contentText;
	private Button leftBtn;
	private Button rightBtn;
	private TextView titleText;
	private ProgressBar progressBar;
	private RelativeLayout progressContainer;
	private TextView progressBg;
	private int progressBgWidth;
	private TextView progressCover;
	private TextView progressText;
	private TextView tipLine1;
	private TextView tipLine2;
	/**
	 * Set on each charge update and read only when the success toast is chosen.
	 */
	private boolean stepCountDisabled;
	/**
	 * Set once a new-device guide has been opened, so a later success does not also open the data
	 * list.
	 */
	private boolean guideStarted;
	
	/**
	 * Every SyncListener callback arrives here as a message, so view changes run on this handler's
	 * thread whatever thread the callback came on.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 42: // progress update
				updateProgress(msg.arg1);
				dialogState = 1;
				break;
			case 43: // charge update
				// The flag is saved before app step counting is switched off, so the success toast
				// can say it was turned off.
				stepCountDisabled = ApplicationData.getInstance().isEnabled();
				SettingMediator.disableAppStep();
				updateBattery(msg.arg1);
				dialogState = 1;
				break;
			case 40: // success
				if (stepCountDisabled) {
					ToastUtil.showLongToast("同步成功，APP计步功能已关闭", activity);
				} else {
					ToastUtil.showLongToast("同步成功", activity);
				}
				EventMediator.syncBraceletEvents(System.currentTimeMillis());
				MCSharePreference.put("hasSyncData", true);
				MCSharePreference.put("lastSyncTime", Calendar.getInstance().getTimeInMillis());
				MCSharePreference.put("syncFailedCount", 0);
				setResult(RESULT_OK);
				finish();
				// The data list opens after finish(); a flags value of 50 or an opened guide skips
				// it.
				if (!guideStarted && intentFlags != 50) {
					startActivity(new Intent(activity, BraceletDataListActivity.class));
					activity.overridePendingTransition(R.anim.activity_slide_in_up, R.anim.activity_standby);
				}
				break;
			case 41: // fail
				// The failure count is kept in preferences, so it carries across dialog sessions
				// until a success or a redirect resets it.
				int failedCount = MCSharePreference.getInt("syncFailedCount", 0);
				failedCount++;
				// For example, a stored count of 4 becomes 5, which resets the counter, cancels
				// the sync and opens the debug help screen in place of the retry prompt.
				if (failedCount >= 5) {
					MCSharePreference.put("syncFailedCount", 0);
					startActivity(new Intent(activity, BraceletDebugHelpActivity.class));
					SyncMediator.cancelSync();
					finish();
				} else {
					MCSharePreference.put("syncFailedCount", failedCount);
					progressContainer.setVisibility(View.GONE);
					batteryContainer.setVisibility(View.GONE);
					contentTextContainer.setVisibility(View.GONE);
					tipLine1.setText("同步失败");
					tipLine2.setText("请尝试拔掉并重新连接您的手环");
					tipContainer.setVisibility(View.VISIBLE);
					leftBtn.setText("取消");
					rightBtn.setText("重试");
					buttonContainer2.setVisibility(View.VISIBLE);
					dialogState = 3;
					container.invalidate();
				}
				break;
			// Shows the "rebind" and "change account" choices and puts the dialog in mode 4.
			case 44: // user change
				progressContainer.setVisibility(View.GONE);
				batteryDivider.setVisibility(View.VISIBLE);
				contentTextContainer.setVisibility(View.VISIBLE);
				leftBtn.setText("重新绑定");
				rightBtn.setText("更换账号");
				buttonContainer2.setVisibility(View.VISIBLE);
				dialogState = 4;
				container.invalidate();
				break;
			case 46: // user is visitor
				startActivity(new Intent(activity, VisitorMessageDialogActivity.class));
				finish();
				break;
			case 45: // new device
				guideStarted = true;
				startActivity(new Intent(activity, BraceletNewGuideActivity.class));
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_dialog_horizontal);
		readIntent();
		bindViews();
		// 同步前已经切换到了后台
				boolean isForeground = MCSharePreference.getBoolean("isForeground", true);
				// The flag is false if the app went to the background before the sync; the dialog
				// then closes at once and sets the flag back to true.
				if (!isForeground) {
					Logger2.logInfo("SyncDialogActivityV2", "从后台回到前台");
					finish();
					MCSharePreference.put("isForeground", true);
		}
	}

	private void readIntent() {
		Intent intent = getIntent();
		intentFlags = intent.getFlags();
	}

	private void bindViews() {
		container = (RelativeLayout) findViewById(R.id.sync_dialog_horizontal_container);
		titleText = (TextView) findViewById(R.id.title);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		tipContainer = (LinearLayout) findViewById(R.id.tip_container);
		tipLine1 = (TextView) findViewById(R.id.tip_line1);
		tipLine2 = (TextView) findViewById(R.id.tip_line2);
		synchronizingContainer = (LinearLayout) findViewById(R.id.synchronizing_container);
		progressContainer = (RelativeLayout) findViewById(R.id.progress_container);
		batteryContainer = (RelativeLayout) findViewById(R.id.battery_container);
		batteryImg = (ImageView) findViewById(R.id.battery_img);
		batteryText = (TextView) findViewById(R.id.battery_text);
		batteryDivider = (ImageView) findViewById(R.id.battery_divider);
		contentTextContainer = (LinearLayout) findViewById(R.id.content_text_container);
		contentText = (TextView) findViewById(R.id.content_text);
		progressBg = (TextView) findViewById(R.id.progress_bg);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressBg.getLayoutParams();
		// The full bar width is read once here, so updateProgress scales against it and must run
		// after bindViews.
		progressBgWidth = layoutParams.width;
		progressCover = (TextView) findViewById(R.id.progress_cover);
		progressText = (TextView) findViewById(R.id.progress_text);
		buttonContainer2 = (LinearLayout) findViewById(R.id.button_container2);
		leftBtn = (Button) findViewById(R.id.left_btn);
		rightBtn = (Button) findViewById(R.id.right_btn);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mode 1 has no case, so the left button does nothing while a sync is running.
				switch (dialogState) {
				case 0:
					finish();
					break;
				case 3: // 同步失败
					SyncMediator.cancelSync();
					finish();
					break;
				case 4: // 重新绑定
					// First tap in mode 4 only asks for confirmation; mode 6 then handles the
					// second tap.
					contentText.setText("为了保护他人隐私，我们需要清除手环中的数据，确定重新绑定吗？"); // 仅确定重新绑定的提示
					leftBtn.setText("取消");
					rightBtn.setText("绑定");
					dialogState = 6;
					break;
				case 6: // 确定重新绑定
					SyncMediator.cancelSync();
					finish();
					break;
				}
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mode 0 starts a fresh sync with this activity as listener, while modes 3 and 6
				// resume one through goOnSync.
				switch (dialogState) {
				case 0:
					tipContainer.setVisibility(View.GONE);
					batteryDivider.setVisibility(View.GONE);
					buttonContainer2.setVisibility(View.GONE);
					batteryText.setText("获取手环电量中...");
					updateProgress(0);
					progressContainer.setVisibility(View.VISIBLE);
					synchronizingContainer.setVisibility(View.VISIBLE);
					dialogState = 1;
					SyncMediator.startSync(SyncDialogActivityV2.this);
					break;
				case 3: // 同步失败
					tipContainer.setVisibility(View.GONE);
					contentTextContainer.setVisibility(View.GONE);
					buttonContainer2.setVisibility(View.GONE);
					batteryText.setText("获取手环电量中...");
					updateProgress(0);
					batteryContainer.setVisibility(View.VISIBLE);
					progressContainer.setVisibility(View.VISIBLE);
					synchronizingContainer.setVisibility(View.VISIBLE);
					dialogState = 1;
					SyncMediator.goOnSync();
					break;
				case 4: // 重新绑定
					SyncMediator.cancelSync();
					finish();
					// Cancels the sync and logs the user out, then restarts at the welcome screen
					// so another account can sign in.
					UserMediator.exitApp(SyncDialogActivityV2.this);
					startActivity(new Intent(activity, WelcomeActivityV2.class));
					break;
				case 6: // 确定重新绑定
					batteryDivider.setVisibility(View.GONE);
					contentTextContainer.setVisibility(View.GONE);
					buttonContainer2.setVisibility(View.GONE);
					updateProgress(0);
					progressContainer.setVisibility(View.VISIBLE);
					dialogState = 1;
					SyncMediator.goOnSync();
					break;
				}
			}
		});
	}

	/**
	 * 更新电量
	 * 
	 * @param percentOfTen
	 *            电量百分比
	 */
	private void updateBattery(int percentOfTen) {
		// The icon level and the days estimate come from the same percentage, but level 0 swaps
		// the days text for a charge reminder.
		int level = batteryLevel(percentOfTen);
		setBatteryIcon(level);
		int daysLeft = estimateDaysLeft(percentOfTen);
		batteryText.setText("手环电量" + percentOfTen + "%，还剩" + daysLeft + "天电量");
		if (level == 0) {
			batteryText.setText("手环电量" + percentOfTen + "%，请及时充电");
		}
		container.invalidate();
	}

	private int batteryLevel(int percentOfTen) {
		// Splits 0 to 99 into seven steps of about 14.3 each, so 10 gives 0, 50 gives 3 and 99
		// gives 6; exactly 100 is mapped straight to 6.
		return (percentOfTen == 100) ? 6 : (int) ((percentOfTen % 100) / 14.285714f);
	}

	private void setBatteryIcon(int level) {
		switch (level) {
		case 0:
			batteryImg.setImageResource(R.drawable.sync_battery_0);
			break;
		case 1:
			batteryImg.setImageResource(R.drawable.sync_battery_1);
			break;
		case 2:
			batteryImg.setImageResource(R.drawable.sync_battery_2);
			break;
		case 3:
			batteryImg.setImageResource(R.drawable.sync_battery_3);
			break;
		case 4:
			batteryImg.setImageResource(R.drawable.sync_battery_4);
			break;
		case 5:
			batteryImg.setImageResource(R.drawable.sync_battery_5);
			break;
		case 6:
			batteryImg.setImageResource(R.drawable.sync_battery_6);
			break;
		}
	}

	private int estimateDaysLeft(int percentOfTen) {
		if (percentOfTen == 100) {
			return 6;
		}
		// About 16.7 points per day plus one, so 0 gives 1 day, 50 gives 4 and 99 gives 6; 100
		// returns 6 above.
		return (int) ((percentOfTen % 100) / 16.666666f) + 1;
	}

	private void updateProgress(int progress) {
		// Sets the cover's width to that share of the saved background width; for example, a width
		// of 200 at 42 percent gives 84.
		int width = (int) (progressBgWidth / 100f * progress);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressCover.getLayoutParams();
		layoutParams.width = width;
		progressCover.setLayoutParams(layoutParams);
		progressText.setText(new StringBuilder().append(progress).append("%").toString());
		container.invalidate();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Home are swallowed by returning true, so the dialog can only be left through
		// its buttons or a sync outcome.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_HOME:
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	public void onProgress(int progress) {
		Logger2.logInfo("SyncDialogActivityV2", "progressUpdate:progress = "+progress);
		// Progress uses message 42 and battery uses message 43; the value travels in arg1.
		Message syncMessage_progress = handler.obtainMessage(42);
		syncMessage_progress.arg1 = progress;
		handler.sendMessage(syncMessage_progress);
	}

	@Override
	public void onMaxProgress(int charge) {
		Logger2.logInfo("SyncDialogActivityV2", "chargeUpdate:charge = "+charge);
		Message syncMessage_charge = handler.obtainMessage(43);
		syncMessage_charge.arg1 = charge;
		handler.sendMessage(syncMessage_charge);
	}

	@Override
	public void onComplete() {
		Logger2.logInfo("SyncDialogActivityV2", "success");
		handler.sendEmptyMessage(40);
	}

	@Override
	public void onPaused() {
		Logger2.logInfo("SyncDialogActivityV2", "fail");
		// A paused sync counts as a failure (message 41), which adds to the stored failure count.
		handler.sendEmptyMessage(41);
	};

	@Override
	public void onWaiting() {
		Logger2.logInfo("SyncDialogActivityV2", "userChange");
		// A waiting state is shown as a user change (message 44).
		handler.sendEmptyMessage(44);
	}

	@Override
	public void onReset() {
		Logger2.logInfo("SyncDialogActivityV2", "initDevice");
		handler.sendEmptyMessage(45);
	}

	@Override
	public void onLoggedOut() {
		Logger2.logInfo("SyncDialogActivityV2", "userIsVisitor");
		handler.sendEmptyMessage(46);
	};
	
}
