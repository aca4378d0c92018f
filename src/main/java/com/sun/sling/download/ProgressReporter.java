/*
 * Forwards progress to the UI as what-1 messages keyed by URL, but only for mode-1 tasks.
 */
package com.sun.sling.download;

import android.os.Message;

import com.sun.sling.BaActivity;
import com.sun.sling.constants.StringConstants;

class ProgressReporter implements ProgressListener{
	final DownloadTask task;
	ProgressReporter (DownloadTask task){
		this.task=task;}
	@Override
	public void onProgress(int progress) {
	
		if(task.mode==1){
			Message message=new Message();
			message.what=1;
			message.obj=task.url;
			message.getData().putInt(StringConstants.KEY_PROGRESS, progress);
			
			try {
				// The pause runs on the download's polling thread and delays its next check by 300
				// ms.
				Thread.sleep(300);
			    BaActivity.uiHandler.sendMessage(message);//update progressbar 
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
		}
		
	}}
