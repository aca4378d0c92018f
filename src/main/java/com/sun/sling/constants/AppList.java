/*
 * Gives a singleton access to a lazily loaded list of launcher activities, plus name lookups in
 * the cache folder from AppEnv. The list is filled by asking the package manager of
 * BaActivity.activity for MAIN/LAUNCHER activities, so that activity must already be set before
 * the first getInstance or hasLauncherPackage call. The list is static and shared, and it is only
 * reloaded when it is null.
 */
package com.sun.sling.constants;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.sun.sling.BaActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppList {
	private static AppList instance = new AppList();

	public static AppList getInstance(Context cn) {

		if (launcherApps == null) {
			loadLauncherApps();
		}

		return instance;
	}

	/**
	 * list of launcher apps
	 */
	public static List launcherApps;

	public static List loadLauncherApps() {

		launcherApps = new ArrayList();
		PackageManager pm = BaActivity.activity.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// The query result replaces the empty ArrayList created above, so launcherApps holds
		// whatever list the package manager returns.
		launcherApps = pm.queryIntentActivities(mainIntent,
				PackageManager.GET_ACTIVITIES);
		return launcherApps;
	}

	/** return simple file name of complete resource name */
	public static String fileNameOf(String res) {

		// Keeps the text after the last slash, so "a/b/c.png" gives "c.png". A string with no
		// slash gives index -1 + 1 = 0 and is returned whole.
		return (res != null) ? res.substring(res.lastIndexOf("/") + 1, res.length()) : null;
	}

	public boolean hasLauncherPackage(String pn) {

		if (launcherApps == null) {
			loadLauncherApps();
		}

		// A linear scan over package names; a null pn never matches, so it returns false.
		for (int i = 0; i < launcherApps.size(); i++) {

			if ((pn != null)
					&& pn.equals(((ResolveInfo) launcherApps.get(i)).activityInfo.packageName)) {

				return true;
			}
		}

		return false;
	}

	public boolean isFileAbsent(String fn) {
		boolean found = false;

		// listFiles returns null when the folder is missing or is not a directory, and that case
		// counts as the file being absent.
		File[] cachedFiles = AppEnv.cacheFolder.listFiles();

		if (cachedFiles != null) {
			for (int i = 0; i < cachedFiles.length; i++) {
				if (fn != null && fn.equals(cachedFiles[i].getName())) {
					found = true;
					break;
				}
			}
		}
		// Returns true for a null name or a missing folder.
		return !found;
	}
	
	public boolean hasFile(String fn) {

		boolean found = false;
		File[] cachedFiles = AppEnv.cacheFolder.listFiles();

		if (cachedFiles != null) {
			for (int i = 0; i < cachedFiles.length; i++) {
				// Unlike isFileAbsent, fn must be non-null here whenever the folder has entries,
				// or equals throws.
				if (fn.equals(cachedFiles[i].getName().toString())) {
					
					found = true;
					break;
				}
			}
		}
		
		return found;
	}
}
