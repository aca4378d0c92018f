package com.king.cloud.gallery;

import android.graphics.Bitmap;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Helper class to adjust the height of the thumbnail strip after
 * its width has been finalized.
 */
class HeightAdjuster implements Runnable {
	/**
	 * Bitmaps to determine proper height for the strip
	 */
	final List bitmaps;
	/**
	 * Layout params applied to the strip's view
	 */
	final LinearLayout.LayoutParams params;
	
	final ThumbnailStrip holder;
	
	/**
	 * Builds a new height adjuster
	 * @param hold Owner of the strip's view
	 * @param bitmaps List of Bitmaps for the strip
	 * @param params LayoutParams for the strip
	 */
	HeightAdjuster(ThumbnailStrip hold, List bitmaps, LinearLayout.LayoutParams params) {
		this.holder = hold;
		this.bitmaps = bitmaps;
		this.params = params;
	}
	
	/**
	 * Calculates the height for the thumbnail strip
	 */
	@Override
	public void run() {
		// Height keeps the first bitmap's aspect ratio at the button's width, in integer math: a
		// 300 px wide button and a 120x80 bitmap give 200.
		int controlW = holder.currentButton.getWidth();
		int w = ((Bitmap)bitmaps.get(0)).getWidth();
		int height = controlW * ((Bitmap)bitmaps.get(0)).getHeight() /  w;
		// The first nonzero height is stored in instanceCount and reused by every later run; while
		// it is zero the layout is left untouched.
		if (0==ThumbnailStrip.instanceCount) {
			ThumbnailStrip.instanceCount = height;			
		}
		if (0!=ThumbnailStrip.instanceCount) {
			params.height = ThumbnailStrip.instanceCount;
			holder.currentButton.setLayoutParams(params);						
		}
	}

}
