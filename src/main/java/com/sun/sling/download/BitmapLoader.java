/*
 * Starts a new thread per call, either to stop all downloads or to fetch one bitmap.
 */
package com.sun.sling.download;

import android.os.Handler;

public class BitmapLoader{
	
	public void refreshAll() {
		RefreshTask r=new RefreshTask(this);
		new Thread(r).start();	
	}
	public void loadBitmap(String path,int index,Handler handler) {
		if(path==null)return;
		BitmapTask r=new BitmapTask(this,path,index,handler);
		new Thread(r).start();
	}
}
