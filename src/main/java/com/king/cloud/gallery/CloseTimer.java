/*
 * Countdown that reveals the owning CloudAdView's close button when it finishes; ticks do nothing,
 * so only the total duration matters.
 */
package com.king.cloud.gallery;

import android.os.CountDownTimer;
import android.view.View;

class CloseTimer extends CountDownTimer {

	final CloudAdView owner;
	
	CloseTimer(CloudAdView ad, long millis, long interval) {
		super(millis, interval);
		owner = ad;
	}
	
	@Override
	public void onFinish() {
		owner.closeButton.setVisibility(View.VISIBLE);		
	}

	@Override
	public void onTick(long millisUntilFinished) {
	}
	
}
