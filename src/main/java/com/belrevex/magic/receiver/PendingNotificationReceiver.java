/*
 * Posts an inactivity reminder notification on every broadcast it receives; tapping the
 * notification opens SplashActivity.
 */
package com.belrevex.magic.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belrevex.happyrun.R;
import com.belrevex.magic.view.home.SplashActivity;

public class PendingNotificationReceiver extends BroadcastReceiver {

       private static final String TAG = "PendingNotificationReceiver";

       @Override
       public void onReceive(Context context, Intent intent) {
               Log.i(TAG, "onReceive");
               try {
                       NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                       // Cancels whatever notification holds R.string.app_name, the same id the
                       // training alarm notifications use, so this reminder replaces any of them
                       // that is showing.
                       nm.cancel(R.string.app_name);
                       Notification notification = new Notification(R.drawable.ic_launcher, "你已经很久没有运动了，坚持最重要，开始运动吧", System.currentTimeMillis());
                       notification.defaults = Notification.DEFAULT_ALL;
                       notification.flags = Notification.FLAG_AUTO_CANCEL;
                       // Together with AUTO_CANCEL, this lets the reminder survive a clear-all but
                       // disappear once it is tapped.
                       notification.flags |= Notification.FLAG_NO_CLEAR;
                       notification.flags |= Notification.FLAG_SHOW_LIGHTS;

                       Intent splashIntent = new Intent(context, SplashActivity.class);
                       splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                       // Request code 0 with FLAG_CANCEL_CURRENT replaces an earlier matching
                       // PendingIntent, so a tap launches this intent.
                       PendingIntent click = PendingIntent.getActivity(context, 0, splashIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                       notification.setLatestEventInfo(context, "乐跑", "你已经很久没有运动了，坚持最重要，开始运动吧", click);
                       nm.notify(R.string.app_name, notification);
               } catch (Exception e) {
                       e.printStackTrace();
               }
       }
}
