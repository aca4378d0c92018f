/*
 * Handles taps on the enlarged gallery. While it is showing, a tap hides it and moves the
 * thumbnail gallery to the tapped position; while it is hidden, taps change nothing.
 */
package com.king.cloud.gallery;

import android.view.View;
import android.widget.AdapterView;

class PreviewItemClickListener implements AdapterView.OnItemClickListener
{
	final DetailPanelView detailPanelView;

	PreviewItemClickListener(DetailPanelView detailPanelView) {
		this.detailPanelView = detailPanelView;
	}

	
 
	public void onItemClick(AdapterView adapterview, View view, int position, long id)
	{
   		BitmapGallery preview = detailPanelView.enlargedGallery;
		
		if (preview.getVisibility() == View.VISIBLE) {
			preview.setVisibility(View.GONE);
			
			BitmapGallery thumbnails =detailPanelView. thumbnailGallery;
			thumbnails.setSelection(position);
		}
	}
}
