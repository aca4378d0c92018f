package com.belrevex.magic.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.belrevex.magic.ApplicationData;

/**
 * The personal-sport clock. While started it adds one second to ApplicationData's counter every
 * second and broadcasts ACTION_TIMER (to this app only). stopService stops the ticking; the
 * counter keeps its value.
 */
public class TimerService extends Service {

	public static final String ACTION_TIMER = "com.belrevex.magic.action.TIMER";
	public static final long INTERVAL_MS = 1000L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean ticking = false;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!ticking) {
				return;
			}
			ApplicationData.getInstance().incrementCounter();
			Intent intent = new Intent(ACTION_TIMER);
			intent.setPackage(getPackageName());
			sendBroadcast(intent);
			handler.postDelayed(this, INTERVAL_MS);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!ticking) {
			ticking = true;
			handler.postDelayed(tick, INTERVAL_MS);
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		ticking = false;
		handler.removeCallbacks(tick);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
