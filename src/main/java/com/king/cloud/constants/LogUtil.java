package com.king.cloud.constants;

import android.util.Log;

/**
 * The SDK's debug log.
 */
public class LogUtil {
	public static void log(String tag, String message) {
		Log.d(tag, String.valueOf(message));
	}
}
