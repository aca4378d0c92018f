/*
 * Records in AlarmDao that a personal-training alarm notification was dismissed, using the alarm
 * id from the broadcast's "alarmId" extra. The TIME_UP notification attaches such an extra to the
 * DELETE_NOTIFICATION broadcast sent when it is dismissed.
 */
package com.belrevex.magic.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrevex.magic.core.Logger2;
import com.belrevex.magic.dao.AlarmDao;
import com.belrevex.magic.entity.personalTraining.Alarm;

public class PTPlanDeleteNotificationReceiver extends BroadcastReceiver {

	private static final String TAG = "PTPlanDeleteNotificationReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger2.logInfo(TAG, "onReceive");
		// Marks the dismissed alarm NOTIFICATION_CANCELED. Without an alarmId extra (-1) nothing
		// is written.
		int alarmId = intent.getIntExtra("alarmId", -1);
		if (alarmId != -1) {
			AlarmDao.getInstance().updateNotificationStatus(alarmId, Alarm.NOTIFICATION_CANCELED);
		}
	}
}
