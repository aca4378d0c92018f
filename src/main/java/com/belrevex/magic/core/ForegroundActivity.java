package com.belrevex.magic.core;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

/**
 * Base of screens that react when the app comes back from the background. When this activity is
 * stopped while no process activity of the app is in the foreground any more (home key, another
 * app), its next onResume calls onReturnToForeground(). Like BaseActivity it registers with
 * ActivityStack while alive.
 */
public abstract class ForegroundActivity extends BaseActivity {

	private boolean wentToBackground = false;

	@Override
	protected void onResume() {
		super.onResume();
		if (wentToBackground) {
			wentToBackground = false;
			onReturnToForeground();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (!isChangingConfigurations() && !isAppOnForeground()) {
			wentToBackground = true;
		}
	}

	/** Called from onResume when the app returns from the background; nothing by default. */
	protected void onReturnToForeground() {
	}

	private boolean isAppOnForeground() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return true;
		}
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		int myPid = Process.myPid();
		String packageName = getPackageName();
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			if ((info.pid == myPid || packageName.equals(info.processName))
					&& info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
}
