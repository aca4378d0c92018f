/*
 * Loads bitmaps from a local path, or fetches them from a URL and writes a PNG copy under the
 * external storage cache directory. downloadBitmap opens the URL, decodes the stream at full size,
 * closes it, and then calls saveBitmap with the name plus the PNG suffix. Save failures do not
 * stop the decoded bitmap from being returned.
 */
package com.sun.sling.constants;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/*
 * Downlod images 
 */
public class ImageFiles {

	/*
	 * For loading images
	 */
	public static Bitmap loadBitmapFile(String url) {
		Bitmap loadedImageBitmap = null;
		try {
			// Any exception is swallowed, so a missing or undecodable file yields null.
			if (new File(url).exists()) {
				loadedImageBitmap = BitmapFactory.decodeFile(url);
			}
		} catch (Exception e) {
		}

		return loadedImageBitmap;
	}
	
	public static Bitmap downloadBitmap(String url,String bitmapName) {
		Bitmap bitmapDownloaded = null;
		
		InputStream in = null;
		try {
			in = (InputStream) new URL(url).getContent();
		}  catch (Exception e) {
			e.printStackTrace();
			// Any failure while opening the URL ends the call with null before decoding starts.
			return null;
		}
	
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		// A sample size of 1 with bounds-only off decodes every pixel, without downsampling.
		options.inSampleSize = 1;
		try {
			bitmapDownloaded = BitmapFactory.decodeStream(in, null, options);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		try {
			// Save errors are only printed; the caller still gets the bitmap.
			saveBitmap(bitmapName + StringConstants.PNG , bitmapDownloaded);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return bitmapDownloaded; 
		
	}
	
	public static void saveBitmap(String bitmapName, Bitmap bitmapToSave) throws IOException {

		File exists = new File(Environment.getExternalStorageDirectory(), StringConstants.CACHE_DIR);
		// mkdirs returns false when the folder already exists, and the result is not checked.
		exists.mkdirs();
		// The path is plain string concatenation, so any separator between folder and name must
		// already be in CACHE_DIR.
		File newFile = new File(Environment.getExternalStorageDirectory(), StringConstants.CACHE_DIR + bitmapName);
		if (!newFile.exists()) {
			newFile.createNewFile();
		}

		FileOutputStream posterOutputStream = null;
		try {
			posterOutputStream = new FileOutputStream(newFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		}

		// PNG is lossless, so the quality value of 0 is ignored.
		bitmapToSave.compress(Bitmap.CompressFormat.PNG, 0, posterOutputStream);

		try {
			// Flush and close failures are printed and not rethrown, so the caller sees success.
			posterOutputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			posterOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
}
