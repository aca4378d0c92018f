/*
 * Supplies a BitmapGallery with one ImageView per bitmap in a raw list, sized square to the
 * gallery's itemSize and filled with a drawable built from that bitmap. Replacing the list through
 * setBitmaps refreshes the gallery, but getBitmaps hands out the live list, so direct edits to it
 * need a manual notifyDataSetChanged.
 */
package com.king.cloud.gallery;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.king.cloud.constants.PackedBitmapLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter class for gallery of Bitmaps
 */
class BitmapAdapter extends BaseAdapter {
	
	final BitmapGallery gallery;
	
	/**
	 * List of Bitmaps this gallery shows
	 */
	List bitmaps = new ArrayList();
	
	BitmapAdapter(BitmapGallery g) {
		gallery = g;
	}
		
	public List getBitmaps() {
		return bitmaps;
	}

	public void setBitmaps(List bitmaps) {
		this.bitmaps = bitmaps;
		this.notifyDataSetChanged();
	}

	public View getView(int pos, View view, ViewGroup grp) {
		ImageView image;
		// A recycled view keeps its bounds, scale and layout settings, so only the drawable is
		// swapped below.
		if (view == null) {
			image = new ImageView(gallery.getContext());
			image.setAdjustViewBounds(true);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			Gallery.LayoutParams params = new Gallery.LayoutParams(gallery.itemSize,gallery.itemSize);
			image.setLayoutParams(params);
			view = image;
		}
		
		Bitmap b = (Bitmap)bitmaps.get(pos);
		Drawable drawable = PackedBitmapLoader.createDrawable(gallery.getContext(), b);
		((ImageView)view).setImageDrawable(drawable);

		return view;
	}

	public int getCount() {
		return bitmaps.size();
	}

	public Object getItem(int position) {
		return bitmaps.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

}
