/*
 * Handles personal-training alarm broadcasts according to their "type" extra. It shows either an
 * in-app dialog or a status-bar notification, depending on whether this app's package owns the top
 * task. ONE_HOUR posts a reminder notification only when the user is outside the app. TIME_UP
 * opens the alarm dialog with the current training status when the user is inside the app.
 * Otherwise it posts a notification whose dismissal broadcasts DELETE_NOTIFICATION with the alarm
 * id, and it marks the alarm as showing. Every notification uses the id R.string.app_name, so each
 * new one replaces the previous one.
 */
package com.belrevex.magic.receiver;

import java.util.List;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belrevex.happyrun.R;
import com.belrevex.magic.bracelet.PersonalTrainingMediator;
import com.belrevex.magic.core.Logger2;
import com.belrevex.magic.dao.AlarmDao;
import com.belrevex.magic.entity.personalTraining.Alarm;
import com.belrevex.magic.view.home.SplashActivity;
import com.belrevex.magic.view.personalTraining.PTPlanAlarmDialogActivity;

public class PTPlanAlarmReceiver extends BroadcastReceiver {

	private static final String TAG = "PTPlanAlarmReceiver";

	/**
	 * Request codes for the TIME_UP click and delete PendingIntents.
	 */
	private static final int REQUEST_CODE_CLICK = 0;

	private static final int REQUEST_CODE_DELETE = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "onReceive");

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// With no running task the user counts as outside this app. Otherwise the package of the
		// top activity decides whether the user is inside this app.
		List<RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
		String pkgNameOfTopActivity = null;
		if (!runningTaskInfos.isEmpty()) {
			ComponentName topActivity = runningTaskInfos.get(0).topActivity;
			pkgNameOfTopActivity = topActivity.getPackageName();
		}

		int type = intent.getIntExtra("type", -1);
		switch (type) {
		case Alarm.ONE_HOUR:
			//提前一小时
			Log.i(TAG, "提前一小时提醒");
			// A null package, meaning no running task, counts as outside the app, so the reminder
			// is posted. Inside the app, ONE_HOUR does nothing.
			if (pkgNameOfTopActivity == null || !pkgNameOfTopActivity.equalsIgnoreCase(context.getPackageName())) {
				Log.i(TAG, "在别人的应用中");
				// 进入应用
				Intent splashIntent = new Intent(context, SplashActivity.class);
				splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// FLAG_CANCEL_CURRENT drops any earlier matching PendingIntent, so a tap always
				// launches this fresh intent.
				PendingIntent click = PendingIntent.getActivity(context, R.string.app_name, splashIntent, PendingIntent.FLAG_CANCEL_CURRENT);

				NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// Removes whatever notification currently holds the shared id before the new one
				// is posted.
				nm.cancel(R.string.app_name);
				Notification notification = new Notification(R.drawable.ic_launcher, "您计划1小时后开始私教运动，不要忘记哦~", System.currentTimeMillis());
				notification.defaults = Notification.DEFAULT_ALL;
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notification.flags |= Notification.FLAG_SHOW_LIGHTS;

				notification.setLatestEventInfo(context, "乐跑", "您计划1小时后开始私教运动，不要忘记哦~", click);
				nm.notify(R.string.app_name, notification);
			}
			break;
		case Alarm.TIME_UP:
			//	闹钟时间到
			Log.i(TAG, "私教闹钟时间到");
			if (pkgNameOfTopActivity != null && pkgNameOfTopActivity.equalsIgnoreCase(context.getPackageName())) {
				Log.i(TAG, "在我们的应用中");
				try {
					Intent intent2 = new Intent(context, PTPlanAlarmDialogActivity.class);
					
					// This sits inside the try block, so an exception while reading the status or
					// starting the activity is printed and the alarm passes without a dialog.
					int userStatus = PersonalTrainingMediator.getTrainingStatus(context);
					Logger2.logInfo(TAG, "userStatus = " + userStatus);
					intent2.putExtra("userStatus", userStatus);
					
					intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Log.i(TAG, "在别人的应用中");
				try {
					// A missing "alarmId" extra gives -1; it is still attached to the delete
					// intent, but it is never written to AlarmDao.
					int alarmId = intent.getIntExtra("alarmId", -1);
					Logger2.logInfo(TAG, "alarmId = " + alarmId);
					
					Intent splashIntent = new Intent(context, SplashActivity.class);
					// The action marks this launch as coming from the notification. It also keeps
					// this PendingIntent apart from ones built for SplashActivity without that
					// action.
					splashIntent.setAction("com.belrevex.magic.action.FROM_NOTIFICATION");
					splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					PendingIntent click = PendingIntent.getActivity(context, REQUEST_CODE_CLICK, splashIntent, PendingIntent.FLAG_CANCEL_CURRENT);
					
					// The system broadcasts this when the notification is dismissed. It carries
					// alarmId so the dismissal can be traced back to its alarm.
					Intent deleteIntent = new Intent("com.belrevex.magic.action.DELETE_NOTIFICATION");
					deleteIntent.putExtra("alarmId", alarmId);
					PendingIntent delete = PendingIntent.getBroadcast(context, REQUEST_CODE_DELETE, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);

					NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					nm.cancel(R.string.app_name);
					Notification notification = new Notification(R.drawable.ic_launcher, "健身时间到！运动起来吧！", System.currentTimeMillis());
					notification.defaults = Notification.DEFAULT_ALL;
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					// NO_CLEAR keeps the notification through a clear-all. It then disappears only
					// when tapped (AUTO_CANCEL) or when it is cancelled in code.
					notification.flags |= Notification.FLAG_NO_CLEAR;
					notification.flags |= Notification.FLAG_SHOW_LIGHTS;
					notification.deleteIntent = delete;
					notification.setLatestEventInfo(context, "乐跑", "健身时间到！运动起来吧！", click);
					nm.notify(R.string.app_name, notification);
					// NOTIFICATION_SHOWING is stored once the notification is posted. A missing id
					// (-1) leaves the alarm untouched.
					if (alarmId != -1) {
						AlarmDao.getInstance().updateNotificationStatus(alarmId, Alarm.NOTIFICATION_SHOWING);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		default:
			Log.e(TAG, "error type : " + type);
			break;
		}
	}
}
