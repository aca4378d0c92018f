/*
 * Countdown that sets its dialog's timeUp flag when it finishes, which lets TimedDialog accept
 * back presses; ticks are ignored.
 */
package com.king.cloud.gallery;

import android.os.CountDownTimer;

class TimedDialogTimer extends CountDownTimer {

	final TimedDialog dialog;
	
	TimedDialogTimer(TimedDialog dialog, long millis, long interval) {
		super(millis, interval);
		this.dialog = dialog;
	}
	
	@Override
	public void onFinish() {
		dialog.timeUp = true;
	}

	@Override
	public void onTick(long millisUntilFinished) {
	}
	
}
