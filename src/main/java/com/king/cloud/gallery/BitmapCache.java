package com.king.cloud.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Cache of bitmaps and drawables held by soft references
 */
public class BitmapCache {
	
	private static int screenDensity = 0;
	
	/**
	 * Values are SoftReferences the garbage collector may clear; a cleared entry is decoded again
	 * and replaced.
	 */
	private static Map bitmapCache = new HashMap();
	private static Map drawableCache = new HashMap();

	public static Bitmap getBitmap(Context context, String filename) {
		Bitmap bitmap;
		if (bitmapCache.containsKey(filename)) {
			bitmap = (Bitmap)((SoftReference)bitmapCache.get(filename)).get();
			if(bitmap != null) {
				return bitmap;
			}
		} 
		bitmap = decodeFile(context, filename);
		// Failed decodes are not cached, so every call retries the file.
		if (bitmap != null) {
			bitmapCache.put(filename, new SoftReference(bitmap));
		}
		return bitmap;
	}
	
	/**
	 * Converts a Bitmap to a drawable with proper density
	 * @param context Context to get density from
	 * @param bitmap Bitmap to convert
	 * @return Drawable of converted Bitmap
	 */
	public static Drawable toDrawable(Context context, Bitmap bitmap) {
		// Screen density is read once and kept for all later calls.
		if (0==screenDensity) {
			DisplayMetrics dm = new DisplayMetrics();
			((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
			screenDensity = dm.densityDpi;
		}
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		// The target density is density squared over 240, truncated: 240 dpi stays 240, 320
		// becomes 426 and 160 becomes 106.
		float percent = 1f * screenDensity / 240;
		drawable.setTargetDensity((int)(screenDensity * percent));
		return drawable;
	}
	
	/**
	 * Decodes a bitmap from file when external storage is mounted.
	 * On running out of memory a garbage collection is requested.
	 * @param filename Path of the file to decode
	 * @return Decoded bitmap, or null if it could not be read
	 */
	public static Bitmap decodeFile(Context context, String filename) {
		Bitmap retValue = null;
		// Returns null when external storage is not mounted, the file is missing, reading fails or
		// memory runs out; an opened stream is closed in every case.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File f = new File(filename);
			if (f.exists()) {
				FileInputStream in = null;
				try {
					in = new FileInputStream(filename);
					retValue = BitmapFactory.decodeStream(in);
				} catch (OutOfMemoryError e) {
					System.gc();
				} catch (IOException e) {
				} finally {
					try {
						if (null != in) 
							in.close();
					} catch (IOException e2) {
					}
				}
			}
		}
		return retValue;
	}

	public static Drawable getDrawable(Context context, String filename) {
		Drawable drawable;
		if (drawableCache.containsKey(filename)) {
			drawable = (Drawable)((SoftReference)drawableCache.get(filename)).get();
			if(drawable != null) {
				return drawable;
			}
		} 
		Bitmap bitmap = decodeFile(context, filename);
		// A failed decode returns null and leaves the cache unchanged.
		if (bitmap == null){
			return null;
		}
		drawable = toDrawable(context, bitmap);
		drawableCache.put(filename, new SoftReference(drawable));
		return drawable;
	}

}
