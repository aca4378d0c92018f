/*
 * Handles taps on the thumbnail gallery by showing the panel's enlarged gallery and selecting the
 * same position in it.
 */
package com.king.cloud.gallery;

import android.view.View;
import android.widget.AdapterView;

class ThumbnailItemClickListener implements AdapterView.OnItemClickListener  {
	
	final DetailPanelView detailPanelView;

	ThumbnailItemClickListener(DetailPanelView detailPanelView) {
		this.detailPanelView = detailPanelView;
	}

	@Override
	public void onItemClick(AdapterView adapterview, View view, int position, long id) {
		detailPanelView.enlargedGallery.setVisibility(View.VISIBLE);
		detailPanelView.enlargedGallery.setSelection(position);

	}
}
