package com.king.cloud.gallery;

import android.view.MotionEvent;

/**
 * Specialized touch listener for advertisement window.
 */
public interface TouchListener {
	/**
	 * Gets each touch event with the index of the ad view receiving it.
	 */
	boolean onTouch(MotionEvent event, int index);
}
