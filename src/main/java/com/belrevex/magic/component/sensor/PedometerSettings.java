package com.belrevex.magic.component.sensor;

import android.content.SharedPreferences;

/**
 * Pedometer state kept in the given preferences. HomepageActivity records here whether the step
 * service was running when the screen went to the background.
 */
public class PedometerSettings {

    static final String KEY_SERVICE_RUNNING = "service_running";

    private SharedPreferences mSettings;

    public PedometerSettings(SharedPreferences settings) {
        mSettings = settings;
    }

    public void setServiceRunning(boolean running) {
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putBoolean(KEY_SERVICE_RUNNING, running);
        editor.commit();
    }
}
