package com.belrevex.magic.util;

import android.app.Activity;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Remembers the activities of one flow (register, shop, guide) so exit() can close them all at
 * once. exit() only finishes them; the process keeps running.
 */
public class SysApplication {

	private static SysApplication instance;

	private final List<Activity> activities = new LinkedList<Activity>();

	private SysApplication() {
	}

	public static synchronized SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		for (Iterator<Activity> it = activities.iterator(); it.hasNext();) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		if (activity != null && !activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public void exit() {
		List<Activity> copy;
		synchronized (this) {
			copy = new LinkedList<Activity>(activities);
			activities.clear();
		}
		for (Activity activity : copy) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
