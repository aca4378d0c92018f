/*
 * Static helpers for an Android client: network-type checks through ConnectivityManager,
 * external-storage mount and free-space queries, bitmap scaling and rounded-corner masking, short
 * MD5-based keys, stream reading and recursive file deletion. The class holds no mutable state,
 * and its methods need no call order. Its only shared data are the constants, some of which are
 * computed once from the external storage directory when the class loads. The network methods need
 * a Context only to reach the connectivity system service.
 */
package com.belrevex.magic.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DoanloadUtils {
	
	public static final int IMAGE_COMPRESS_WIDTH = 480;
	public static final int IMAGE_COMPRESS_HEIGHT = 800;
	public static final int POST_PICTURE_MAX_COMPRESS_SIZE = 28800;
	public static final String CACHE_IMG_DIR_PATH = "/imgfiles/";
	/**
	 * Resolved once at class load, so a later change of the storage root is not seen;
	 * getDirCachePath appends CACHE_IMG_DIR_PATH to this value.
	 */
	public static final String SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Same storage root as SDCARD plus one fixed subfolder; getAppFilesDirBySDCard returns this
	 * value unchanged.
	 */
	public static final String SAVE_FILE_PATH_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "belrevexCom";
	public static  final String CODE_ERROR_RIGHT = "0";
	public static  final String UserPath = "belrevex_download/txt/TCSNSUser.out";
	public static final String typeFace = "fonts/LTHGBK.TTF";
	public static final int ERROR = -101;
	public static  final String NET_CMWAP = "cmwap";         //CMWAP网络
	public static final String NET_UNIWAP = "uniwap";        //联通wap网络
	public static final String NET_WAP_3G = "3gwap";         //3gwap网络
	/**
	 * Sentinel that getNetMode returns when there is no available active network, so callers can
	 * compare against it instead of a type name.
	 */
	public static final String NET_WORK_INVAILABLE = "netInvailable";      //无网络可用


	
	/**
	 * 判断字符串是否为数字
	 * @param str
	 * @return
	 */
	public static boolean isNumeric(String str){
	    // matches() requires the whole string to be digits, and "*" allows zero of them: "123" is
	    // true, "12a", "-1" and "1.5" are false, and an empty string is true.
	    Pattern pattern = Pattern.compile("[0-9]*");
	    Matcher isNum = pattern.matcher(str);
	    return isNum.matches();
	}
	
	/**
	 * 图片压缩
	 * @param source 原图
	 * @param newWidth 新图的宽
	 * @param newHeight 新图的高
	 * @return
	 */
	public static Bitmap imageCompression(Bitmap source, int newWidth, int newHeight){
		Bitmap bitmap = null;
		if(source != null){
			int width = source.getWidth();
			int height = source.getHeight();
			Matrix matrix = new Matrix();
			// Each axis is scaled on its own, so the aspect ratio is not kept: 960x1600 to 480x800
			// gives 0.5 and 0.5, but 1000x1000 to 480x800 gives 0.48 and 0.8.
			float scaleWidth = ((float)newWidth)/width;
			float scaleHeight = ((float)newHeight)/height;
			matrix.postScale(scaleWidth, scaleHeight);
			// Filtering is on, so pixels are smoothed while scaling; a null source skips all of
			// this and null is returned.
			bitmap = Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
		}
		return bitmap;
	}
	
	
	public static boolean isSDcardExist(){
		  return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		}
	
	
	
	/**
	 * Returns the type name for Wi-Fi, the network's extra info for mobile data (compared by
	 * callers against the NET_ constants), or NET_WORK_INVAILABLE when nothing is available.
	 */
	public static String getNetMode(Context context) {
			String mode = "";
			try {
				ConnectivityManager connect = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo infor = connect.getActiveNetworkInfo();
				if (infor != null && infor.isAvailable()) {
					if (infor.getType() == ConnectivityManager.TYPE_WIFI) {
						mode = infor.getTypeName();
					} else if (infor.getType() == ConnectivityManager.TYPE_MOBILE) {
						mode = infor.getExtraInfo();
					}
				} else {
					mode = NET_WORK_INVAILABLE;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// An empty result, from an exception or from a network type that is neither Wi-Fi
				// nor mobile, is reported as "3G". One specific extra-info value is reported as
				// "3G" as well.
				if("epc.tmobile.com".equals(mode) || "".equals(mode)){
					mode = "3G";
				}
			}
			return mode;
		}
	
	
	
	/**
     * 获得圆角图片
     * @param bitmap
     * @return Bitmap
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
    	try {
    		// 创建新的图片
    		Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    		Canvas canvas = new Canvas(newBitmap);
    		Paint paint = new Paint();
    		paint.setAntiAlias(true);

    		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    		RectF rectF = new RectF(rect);
    		float roundPx = 20;
    		// Clears the canvas to fully transparent before the mask is drawn.
    		canvas.drawARGB(0, 0, 0, 0);
    		// The rounded rectangle acts as a mask. The 20-pixel radius is fixed whatever the
    		// bitmap size.
    		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);  // 添加圆角
    		// SRC_IN keeps source pixels only where the mask is already opaque, so the corners
    		// outside the rounded rectangle stay transparent.
    		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    		canvas.drawBitmap(bitmap, rect, rect, paint);
    		return newBitmap;
    	} catch (Exception e) {
    		e.printStackTrace();
    	}catch (Error e) {
    		e.printStackTrace();
    	}
		
		return null;
	}
    
	//md5摘要，取中间16位并转为大写
	public static String getMD5Str(String str) {
		MessageDigest messageDigest = null;

		try {
			messageDigest = MessageDigest.getInstance("MD5");

			messageDigest.reset();

			// Hashes the UTF-8 bytes, so the key does not depend on the platform's default
			// charset; a missing algorithm or charset yields null.
			messageDigest.update(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			return null;
		} catch (UnsupportedEncodingException e) {
			return null;
		}

		byte[] byteArray = messageDigest.digest();

		StringBuffer md5StrBuff = new StringBuffer();

		for (int i = 0; i < byteArray.length; i++) {
			// Pads single-digit bytes with a leading zero, e.g. 0x0A becomes "0a", so every byte
			// gives exactly two characters and the full string has 32.
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
				md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
			else
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
		}

		// Characters 8 to 23 are the middle 16 hex digits, i.e. digest bytes 4 to 11, then
		// upper-cased.
		return md5StrBuff.substring(8, 24).toString().toUpperCase();
	}
	
	/**
	 * The context argument is not read; the fixed path constant is returned as is.
	 */
	public static String getAppFilesDirBySDCard(Context context) {
		return SAVE_FILE_PATH_DIRECTORY;
	}
	
	
	//获取sd卡可用空间
	public static double getAvailableExternalMemory() {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				
				File path = Environment.getExternalStorageDirectory();
				StatFs stat = new StatFs(path.getPath());
				long blockSize = stat.getBlockSize();
				long availableBlocks = stat.getAvailableBlocks();
				// Bytes are divided by 1048576 in long arithmetic, so the megabytes are rounded
				// down before widening to double: 4096-byte blocks times 300000 free blocks is
				// 1228800000 bytes, which gives 1171.0.
				return (availableBlocks * blockSize)/(1024*1024);
			}
			// An unmounted card is reported as zero free space.
			return 0;
	}

	public static void showNetWorkToast(Context context){
		Toast.makeText(context, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ucce3\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", android.widget.Toast.LENGTH_SHORT).show();
	}

	public static String getDirCachePath(){
		return SDCARD + CACHE_IMG_DIR_PATH;
	}
	//判断是否挂载SDCard
	public static boolean checkSDCard(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	public static String getFileName(String url){
		String name = url.substring(url.lastIndexOf("/")+1, url.length());
		return name;
	}
	
	/**
	 * True only for an active, available mobile network whose extra info, lower-cased, equals
	 * "cmwap"; Wi-Fi and no network give false.
	 */
	public static boolean isCMWAP(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conn.getActiveNetworkInfo();
		if (networkInfo == null || networkInfo.isAvailable() == false)
			return false;
		if (networkInfo.getTypeName().equals("WIFI"))
			return false;
		if (networkInfo.getTypeName() != null
				&& networkInfo.getTypeName().equals("MOBILE")
				&& networkInfo.getExtraInfo() != null
				&& networkInfo.getExtraInfo().toLowerCase().equals("cmwap")) {
			return true;
		}
		return false;
	}
	public static boolean hasNetwork(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conn.getActiveNetworkInfo();
		if (networkInfo == null || networkInfo.isAvailable() == false) {
			return false;
		}else {
			return true;
		}
	}
	
	/**
	 * Reads until end of stream in 1024-byte chunks and returns all bytes. A null stream, or an
	 * IOException at any point, gives null, so partial data is dropped. The stream is left open
	 * for the caller to close.
	 */
	public static byte[] readStream(InputStream is) {
		byte[] bytes = null;
		if(is != null){
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int read = 0;
			try {
				while ((read = is.read(buffer, 0, buffer.length)) > 0) {
					baos.write(buffer, 0, read);
				}
				bytes = baos.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bytes;
	}
	
	/** 返回采样率为2的图片解码参数 */
	public static BitmapFactory.Options getCompressOpt() {
		BitmapFactory.Options options = null;
		try {
			options = new BitmapFactory.Options();
			// A sample size of 2 halves each dimension, so a 960x1600 image decodes as 480x800, a
			// quarter of the pixels.
			options.inSampleSize = 2;
		} catch (Exception e) {
			e.printStackTrace();
			options = null;
		}
		return options;
	}
	/**
	 * Deletes the files under a path, descending into subdirectories, but removes no directory
	 * itself. Returns false when the path does not exist. Returns true as soon as deleting a file
	 * leaves the top directory's listing empty, otherwise false. Results of the recursive calls
	 * are not used.
	 */
	public static boolean delAllFile(String path) {    
	    boolean bea = false;    
	    File file = new File(path);    
	    if (!file.exists()) 
	    {    
	      return bea;    
	    }    
	    String[] tempList = file.list();  
	    
	    for (int i = 0; i < tempList.length; i++) 
	    {    
	      File temp;
	      // Avoids a doubled separator when the caller's path already ends with one.
	      if (path.endsWith(File.separator)) 
	      {    
	        temp = new File(path + tempList[i]);    
	      } 
	      else 
	      {    
	        temp = new File(path + File.separator + tempList[i]);    
	      }    
	      if (temp.isFile()) 
	      {
	        temp.delete();    
	        // The directory is listed again after each deletion to see whether it has just become
	        // empty.
	        String[] remaining = file.list();
	        if(remaining != null){
	        	if(remaining.length < 1){
	        		return true;
	        	}
	        }
	      }    
	      // Only entries that are still directories recurse; a file deleted just above no longer
	      // tests as a directory.
	      if (temp.isDirectory()) 
	      {    
	        delAllFile(temp.getPath());
	      }    
	    }    
	    return bea;    
	 }

}
