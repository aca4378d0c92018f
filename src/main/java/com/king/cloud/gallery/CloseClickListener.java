/*
 * Click handler for the ad's close button that asks the FloatWindow instance for the stored
 * context to dismiss the window at the stored index.
 */
package com.king.cloud.gallery;

import android.content.Context;
import android.view.View;

import com.king.cloud.FloatWindow;

class CloseClickListener implements View.OnClickListener {

	final CloudAdView owner;
	final Context context;
	final int index;
	
	CloseClickListener(CloudAdView owner, Context context, int index) {
		this.owner = owner;
		this.context = context;
		this.index = index;
	}
	
	@Override
	public void onClick(View v) {
		FloatWindow.getInstance(context).dismiss(index);
	}
	
}
