/*
 * Gallery of bitmaps that paints a row of indicator dots over its content after normal drawing,
 * and turns each fling into a single one-item step by simulating a D-pad key press. Items come
 * from the BitmapAdapter it creates itself, which is why setItems and setBitmapAt cast the adapter
 * back to that type. Dots appear only once setDotBitmaps has supplied both images.
 */
package com.king.cloud.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import java.util.List;

/**
 * A regular gallery, except that it displays dots as well.
 */
public class BitmapGallery extends Gallery {

	int itemSize = LayoutParams.WRAP_CONTENT;
	/**
	 * Bitmap for unfilled dot
	 */
	private Bitmap normalDot;
	/**
	 * Bitmap for filled dot
	 */
	private Bitmap selectedDot;
	
	public BitmapGallery(Context context) {
		super(context,null);
		setAdapter(new BitmapAdapter(this));
	}
	
	public BitmapGallery(Context context, int size) {
		super(context,null);
		itemSize = size;
		setAdapter(new BitmapAdapter(this));
	}

	/**
	 * Draw dots on the gallery
	 * @param canvas Canvas to draw dots on
	 */
	private void drawDots(Canvas canvas) {
		int numItems = getAdapter().getCount();
		if (numItems <= 0) return;
		if (normalDot != null && selectedDot != null) {
			int imageWidth = normalDot.getWidth();
			int imageHeight = normalDot.getHeight();
			int selectedItem = getSelectedItemPosition();
			int space = 10;
			// Row width for n dots of width w with 10px gaps: 5 dots of 20px give 5*20 + 4*10 =
			// 140, which is subtracted from the view width and halved to centre the row.
			int totalWidth = imageWidth * numItems + space * (numItems-1);
			int startX = (getWidth()-totalWidth)/2;
			int startY = getHeight()-imageHeight-10;
			int x = startX;
			int y = startY;
			for (int i=0;i<numItems;i++) {
				if (i != selectedItem) {
					canvas.drawBitmap(normalDot, x, y, null);
				} else {
					canvas.drawBitmap(selectedDot, x, y, null);
				}
				x = x + imageWidth + space;
			}
		}
	}
	
	private boolean isFlingRight(MotionEvent e1, MotionEvent e2) {
		return (e2.getX()>e1.getX());
	}
	
	public void setBitmapAt(Bitmap b, int index) {
		BitmapAdapter a = (BitmapAdapter)getAdapter();
		a.getBitmaps().set(index, b);
		a.notifyDataSetChanged();
	}

	public void setDotBitmaps(Bitmap normalDot, Bitmap selectedDot) {
		this.normalDot = normalDot;
		this.selectedDot = selectedDot;
		this.normalDot.setDensity(240);
		this.selectedDot.setDensity(240);
	}
	
	public void setItems(List list) {
		((BitmapAdapter)getAdapter()).setBitmaps(list);
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		drawDots(canvas);
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
		// A rightward drag goes to the previous item (D-pad left) and a leftward drag to the next;
		// returning true consumes the fling so no momentum scroll follows.
		this.onKeyDown(isFlingRight(e1, e2)?KeyEvent.KEYCODE_DPAD_LEFT:KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}
}
