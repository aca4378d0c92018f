/*
 * Thread that fetches one byte range with an HTTP Range request and writes it in place, reporting
 * each chunk's cumulative count to its FileDownloader. It sets finished when the stream ends or a
 * stop is seen, and sets received to -1 on any error so the owner restarts it.
 */
package com.sun.sling.download;

import com.sun.sling.constants.StringConstants;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class RangeDownloader extends Thread { 
  private URL url; 
  private File file; 
  private FileDownloader owner;
  private int partSize; 
  /**
   * Part number counted from 1; together with partSize it fixes where the range starts.
   */
  private int part=-1;
  private int received;
  private boolean finished=false;
  public  RangeDownloader (FileDownloader owner,URL url, File file, int partSize,int received, int part){ 
    this.url = url; 
    this.file = file; 
    this.partSize = partSize; 
    this.owner=owner;
    this.part=part;
    this.received=received;
  }
  public boolean isFinished(){
	  return finished;
  }
  public long getReceived(){
	  return received;
  }
  public  void run(){
	   InputStream in=null;
	   RandomAccessFile outFile=null;
	   // A part already at or past partSize does nothing and never sets finished.
	   if(received-partSize<0){
	try {
     HttpURLConnection http = (HttpURLConnection) url.openConnection();
        http.setConnectTimeout(5 * 1000);
        http.setRequestMethod(StringConstants.HTTP_METHOD);
        http.setRequestProperty(StringConstants.FIRST_HEADER, StringConstants.FIRST_HEADER_VALUE);
        http.setRequestProperty(StringConstants.SECOND_HEADER, StringConstants.SECOND_HEADER_VALUE);
        http.setRequestProperty(StringConstants.URL_HEADER, url.toString());
        http.setRequestProperty(StringConstants.THIRD_HEADER, StringConstants.THIRD_HEADER_VALUE);
        // Resumes after the saved bytes: part 2 with partSize 500 and 100 received asks for bytes
        // 600-999.
        int start=	(part-1)*partSize+received;
        int end=part*partSize-1;
		
		http.setRequestProperty(StringConstants.RANGE_HEADER, StringConstants.RANGE_UNIT+"="+start+"-"+end );
        http.setRequestProperty(StringConstants.FOURTH_HEADER, StringConstants.FOURTH_HEADER_VALUE);
        http.setRequestProperty(StringConstants.FIFTH_HEADER, StringConstants.FIFTH_HEADER_VALUE);
	   in=http.getInputStream();
       int bytesRead;
       // A 1 MiB buffer; progress is saved after every read, so a restart loses at most the
       // current read.
       byte buffer[] = new byte[1048576];
       //open file in storage location
       outFile=new RandomAccessFile(file,StringConstants.FILE_MODE);
		outFile.seek(start);
		// A stop request ends the loop early, and finished is still set afterwards.
		while ( !owner.isStopped()&&(bytesRead = in.read(buffer, 0, buffer.length)) != -1) {
            outFile.write(buffer, 0, bytesRead);
            received=received+bytesRead;
            owner.saveChunkProgress(part, received);
            owner.setDownloaded(received);
          }
		      outFile.close();
          in.close();
          finished=true;
	} catch (Exception e) {
		received=-1;
	} finally {
		try { if(outFile!=null) outFile.close(); } catch (Exception e) {}
		try { if(in!=null) in.close(); } catch (Exception e) {}
	}
	
	    }
}}
