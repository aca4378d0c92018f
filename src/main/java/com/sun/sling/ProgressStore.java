/*
 * Keeps each promoted app's download status in a process-wide map keyed by index, behind one
 * eagerly built singleton; both accessors synchronize on that instance.
 */
package com.sun.sling;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Download status of each promoted app by index, for this process: 0 none, 1 downloading,
 * 2 downloaded.
 */
public class ProgressStore {
	private static final ProgressStore instance = new ProgressStore();

	private final Map statuses = new HashMap();

	public static ProgressStore getInstance() {
		return instance;
	}

	private ProgressStore() {
	}

	public synchronized void setStatus(Context context, int index, int status) {
		this.statuses.put(Integer.valueOf(index), Integer.valueOf(status));
	}

	public synchronized int getStatus(int index) {
		Integer status = (Integer) this.statuses.get(Integer.valueOf(index));
		// An index never set reads as 0, so getStatus(7) before any setStatus for 7 gives 0.
		return status == null ? 0 : status.intValue();
	}
}
