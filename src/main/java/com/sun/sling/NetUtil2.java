package com.sun.sling;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * The download-done notification: tapping it starts intent (the install prompt).
 */
public class NetUtil2 {

	/**
	 * Posts a notification with icon and title; id and tag (the download's checksum) identify it,
	 * flags are added to the notification's flags and defaults are its sound/vibration/light
	 * defaults (-1 for all). The text is the downloaded file's name, taken from intent's data.
	 */
	public static void showNotification(Context context, int icon, String title, int id, int flags,
			Intent intent, String tag, int defaults) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm == null)
			return;
		int piFlags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= 23)
			piFlags |= PendingIntent.FLAG_IMMUTABLE;
		PendingIntent pi = PendingIntent.getActivity(context, id, intent, piFlags);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			// One channel per app, named after the notification's title.
			String channelId = context.getPackageName();
			if (nm.getNotificationChannel(channelId) == null)
				nm.createNotificationChannel(new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, channelId);
		} else {
			builder = new Notification.Builder(context);
		}
		Uri data = intent == null ? null : intent.getData();
		builder.setSmallIcon(icon).setContentTitle(title).setContentIntent(pi).setDefaults(defaults)
				.setWhen(System.currentTimeMillis());
		if (data != null)
			builder.setContentText(data.getLastPathSegment());
		Notification n = builder.build();
		n.flags |= flags;
		nm.notify(tag, id, n);
	}
}
