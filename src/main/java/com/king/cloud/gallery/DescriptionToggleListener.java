/*
 * Toggles the detail panel's description between a five-line limit and a much larger one on each
 * click, swapping the toggle icon and flipping the panel's shared descriptionExpanded flag; any
 * exception is swallowed.
 */
package com.king.cloud.gallery;

import android.view.View;

import com.king.cloud.constants.PackedBitmapLoader;

class DescriptionToggleListener implements View.OnClickListener
{
	final DetailPanelView detailPanelView;

	DescriptionToggleListener(DetailPanelView detailPanelView) {
		this.detailPanelView = detailPanelView;
	}

	
	
	
 
	public void onClick(View v)
	{
		try {
			// The flag is true while the text is held to five lines, so true here means this click
			// expands it. If the derived line count is zero or less, Integer.MAX_VALUE is used
			// instead.
			if (detailPanelView.descriptionExpanded) {
				// 展開時は十分大きな行数を指定する
				int expandedLines = detailPanelView.context.getWallpaperDesiredMinimumHeight();
				detailPanelView.descriptionView.setMaxLines(expandedLines > 0 ? expandedLines : Integer.MAX_VALUE);
				detailPanelView.toggleIconView.setImageDrawable(PackedBitmapLoader.getDrawable(detailPanelView.context, 13));

				detailPanelView.descriptionExpanded = false;
			} else {
				detailPanelView.descriptionView.setMaxLines(5);
				detailPanelView.toggleIconView.setImageDrawable(PackedBitmapLoader.getDrawable(detailPanelView.context, 1));
				detailPanelView.descriptionExpanded = true;
			}
		} catch (Exception exception) {
	 
		}
	}
}
