package com.king.cloud.net;

import android.content.Context;

import com.king.cloud.constants.LogUtil;
import com.king.cloud.constants.StringConstants;

/**
 * Stand-in for the SDK's ad-event report. The report endpoint is part of the ad service, which is
 * not rebuilt here, so an event is only written to the log.
 */
public class AdStateReporter {
    private static AdStateReporter instance;

    public static synchronized AdStateReporter getInstance() {
        if (instance == null)
            instance = new AdStateReporter();
        return instance;
    }

    private AdStateReporter() {
    }

    /** Reports state for the record with the given id (its minVersion). */
    public void report(Context context, int recordId, int state) {
        LogUtil.log(StringConstants.stringConstant133, recordId + " " + state);
    }
}
