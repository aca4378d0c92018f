package com.belrevex.magic.core;

import android.util.Log;

/**
 * Thin static wrapper over android.util.Log. A null message is logged as "null" instead of
 * throwing.
 */
public class Logger2 {

	private static final String DEFAULT_TAG = "magic";

	public static void logInfo(String tag, String msg) {
		Log.i(tagOf(tag), String.valueOf(msg));
	}

	public static void logDebug(String tag, String msg) {
		Log.d(tagOf(tag), String.valueOf(msg));
	}

	public static void logError(String tag, String msg) {
		Log.e(tagOf(tag), String.valueOf(msg));
	}

	public static void logErrorMessage(String msg) {
		Log.e(DEFAULT_TAG, String.valueOf(msg));
	}

	private static String tagOf(String tag) {
		return tag == null ? DEFAULT_TAG : tag;
	}
}
