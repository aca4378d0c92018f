/*
 * Opens the personal-sport target-reached dialog on every broadcast it receives, whatever the
 * intent holds.
 */
package com.belrevex.magic.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belrevex.magic.view.personalSport.PersonalSportReachTargetDialogActivity;

public class PSReachTargetReceiver extends BroadcastReceiver {

    private static final String TAG = "PSReachTargetReceiver";

    public static final String ACTION = "from_notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive");

        Intent i = new Intent(context, PersonalSportReachTargetDialogActivity.class);
        // NEW_TASK is needed to start an activity from a receiver's non-activity context.
        // CLEAR_TOP reuses an instance of the dialog that is already in the task and removes the
        // activities above it.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }
}
