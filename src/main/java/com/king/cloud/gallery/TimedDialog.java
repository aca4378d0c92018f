/*
 * Dialog that ignores back presses until a TimedDialogTimer, started in the constructor for the
 * record's type field in seconds, marks it timed out; after that a back press closes it and
 * notifies the DismissListener.
 */
package com.king.cloud.gallery;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.king.cloud.net.AppRecord;

public class TimedDialog extends Dialog  {

	private AppRecord config;
	
	boolean timeUp = false;
	private DismissListener dismissListener;
	
	public TimedDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener, AppRecord config) {
		super(context, cancelable, cancelListener);
		this.config = config;
		
		final long millis = this.config.type * 1000; 
		TimedDialogTimer timer = new TimedDialogTimer(this, millis , 1000L);
		timer.start();
	}
	
    public void setDismissListener(DismissListener listener) {
    	this.dismissListener = listener;
    }   
    
    
    @Override
    public void onBackPressed() {
    	if (timeUp) {
    		super.onBackPressed();
    		// Requires setDismissListener to have been called first, since the listener is used
    		// without a null check.
    		dismissListener.onDismiss();	
    	}
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
    
}
