/*
 * Holds app-wide static state: three untyped maps that any class can read and write, the
 * preferences file name, and a cache folder path that is fixed once at class load from the
 * external storage root plus two string constants. The two helpers need a live Context: one
 * reports whether an active network exists, the other opens the private preferences file.
 */
package com.sun.sling.constants;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AppEnv {
	
	/**
	 * These are raw, unsynchronized HashMaps, so callers must agree among themselves on key and
	 * value types and on thread access.
	 */
	public static Map listCache = new HashMap();
	public static Map mapCache = new HashMap();
	public static Map entryCache = new HashMap();

	// Preferences name prefs
	public final static String prefsName = StringConstants.preferencesFile;

	// Root directory
	public final static String rootDir = Environment
			.getExternalStorageDirectory() + "/"+ StringConstants.uiFolder;

	// cache directory
	public final static String cacheDir = rootDir + StringConstants.uiCache;

	/** Cache folder. */
	public final static File cacheFolder = new File(cacheDir);

	/** Check network is available */
	public static boolean isNetworkAvailable(final Context context) {
		final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isNetworkAvailable = false;
		// A null active network means no connection at all, so the method returns false without
		// asking whether the network is available.
		if (cm.getActiveNetworkInfo() != null) {
			isNetworkAvailable = cm.getActiveNetworkInfo().isAvailable();
		}
		return isNetworkAvailable;
	}

	/** Return preferences object */
	public static SharedPreferences getPreferences(final Context ctx) {
		// MODE_PRIVATE limits the file to this app, and every call with the same name returns the
		// same stored preferences.
		return ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

}
