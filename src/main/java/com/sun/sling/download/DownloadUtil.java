/*
 * Static helpers that link list taps, saved progress and download threads. openOrDownload picks
 * one action per tap: it launches an installed app, starts a download through DownloadService, or
 * opens the cached file. resumeDownloads reads the saved rows and makes one service start per
 * distinct URL. startDownload spawns a DownloadTask thread, and updateProgress turns progress
 * messages into bar and percentage updates. All of these share the view maps in AppEnv, keyed by
 * the item's URL.
 */
package com.sun.sling.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sun.sling.BaActivity;
import com.sun.sling.DownloadService;
import com.sun.sling.ProgressStore;
import com.sun.sling.constants.AppEnv;
import com.sun.sling.constants.AppList;
import com.sun.sling.constants.NetworkUtil;
import com.sun.sling.constants.StringConstants;
import com.sun.sling.model.DownloadItem;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DownloadUtil{
  
	
	/*Open or download method used by BaActivity.java*/
	     public static void openOrDownload(int index,Context context,AppList appsList,List <DownloadItem> downloadItems){
			// Indexes 0 to 3 come from BaActivity.notices rather than downloadItems;
			// AppList.getInstance is called first when notices is still null.
			if (index<4){
				if(BaActivity.notices==null)AppList.getInstance(context);
				 Intent mIntent = new Intent();
			     PackageManager packageManager = context.getApplicationContext().getPackageManager();
				 Intent intentOne = packageManager.getLaunchIntentForPackage(((ResolveInfo) BaActivity.notices.get(index)).activityInfo.packageName);
			     intentOne.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			     context.startActivity(intentOne);
			}else
		   if(appsList.hasLauncherPackage(downloadItems.get(index).packageName)&&((ProgressBar) AppEnv.entryCache.get(downloadItems.get(index).id)).getVisibility()==ProgressBar.GONE){//if it is there then run app
			  
				// Reached when the package has a launcher entry and its progress bar is hidden.
				Intent mIntent = new Intent();
			    PackageManager packageManager = context.getApplicationContext().getPackageManager();
			    Intent intentOne = packageManager.getLaunchIntentForPackage(downloadItems.get(index).packageName);
			    intentOne.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    context.startActivity(intentOne);
	       	  
	        }else        
	     if( appsList.isFileAbsent(AppList.fileNameOf(downloadItems.get(index).id))&&((ProgressBar) AppEnv.entryCache.get(downloadItems.get(index).id)).getVisibility()==ProgressBar.GONE){
	        										
					// The bar is shown and status 1 is saved before the service starts, so a
					// second tap sees a visible bar and falls through every branch.
					if(NetworkUtil.getNetworkName(context)!=null){
	                    ((TextView) AppEnv.mapCache.get(downloadItems.get(index).id)).setVisibility(TextView.VISIBLE);
	                    ((TextView) AppEnv.listCache.get(downloadItems.get(index).id)).setVisibility(TextView.GONE);
	                    ((ProgressBar) AppEnv.entryCache.get(downloadItems.get(index).id)).setVisibility(ProgressBar.VISIBLE);
	                    ProgressStore.getInstance().setStatus(context, downloadItems.get(index).index, 1);
	                    
	                   // The item's id serves as both the download URL and the view-cache key;
	                   // mode 1 selects the on-screen progress path.
	                   Intent intent=new Intent(context,DownloadService.class);
	                   Bundle bundle=new Bundle();
	                   intent.putExtra(StringConstants.KEY_INDEX,downloadItems.get(index).index);
	                   intent.putExtra(StringConstants.KEY_CHECKSUM,downloadItems.get(index).checksum);
	                   intent.putExtra(StringConstants.EXTRA_MODE,1);
	                   intent.putExtra(StringConstants.EXTRA_URL,downloadItems.get(index).id);
	                   intent.putExtra(StringConstants.EXTRA_PACKAGE_NAME,downloadItems.get(index).packageName);
	                   context.startService(intent);
	                   
				     }else Toast.makeText(context,StringConstants.MSG_NO_NETWORK, Toast.LENGTH_LONG).show();
									            	     	 
			 }else  if( appsList.hasFile(AppList.fileNameOf(AppList.fileNameOf(downloadItems.get(index).id)))&&((ProgressBar) AppEnv.entryCache.get(downloadItems.get(index).id)).getVisibility()==ProgressBar.GONE){
					// Opens the already downloaded file in the cache folder with the app's MIME
					// type.
					String path=downloadItems.get(index).id;                                                   
					File file=new  File(AppEnv.cacheFolder+"/"+AppList.fileNameOf(downloadItems.get(index).id));
			   	    Intent intent=new Intent();
	                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                intent.setAction(Intent.ACTION_VIEW);
	               
					intent.setDataAndType(Uri.fromFile(file), StringConstants.MIME_TYPE);
	                context.startActivity(intent);}
	     }
	/*Resuming method used by Ba Activity.java*/
	public static void resumeDownloads(Context context,int mode){

		 // Four parallel lists hold one entry per distinct URL, and position j in each list
		 // describes the same download.
		 List<String> urlList = new ArrayList<String>();
		 List<String> fileNameList = new ArrayList<String>();
		 List<String> checksumList = new ArrayList<String>();
		 List<Integer> indexList = new ArrayList<Integer>();
		 DownloadStore store =new DownloadStore(context);
		 Cursor c=store.queryAll();
		int i=0;
		 if( c!=null){
			 while(c.moveToNext()) {
		    	 i++;
		    	 String url = c.getString(c.getColumnIndex(StringConstants.KEY_URL));
		    	 // A URL that has several part rows is taken only from its first row; the
		    	 // checksum, name and index of later rows are ignored.
		    	 boolean isNew=!urlList.contains(url);
		    		if(isNew)
		    		 urlList.add(url);
		    		
		    		 String checksum = c.getString(c.getColumnIndex(StringConstants.KEY_CHECKSUM));
			    		if(isNew)
			    			 checksumList.add(checksum);
		    		 String fileName = c.getString(c.getColumnIndex(StringConstants.KEY_PACKAGE_NAME));
				   	    if(isNew)
						fileNameList.add(fileName);
				   	    
				   	    int index=c.getInt(c.getColumnIndex(StringConstants.KEY_INDEX));
				   	    if(isNew)
				   	    	indexList.add(Integer.valueOf(index));
				   	   
			    	 }
		     c.close();
		  if(urlList!=null){
			// Each distinct URL gets its own service start with the given mode; for example, three
			// rows for two URLs give two starts.
			for(int j=0;j<urlList.size();j++){
			Intent   intent=new Intent(context,DownloadService.class);
	        intent.putExtra(StringConstants.KEY_CHECKSUM,checksumList.get(j));
	        intent.putExtra(StringConstants.KEY_INDEX,(Serializable) indexList.get(j));
			intent.putExtra(StringConstants.EXTRA_MODE,mode);
			intent.putExtra(StringConstants.EXTRA_URL,urlList.get(j));
			intent.putExtra(StringConstants.EXTRA_PACKAGE_NAME,fileNameList.get(j));
			context.startService(intent);
		                                                
		}}}
		
		
		
	}

	/**
	 * msg.obj is the download URL used as the key into the three view caches, and KEY_PROGRESS
	 * holds the byte count sent by ProgressReporter.
	 */
	public static void updateProgress(Message msg) {
		
					    ((TextView) AppEnv.mapCache.get(msg.obj)).setVisibility(TextView.VISIBLE);
					    ((TextView) AppEnv.listCache.get(msg.obj)).setVisibility(TextView.GONE);
					    int d = msg.getData().getInt(StringConstants.KEY_PROGRESS);
		                float p=0.f;
		           
		                ProgressBar progressBar =(ProgressBar) AppEnv.entryCache.get(msg.obj);
		                // The bar's max is the total size set by DownloadTask, so progress over
		                // max is the fraction done; for example, 250 of 1000 shows 25%.
		                progressBar.setProgress(d);
		            
		                float g=(float) progressBar.getProgress();
		            
		                float h=(float) progressBar.getMax();
		           
		                p=g/h;
		                int n=(int)((p)*100f);
		           
		                	// A zero max, or a fraction of exactly 1, resets both the label and
		                	// the bar to 0.
		                	if(progressBar.getMax()!=0&&p!=1f){
		                		((TextView) AppEnv.mapCache.get(msg.obj)).setText(n+"%");
		                		
		                        ((ProgressBar) AppEnv.entryCache.get(msg.obj)).setProgress(d);
		                      
		                	}
		                	else {
		                		((TextView) AppEnv.mapCache.get(msg.obj)).setText("0%");
		                     ((ProgressBar) AppEnv.entryCache.get(msg.obj)).setProgress(0) ;
		                    
		                	}
           	
	}
	

	/**
	 * Only runs with a network. Mode 1 needs the URL's progress bar in the cache, otherwise it
	 * returns without downloading; when the bar is cached it is made visible with its percentage
	 * label. Every mode then runs a DownloadTask into the cache folder on a new thread.
	 */
	public static void startDownload(String url,final Context context,int mode,String packageName,int index,String checksum) {
	if(AppEnv.isNetworkAvailable(context)){
		if(mode==1){
			if( AppEnv.entryCache.get(url)==null){
				return;
				}
             if(((ProgressBar) AppEnv.entryCache.get(url)).getVisibility()!=ProgressBar.VISIBLE){
            	 ((ProgressBar) AppEnv.entryCache.get(url)).setVisibility(ProgressBar.VISIBLE);
            	 ((TextView) AppEnv.listCache.get(url)).setVisibility(TextView.GONE);
            	 ((TextView) AppEnv.mapCache.get(url)).setVisibility(TextView.VISIBLE);
             }
            
			
		}
	
		DownloadTask downloadTask=new DownloadTask(url,AppEnv.cacheFolder,context,mode,packageName,index,checksum);
			new Thread(downloadTask).start();
		
	}else Toast.makeText(context,StringConstants.MSG_NO_NETWORK, Toast.LENGTH_LONG).show();
		
	}

	
	
	
	
}
