package com.belrevex.magic.core;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open activities built on BaseActivity, BaseFragmentActivity and ForegroundActivity. They
 * push themselves in onCreate and pop in onDestroy. finishAll finishes them; it does not end the
 * process, so a screen started just before it (not yet created) survives.
 */
public class ActivityStack {

	private static final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized void push(Activity activity) {
		if (activity != null && !activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public static synchronized void pop(Activity activity) {
		activities.remove(activity);
	}

	public static void finishAll() {
		List<Activity> copy;
		synchronized (ActivityStack.class) {
			copy = new ArrayList<Activity>(activities);
			activities.clear();
		}
		for (int i = copy.size() - 1; i >= 0; i--) {
			Activity activity = copy.get(i);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
