/*
 * Reads the clicked button's Integer tag and passes it to the strip's selectionListener, which
 * throws NullPointerException if no listener was set.
 */
package com.king.cloud.gallery;

import android.view.View;

class ThumbnailStripClickListener implements View.OnClickListener
{
	final ThumbnailStrip thumbnailStrip;

	 
	ThumbnailStripClickListener(ThumbnailStrip thumbnailStrip) {
		this.thumbnailStrip = thumbnailStrip;
	}

	public void onClick(View view) {
		thumbnailStrip.selectionListener
				.onPageSelected(((Integer) view.getTag()).intValue());
	}
}
