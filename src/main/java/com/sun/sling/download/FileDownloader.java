/*
 * Downloads one URL into a temporary file in the cache folder by splitting it into equal byte
 * ranges, each fetched by a RangeDownloader thread. The constructor sends a probe request to learn
 * the length and loads any per-part progress saved in DownloadStore. download then starts the
 * unfinished parts, polls them once a second, restarts failed ones and reports progress to the
 * listener. The parts report back through saveChunkProgress, which stores each part's byte count
 * so a later run can resume. When the count reaches the total, the file is renamed without its
 * trailing s, recorded in preferences and opened.
 */
package com.sun.sling.download;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Message;

import com.sun.sling.BaActivity;
import com.sun.sling.NetUtil2;
import com.sun.sling.ProgressStore;
import com.sun.sling.constants.AppEnv;
import com.sun.sling.constants.AppList;
import com.sun.sling.constants.NetworkUtil;
import com.sun.sling.constants.StringConstants;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileDownloader { 
  /**
   * One slot per part; a slot stays null when that part needs no download.
   */
  private RangeDownloader[] parts;
  private int totalSize; 
  /**
   * Bytes counted so far; download compares this with totalSize to decide completion.
   */
  private int downloaded=0;
  /**
   * Bytes per part, rounded up so the parts cover the whole length.
   */
  private int partSize;
 /**
  * Maps each part number, counted from 1, to the bytes received in it; part threads write to it,
  * so it is a concurrent map.
  */
 private Map partProgress = new ConcurrentHashMap();
 private Context context;
 private DownloadStore store;
 private File tempFile;
 private String fileName; 
 private int  mode;
 private String url;
 private int position;
 private String key;
 private String checksum;
 /**
  * Set by stop and read by each part thread before every read.
  */
 private boolean stopped; 
 public FileDownloader(Context context,String url,File dir,int partCount,
		 int mode,String key,int position,String checksum) { 
  try{ 
	  this.position=position;
	  this.checksum=checksum;
	  this.key=key;
  	 this.context=context;
  	 this.url=url;
  	 this.mode=mode;
  	 store=new DownloadStore(context);
  	URL url1=new URL(url);
   	if (!dir.exists()) {  
   		dir.mkdirs();}
    // partCount fixes the array size; DownloadTask passes 1, so a single range covers the file.
    parts=new RangeDownloader[partCount]; 
   	java.net.HttpURLConnection http = null;
     // When a proxy is needed the request goes through PROXY_HOST on port 80; if the network name
     // equals PROXY_APN, that connection is replaced by one through ALT_PROXY_HOST.
     if(NetworkUtil.needsProxy(context)){
    	 
    	 http = (HttpURLConnection)url1.openConnection(new Proxy(Proxy.Type.HTTP,
				new InetSocketAddress(StringConstants.PROXY_HOST, 80)));
    	 if(StringConstants.PROXY_APN.equals(NetworkUtil.getNetworkName(context)))
    	 {
    		 http = (HttpURLConnection)url1.openConnection(new Proxy(Proxy.Type.HTTP,
     				new InetSocketAddress(StringConstants.ALT_PROXY_HOST, 80)));
         }
    		
	  }else {
	    http=(HttpURLConnection)url1.openConnection(); 
	  }
      http.setConnectTimeout(5 * 1000);
      http.setRequestMethod(StringConstants.HTTP_METHOD);
      http.setRequestProperty(StringConstants.FIRST_HEADER, StringConstants.FIRST_HEADER_VALUE);
      http.setRequestProperty(StringConstants.SECOND_HEADER, StringConstants.SECOND_HEADER_VALUE);
      http.setRequestProperty(StringConstants.URL_HEADER, url1.toString());
      http.setRequestProperty(StringConstants.THIRD_HEADER, StringConstants.THIRD_HEADER_VALUE);
      http.setRequestProperty(StringConstants.FOURTH_HEADER, StringConstants.FOURTH_HEADER_VALUE);
     http.setRequestProperty(StringConstants.FIFTH_HEADER, StringConstants.FIFTH_HEADER_VALUE);
	 http.connect();
	 logHeaders(http);
		// Length, file name, temp file and saved progress are set only on a 200 response.
		if(http.getResponseCode() == 200) {
       this. totalSize=http.getContentLength();
       // The temporary name is the URL's file name plus s, which the rename after completion
       // strips again.
       this.fileName=AppList.fileNameOf(this.url)+"s";
       this.tempFile=new File(dir,fileName);
       //read record from database
               	 Map progress=store.getProgress(url);
               	 if(progress.size()>0){
               		for(Iterator i = progress.entrySet().iterator(); i.hasNext();) {
	     	 		  Map.Entry me = (Map.Entry) i.next(); 
	     	 		  partProgress.put(me.getKey(), me.getValue());}}
               	 // Saved counts are added to downloaded only when every part has a saved row; for
               	 // example, one part with 4000 saved starts at 4000.
               	 if(partProgress.size()==parts.length){//progress is persisted
               		for (int j=0;j<parts.length;j++)
               	 this.downloaded=this.downloaded+(Integer)this.partProgress.get(j+1);
               	 }
               
       // Ceiling division: 1001 bytes over 2 parts gives 501 bytes per part.
       partSize=totalSize%parts.length==0? totalSize/parts.length : totalSize/parts.length+1;	
	   }
	 http.disconnect();
    	  }catch(Exception e){
    	  }
   
}
/**
 * Walks the header fields by index until getHeaderField returns null; in HttpURLConnection, field
 * 0 is the status line, whose key is null.
 */
public static Map readHeaders(HttpURLConnection conn) {  
    Map headers = new LinkedHashMap();    
    int i = 0;  
    do {  
        String key = conn.getHeaderField(i);  
        if(key==null)  break;  
        headers.put(conn.getHeaderFieldKey(i), key);  
        i++;  
     } while(true);   
    return headers;   
}
  
public static void logHeaders(HttpURLConnection conn) {  
     for(Iterator i = readHeaders(conn).entrySet().iterator(); i.hasNext();) {  
          Map.Entry me = (Map.Entry) i.next();   
         log((me.getKey()!=null ? (String) me.getKey() + ":" : "") + (String) me.getValue());
     }    
}  
  
private static void log(String text) {  
 }  
   
/**Starts the download and returns the number of bytes downloaded.
  
     * @param listener progress listener, may be null
     * @return downloaded size*/  
   public int download(ProgressListener listener) { 
    try {  
     RandomAccessFile randOut = new RandomAccessFile(this.tempFile,StringConstants.FILE_MODE);  
    	 
     // Pre-sizing the file lets each part write at its own offset with seek.
     if(this.totalSize>0) randOut.setLength(this.totalSize);  
     randOut.close();  
     URL url=new URL(this.url);  
     
     	  // Saved progress that does not match the part count is discarded, and every part
     	  // restarts at zero.
     	  if(this.partProgress.size()!=this.parts.length){
     		  partProgress.clear();
     		  for(int i=0;i<this.parts.length;i++){
      		  partProgress.put(i+1, 0);}
     		  this.downloaded=0;}
		  
          for (int i=0;i<this.parts.length;i++)  {
        	 // A part starts only while its saved count is below partSize and the overall count is
        	 // below the total.
        	 if(((Integer)partProgress.get(i+1)<partSize)&&this.downloaded<this.totalSize){
        		
        	this.parts[i]=new  RangeDownloader(this,url,tempFile,partSize,(Integer)partProgress.get(i+1),i+1);
        	 this.parts[i].setPriority(7);
        	this.parts[i].start();}
        	  
        	 else this.parts[i]=null;
         }
       
    	//partially complete downloads are dumped to db incase app restarts or crushes
             store.delete(this.url);
             // The stored row is replaced, not appended: rows for the URL are deleted just before,
             // and none is written without a checksum.
             if(checksum!=null)
        	     store.insert(this.url, key, partProgress,position,checksum);
		// Polling loop that ends once every non-null part reports finished.
		while(true){
		
		 Thread.sleep (1000);  
		 boolean notFinished=false;
         for (int i=0;i<this.parts.length;i++)   {
             if (this.parts[i]!=null&&!this.parts[i].isFinished()){
               notFinished=true;
               // A received value of -1 marks a failed part; the replacement thread resumes from
               // the count last saved in partProgress.
               if(this.parts[i].getReceived()==-1){// a failed part is restarted
            	   this.parts[i]=new  RangeDownloader(this,url,tempFile, partSize,(Integer)partProgress.get(i+1),i+1);
            	   this.parts[i].setPriority(7);  
            	   this.parts[i].start();             	 
                }  
             }  
            }  
            // The listener gets the running byte count once a second.
            if(listener!=null) { 
            	listener.onProgress(this.downloaded);
           }  
            if (!notFinished) {
        	    break;  
             }  
        }
     // Completion needs downloaded to equal the length exactly; otherwise the temp file and the
     // database row are left as they are.
     if(downloaded==totalSize){
    	  SharedPreferences preferences;
    	 // In mode 1 the UI is told with message what 3 and the URL as obj.
    	 if(mode==1){
    		     Message message=Message.obtain();
                 message.what=3;
                 message.obj=this.url;
                 BaActivity.uiHandler.sendMessage(message);
    	} 
    	
    	 /*Set up background notification*/
    		     
    	 File file=new File(AppEnv.cacheFolder+"/"+AppList.fileNameOf(this.url));  
    	Intent intent=new Intent();
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    intent.setAction(Intent.ACTION_VIEW);
	     
         intent.setDataAndType(Uri.fromFile(file), StringConstants.MIME_TYPE);
        
        // The done notification uses position as its id, cannot be cleared, and carries a view
        // intent for the final file name.
        NetUtil2.showNotification(context,android.R.drawable.stat_sys_download_done
        ,StringConstants.DOWNLOAD_DONE_TITLE,this.position, Notification.FLAG_NO_CLEAR, intent,this.checksum,-1);
            

                   		 preferences=context.getSharedPreferences(StringConstants.PREFS_NAME, Context.MODE_PRIVATE);
                   		SharedPreferences.Editor editor = preferences.edit();
                   		 
                   		// Stores the final file name (the temp name minus its s), plus the
                   		// position and checksum, under the key.
                   		editor.putString(this.key, this.fileName.substring(0, this.fileName.length()-1));
                   		editor.putInt(this.key+StringConstants.POSITION_SUFFIX, this.position);
                   		editor.putString(this.key+StringConstants.CHECKSUM_SUFFIX, this.checksum);
                   		editor.commit();
                   		// Status 2 replaces the status 1 that openOrDownload sets when a tap
                   		// starts a download.
                   		ProgressStore.getInstance().setStatus(context, position, 2);
                   		
                   	       File file0=new File(AppEnv.cacheFolder+"/"+this.fileName.subSequence(0, this.fileName.length()-1));
                      	         
                   	    //rename files
                   	    File file1=new File(AppEnv.cacheFolder+"/"+this.fileName.subSequence(0, this.fileName.length()));
                   	    // The temp file is renamed to the final name before the view intent below
                   	    // points at it.
                   	    file1.renameTo(file0);
                 	   	Intent intentOne=new Intent();
             	       intentOne.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
             	       intentOne.setAction(Intent.ACTION_VIEW);
             	    
                   	    intentOne.setDataAndType(Uri.fromFile(file0), StringConstants.MIME_TYPE);
               	       context.startActivity(intentOne);
                   	 // delete from db if they exist
                   		store.delete(this.url);
                   		//delete from pref
                   		 preferences=AppEnv.getPreferences(context);
                   		SharedPreferences.Editor editor1 = preferences.edit();
                   		editor1.remove(this.url);
                   		editor1.commit();
    		 
         }
     
    } catch (Exception e) {   
     log(e.toString());
    }  
    // Returns the counted bytes even when an exception cut the download short.
    return this.downloaded;  
   }  
  
/*Stop the task*/
    public void stop() {
      stopped=true;
    } 	
  /**
   * Overwrites rather than adds: the value is one part's cumulative count, which equals the file
   * total when there is a single part.
   */
  protected synchronized void setDownloaded(int received) {  
        this.downloaded=received;  
       }  
  /**
   * Called after each buffer write; the database row lets a later run resume from this count.
   */
  protected synchronized void saveChunkProgress(int part,int received) {  
       this.partProgress.put(part,received);  
       // persist the part's progress
       store.saveProgress(url, part, received,this.context);
     }
     
    public boolean isStopped() {
		 return stopped;
	 }
    public int getTotalSize() {
		 return totalSize;
	 }
}
