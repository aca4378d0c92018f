/*
 * Routes the app at launch: a first run goes straight to the guide screen, and otherwise a 500 ms
 * fade-in of the splash layout starts a chain of checks. With a network, an async update check
 * runs first and may open the download dialog. Without a network, after that dialog, or after
 * error code 1006, the GPS check may send the user to location settings. The chain ends in
 * checkUser, which first lets a due training-plan alarm take over, then opens the welcome, avatar
 * or home screen and finishes the splash. Results from the two started activities re-enter the
 * chain through onActivityResult, keyed by the two request codes.
 */
package com.belrevex.magic.view.home;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.belrevex.happyrun.R;
import com.belrevex.magic.ApplicationData;
import com.belrevex.magic.MainApplication;
import com.belrevex.magic.bracelet.PersonalTrainingMediator;
import com.belrevex.magic.bracelet.SettingMediator;
import com.belrevex.magic.bracelet.UserMediator;
import com.belrevex.magic.core.MCException;
import com.belrevex.magic.core.Logger2;
import com.belrevex.magic.core.ProgressDialogUtil;
import com.belrevex.magic.core.ToastUtil;
import com.belrevex.magic.dao.ScheduleRepository;
import com.belrevex.magic.entity.User;
import com.belrevex.magic.entity.personalTraining.Alarm;
import com.belrevex.magic.entity.personalTraining.Excution;
import com.belrevex.magic.entity.personalTraining.Schedule;
import com.belrevex.magic.receiver.PendingNotificationReceiver;
import com.belrevex.magic.util.AlarmUtil;
import com.belrevex.magic.util.MCSharePreference;
import com.belrevex.magic.util.NetUtil;
import com.belrevex.magic.util.TimeUtil;
import com.belrevex.magic.view.guide.GuideActivityV2;
import com.belrevex.magic.view.personalTraining.PTPlanDetailActivity;
import com.belrevex.magic.view.register.RegisterAvatarActivityV2;
import com.belrevex.magic.view.settings.DownloadMessageDialogActivity;
import com.belrevex.magic.view.welcome.WelcomeActivityV2;

import java.util.Date;
import java.util.List;

public class SplashActivity extends Activity {

	protected static final String TAG = "SplashActivity";
	private LinearLayout layout;
	/**
	 * The two request codes let onActivityResult tell the download dialog's result from the return
	 * from location settings.
	 */
	private static final int REQUEST_CODE_CHECK_UPDATE = 0;
	private static final int REQUEST_CODE_CHECK_GPS = 1;
	/**
	 * Holds this activity so the anonymous listeners and the AsyncTask, where this means the inner
	 * object, can reach it.
	 */
	private Activity context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger2.logInfo(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		// Must be assigned before cancelPendingNotification runs, because that method reads
		// context to get the AlarmManager.
		context = this;
		layout = (LinearLayout) findViewById(R.id.ll_splash);

		cancelPendingNotification();

		// The default of true makes a missing key count as a first launch, and the flag is cleared
		// before leaving so the guide is shown only once.
		if (MCSharePreference.getBoolean("isFirst", true)) {
			MCSharePreference.put("isFirst", false);
			Intent intent = new Intent(this, GuideActivityV2.class);
			startActivity(intent);
			finish();
		} else {
			AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setDuration(500);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Loops without pausing until MainApplication.initialized is true, so nothing
					// below runs before that.
					while (true) {
						if (MainApplication.initialized)
							break;
					}

					// With no network the update check is skipped and only the GPS check runs.
					if (NetUtil.isNetworkAvailable(context))
						checkNewVersion();
					else {
						checkGPS();
					}
				}
			});
			layout.startAnimation(animation);
		}
	}

	/**
	 * Builds a broadcast PendingIntent for PendingNotificationReceiver with request code 3 and
	 * hands it to AlarmManager.cancel, removing any alarm set with a matching intent.
	 */
	private void cancelPendingNotification() {
		Intent intent = new Intent(this,
				PendingNotificationReceiver.class);
		PendingIntent pIntent = PendingIntent.getBroadcast(this,
				3, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pIntent);
	}

	private void checkNewVersion() {
		AsyncTask<Object, String, Boolean> task = new AsyncTask<Object, String, Boolean>() {

			@Override
			protected void onPreExecute() {
				ProgressDialogUtil.showProgress("正在检查更新...", context);
			}

			@Override
			protected Boolean doInBackground(Object... params) {
				boolean updateAvailable = false;
				try {
					SettingMediator.checkConfirmedDevice();
					updateAvailable = SettingMediator.checkAppUpdate(context);
				} catch (MCException e) {
					e.printStackTrace();
					// Error code 1006 goes straight to the GPS check and returns null, and any
					// other error becomes a toast through onProgressUpdate. On any other exception
					// updateAvailable stays false.
					if (e.getCode() == 1006) {
						context.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								checkGPS();
							}
						});
						return null;
					} else
						publishProgress(e.getMessage());
				}

				return updateAvailable;
			}

			@Override
			protected void onProgressUpdate(String... values) {
				ToastUtil.showShortToast(values[0], context);
			}

			@Override
			protected void onPostExecute(Boolean updateAvailable) {
				ProgressDialogUtil.dismissProgress();
				// Null means the 1006 branch has already moved on to the GPS check, so nothing
				// more is done here.
				if (updateAvailable == null)
					return;
				if (updateAvailable) {
					Intent intent = new Intent(context,
							DownloadMessageDialogActivity.class);
					intent.putExtra(
							"appVersion",
							ApplicationData.getInstance()
									.getAppVersion());
					startActivityForResult(intent, REQUEST_CODE_CHECK_UPDATE);
				} else {
					// False, which also covers errors other than 1006, goes straight to checkUser
					// and skips the GPS check.
					checkUser();
				}
			}

		};

		task.execute();
	}

	private void checkUser() {
		// A due plan alarm opens the plan detail instead (it finishes the splash).
		checkPTPlanAlarm();
		// checkPTPlanAlarm may already have called finish after opening the plan detail, in which
		// case no other screen is started.
		if (isFinishing())
			return;
		if (!UserMediator.autoLogin()) {
			Intent terms = new Intent(context, WelcomeActivityV2.class);
			startActivity(terms);
		} else {
			User user = ApplicationData.getInstance()
					.getUser();
			// A logged-in user with a null or empty nickname is sent to the avatar screen to
			// complete registration.
			if (user.getNickname() == null || user.getNickname().isEmpty()) {
				Intent avatar = new Intent(context,
						RegisterAvatarActivityV2.class);
				startActivity(avatar);
			} else {
				Intent intent = new Intent(context, HomepageActivity.class);
				startActivity(intent);
			}
		}

		// Finishing removes the splash from the back stack whichever screen was opened.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case REQUEST_CODE_CHECK_UPDATE:
			switch (resultCode) {
			case Activity.RESULT_OK:
			case Activity.RESULT_CANCELED:
				// do nothing
				break;

			// Both result codes of the download dialog continue to the GPS check. RESULT_OK and
			// RESULT_CANCELED leave the splash where it is.
			case DownloadMessageDialogActivity.RESULT_CODE_DOWNLOAD_NOW:
			case DownloadMessageDialogActivity.RESULT_CODE_NEXT_TIME:
				checkGPS();
				break;
			}

			break;
		// Returning from the settings screen goes on to checkUser without checking whether GPS was
		// actually switched on.
		case REQUEST_CODE_CHECK_GPS:
			checkUser();
			break;
		}
	}

	private void checkGPS() {
		LocationManager locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		// 判断当前GPS状态是否打开
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("温馨提示");
			builder.setMessage("您的GPS还未开启，是否现在开启？");
			builder.setPositiveButton("是",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// 转入GPS设置界面
							Intent intent = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							// Started through context so the result reaches this activity's
							// onActivityResult under REQUEST_CODE_CHECK_GPS.
							context.startActivityForResult(intent,
									REQUEST_CODE_CHECK_GPS);
						}
					});
			builder.setNegativeButton("否",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							checkUser();
						}
					});
			builder.show();
		} else {
			checkUser();
		}
	}

	/**
	 * 闹钟处理的逻辑，这里的alarm业务是直接镶嵌在splash的业务里面的
	 */
	private void checkPTPlanAlarm() {
		Log.i(TAG, "checkPTPlanAlarmNew");
		// 如果没有登录过，直接跳过计算
		if (!UserMediator.autoLogin()
				|| !PersonalTrainingMediator.ensureSchedule())
			return;
		// Without a next alarm there is nothing to handle, and checkUser continues as usual.
		Alarm nextAlarm = AlarmUtil.getNextAlarm();
		if (nextAlarm == null)
			return;

		// A showing notification, posted under the id R.string.app_name, is removed.
		if (nextAlarm.getNotificationStatus() == Alarm.NOTIFICATION_SHOWING)
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
					.cancel(R.string.app_name);

		long nextAlarmTime = nextAlarm.getAlertTime();
		Logger2.logInfo(TAG, "nextAlarmTime = " + new Date(nextAlarmTime));

		// The end of the alarm's day splits the cases: before alertTime nothing happens, from
		// alertTime up to the end of that day the dialog is shown, and after it the plan is either
		// expired or postponed automatically.
		long nextMidnightTime = TimeUtil.getEndOfDay(nextAlarmTime);
		Logger2.logInfo(TAG, "nextMidnightTime = " + new Date(nextMidnightTime));

		long currentTime = System.currentTimeMillis();
		Logger2.logInfo(TAG, "currentTime = " + new Date(currentTime));

		// 取得可用推迟次数
		Schedule schedule = PersonalTrainingMediator.getSchedule();
		int remainPostponeTimes = schedule.getRemainPostponeTimes();

		// 当前时间已经大于闹钟时间，却没到24点，只弹框不推迟
		if (currentTime >= nextAlarm.getAlertTime()
				&& currentTime < nextMidnightTime) {
			Logger2.logInfo(TAG, "闹钟时间已到，但没到24点");
			gotoPTPlanDetailAndShowDialog();
		}
		// 当前时间已经超过了24点
		else if (currentTime >= nextMidnightTime) {
			Logger2.logInfo(TAG, "超过24点了");

			// Each remaining postponement buys two days, e.g. 3 remaining gives an expiry six days
			// after the end of the alarm's day; with 0 remaining, expireTime equals
			// nextMidnightTime and the plan counts as expired.
			long expireTime = nextMidnightTime
					+ remainPostponeTimes * 2L * 86400000;
			Logger2.logInfo(TAG, "expireTime = " + new Date(expireTime));
			// 当前时间过期了
			if (currentTime >= expireTime) {
				Logger2.logInfo(TAG, "健身计划已过期");
				gotoPTPlanDetailAndShowDialog();
			}
			// 没过期，自动推迟
			else {
				Logger2.logInfo(TAG, "健身计划未过期，但需要自动推迟");
				// 至少要推迟一次
				int delayTimes = (int) ((currentTime - nextMidnightTime) / (2 * 86400000)) + 1;
				Logger2.logInfo(TAG, "delayTimes = " + delayTimes);

				// Because currentTime is below expireTime, delayTimes is at most
				// remainPostponeTimes, so remainTimes never drops below zero.
				int remainTimes = remainPostponeTimes - delayTimes;
				Logger2.logInfo(TAG, "remainTimes = " + remainTimes);

				// Both the in-memory schedule and the repository row are given the same count so
				// they stay in step.
				schedule.setRemainPostponeTimes(remainTimes);
				int userId = ApplicationData.getInstance().getUser()
						.getId();
				// 更新数据库，自动推迟掉的
				ScheduleRepository.getInstance().updatePostponeTimes(userId,
						remainTimes);

				// 清除闹钟
				AlarmUtil.cancelAllAlarms(context);
				// All alarms are cleared first, then rebuilt from nextAlarm shifted by delayTimes
				// postponements.
				AlarmUtil.resetAlarms(context, userId, nextAlarm, delayTimes);

				// 当前本地的schedule对象，同步
				List<Excution> excutionList = schedule.getExcutionList();
				if (excutionList != null && excutionList.size() != 0) {
					// Only the last execution in the list is adjusted.
					Excution ex = excutionList.get(excutionList.size() - 1);
					// 推后了所以剩余次数为1，没到limit，去掉这个限制保持同步
					if (ex.getIsDone() == 0
							&& ex.getRemainPostponeTimes() == 0) {
						ex.setRemainPostponeTimes(1);
					}
				}
				Logger2.logInfo(TAG, "健身计划已自动推迟");
			}
		}
	}

	private void gotoPTPlanDetailAndShowDialog() {
		// Reset before the plan detail is launched, so that activity starts with alarmHandled set
		// to false.
		PTPlanDetailActivity.alarmHandled = false;
		Intent intent = new Intent(this, PTPlanDetailActivity.class);
		intent.setAction("com.belrevex.magic.action.FROM_NOTIFICATION");
		startActivity(intent);
		// Finishing here is what makes the isFinishing check in checkUser stop the normal routing.
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Logger2.logInfo(TAG, "onNewIntent");
		// Only logs; setIntent is not called, so getIntent still returns the intent that launched
		// the activity.
		super.onNewIntent(intent);
	}

}
