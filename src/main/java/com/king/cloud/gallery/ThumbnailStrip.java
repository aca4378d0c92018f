/*
 * Shows bitmaps as a row of image buttons and reports which one is tapped. Each button is tagged
 * with its index, and ThumbnailStripClickListener passes that index to the PageListener set with
 * setSelectionListener.
 */
package com.king.cloud.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.king.cloud.constants.AppUtils;
import com.king.cloud.constants.PackedBitmapLoader;

import java.util.List;

public class ThumbnailStrip extends LinearLayout{public static int instanceCount;

    private Context context;
    ImageButton currentButton;
    PageListener selectionListener = null;
    public ThumbnailStrip(Context context) {
        super(context);
        this.context = context;
        setBackgroundColor(0xffECECEC);
        setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

    }

    /**
     * Appends one button per bitmap and never removes existing ones, so a second call adds buttons
     * after the first set. Each button is as tall as its bitmap in pixels, and weight 1 shares the
     * leftover width equally among the buttons.
     */
    public void setThumbnails(List thumbnails) {
        int size = thumbnails.size();
        for (int i = 0; i < size; i++) {

            
            currentButton = new ImageButton(context);
            currentButton.setBackgroundDrawable(PackedBitmapLoader.createDrawable(context, (Bitmap) thumbnails.get(i)));
            currentButton.setTag(Integer.valueOf(i));
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, ((Bitmap) thumbnails.get(i)).getHeight());
            lp.weight = 1;
            int margin = AppUtils.dpToPx(context, 3); 
            lp.topMargin = lp.bottomMargin = lp.leftMargin = lp.rightMargin = margin;
            addView(currentButton , lp);

            currentButton.setOnClickListener(new ThumbnailStripClickListener(this));
            
            if (thumbnails.size() > 0) {
				// Queued on the button's message queue, so HeightAdjuster runs after this method
				// returns, with the full list and this button's layout params.
				currentButton.post(new HeightAdjuster(this, thumbnails, lp));
			}
            
        }
    }

	/**
	 * The position must match an existing button; otherwise getChildAt returns null and setting
	 * the background throws NullPointerException.
	 */
	public void setThumbnailBackground(Bitmap bitmap, int position) {
		ImageButton button = (ImageButton) getChildAt(position);
		button.setBackgroundDrawable(PackedBitmapLoader.createDrawable(context, bitmap));	
	}

	public void setSelectionListener(PageListener selectionListener) {
		this.selectionListener = selectionListener;
	}
}
