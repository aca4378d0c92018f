/*
 * Runnable that fetches a bitmap from a path, tries once more if the first load returns null,
 * caches it under its index, and then signals the handler.
 */
package com.sun.sling.download;

import android.graphics.Bitmap;
import android.os.Handler;

import com.sun.sling.constants.NetworkUtil;

class BitmapTask implements Runnable {
	final BitmapLoader loader;
	final String path;
	final int index;
	final Handler handler;
     BitmapTask(BitmapLoader loader,String path,int index,Handler handler) {
		this.loader = loader;
		this.path = path;
		this.index=index;
		this.handler=handler;
		
	}
    
    public void run() {
   	 try{ 
    	 
         
    	         Bitmap bitmap=(Bitmap) NetworkUtil.loadBitmap(path);
                if(bitmap==null)  {
                     // retry once
                     bitmap=(Bitmap) NetworkUtil.loadBitmap(path);
                    }
                    if(bitmap!=null) {
                    	 //put in  cache
                    	 NetworkUtil.cacheBitmap(index, bitmap);
                    }	
           
    	}catch(Exception b){
    	b.printStackTrace();
    	} 
    	 // The empty message 0 is sent even when loading failed or threw, so the handler hears
    	 // back once per task.
    	 handler.sendEmptyMessage(0);
    }
    
    
    		
}
