/*
 * Runs one download on a worker thread: it builds a FileDownloader for mode 1 or 2, keeps it in
 * static fields that RefreshTask later reads to stop downloads, and drives it with a
 * ProgressReporter. On any exception it sends -1 to the UI handler in mode 1, then asks
 * DownloadService to start the same URL again.
 */
package com.sun.sling.download;

import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;

import com.sun.sling.BaActivity;
import com.sun.sling.DownloadService;
import com.sun.sling.constants.AppEnv;
import com.sun.sling.constants.StringConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadTask implements Runnable { 
	
	    private String checksum;
		private Context context;
		private String fileKey;
		String url;
		private File dir;
		private int index;
		int mode;
		public static FileDownloader downloader;
		public static List downloaders=new ArrayList();
		
		public DownloadTask(String url,  File dir,Context context,int mode,String fileKey,int index,String checksum) {  
		     this.index=index;
			this.checksum=checksum;
			this.fileKey=fileKey;
			this.context=context;
		     	this.url=url;
			this.dir=dir;
			this.mode=mode;
		     
		    }
		 
	    public void run() {  
		try{
			// For any mode other than 1 or 2, the last shared downloader is reused.
			FileDownloader fd=downloader;
			if (mode==1){
			 // Mode 1 sizes the on-screen bar to the length the constructor read and records the
			 // downloader in the list that RefreshTask stops.
			 fd=new FileDownloader(context.getApplicationContext(),url, dir,1,mode,fileKey,index,checksum);
			 downloader=fd;
			 ((ProgressBar) AppEnv.entryCache.get(url)).setMax(fd.getTotalSize());
			 // FileDownloader does not override equals, so this check only skips the very same
			 // instance.
			 if(!downloaders.contains(fd))
			 downloaders.add(fd);
			 
			}
			else if(mode==2){
			
				 fd=new FileDownloader(context.getApplicationContext(),url, dir,1,mode,fileKey,index,checksum);
				 downloader=fd;
			}
			fd.download(new ProgressReporter(this));}
		catch (Exception e) {  
		   	 e.printStackTrace();
		   	if(mode==1)
		   	 BaActivity.uiHandler.sendMessage(BaActivity.uiHandler.obtainMessage(-1));
		   	 
		   	   	//Resume again
		   	Intent  intent=new Intent(context,DownloadService.class);
			intent.putExtra(StringConstants.EXTRA_MODE,1);
			intent.putExtra(StringConstants.EXTRA_URL,url);
			intent.putExtra(StringConstants.EXTRA_PACKAGE_NAME,fileKey);
			context.startService(intent);
			}
	    }
	        
	 
	}
