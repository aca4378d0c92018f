/*
 * Loads images stored back to back in one packed file on external storage and turns them into
 * bitmaps, scaled drawables or nine-patch drawables. readBitmap cuts one image out using the
 * offsets table, and getBitmap and getDrawable put soft-referenced caches keyed by resource id in
 * front of it, so entries can be reclaimed under memory pressure and are then re-read. The screen
 * density is looked up once and kept in a static field shared by both drawable builders.
 */
package com.king.cloud.constants;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class PackedBitmapLoader {
	/**
	 * Counts consecutive failed decodes across recursive readBitmap calls; set back to 0 once a
	 * decode succeeds or the limit of 3 is reached.
	 */
	private static int loadRetries = 0;

	private static Map bitmapCache = new HashMap();

	private static Map drawableCache = new HashMap();

	private static int density;

	/**
	 * Start offsets of each image in the packed file: image n spans offsets[n-1] up to offsets[n],
	 * so valid resource ids run from 1 to 16, and id 1 covers bytes 0 to 2911.
	 */
	private static final int[] offsets = { 0, 2911, 3935, 4980, 5800, 6955,
			12202, 17545, 21034, 28807, 41610, 42040, 45264, 48179, 54261,
			60483, 61410 };

	public static Bitmap getBitmap(Context context, int resourceId) {
		// An entry can remain after its referent was cleared; that case falls through to reload
		// and replace it.
		if (bitmapCache.containsKey(resourceId)) {
			SoftReference reference = (SoftReference) bitmapCache
					.get(resourceId);
			Bitmap bitmap = (Bitmap) reference.get();
			if (bitmap != null) {
				return bitmap;
			}
		}
		Bitmap bitmap = readBitmap(context, resourceId);
		if (bitmap != null) {
			SoftReference reference = new SoftReference(bitmap);
			bitmapCache.put(resourceId, reference);
		}
		return bitmap;
	}

	public static Drawable getDrawable(Context context, int resourceId) {
		if (drawableCache.containsKey(resourceId)) {
			SoftReference reference = (SoftReference) drawableCache
					.get(resourceId);
			Drawable drawable = (Drawable) reference.get();
			if (drawable != null) {
				return drawable;
			}
		}
		Bitmap bitmap = readBitmap(context, resourceId);
		if (bitmap == null)
			return null;
		Drawable drawable = createDrawable(context, bitmap);
		SoftReference reference = new SoftReference(drawable);
		drawableCache.put(resourceId, reference);
		return drawable;
	}

	public static Drawable createDrawable(Context context, Bitmap bitmap) {
		if (density == 0) {
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(metrics);
			density = metrics.densityDpi;
		}
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		// Scales against 240 dpi twice over: at 480 dpi the rate is 2 and the target density
		// becomes 960, while at 240 dpi it stays 240.
		float rate = density * 1.0f / 240;
		drawable.setTargetDensity((int) (density * rate));
		return drawable;
	}

	public static NinePatchDrawable getNinePatchDrawable(Context context,
			int resourceId) {
		try {
			NinePatchDrawable drawable;
			Bitmap bitmap = getBitmap(context, resourceId);
			byte[] chunk = bitmap.getNinePatchChunk();
			// Only bitmaps carrying a valid nine-patch chunk yield a drawable; other bitmaps, and
			// any exception such as a null bitmap, end in null.
			if (NinePatch.isNinePatchChunk(chunk)) {
				Rect padding = new Rect();
				NinePatchChunk chunk2 = NinePatchChunk.parse(chunk);
				drawable = new NinePatchDrawable(bitmap, chunk, chunk2.padding,
						null);
				drawable.getPadding(padding);
				if (density == 0) {
					DisplayMetrics metrics = new DisplayMetrics();
					WindowManager wm = (WindowManager) context
							.getSystemService(Context.WINDOW_SERVICE);
					wm.getDefaultDisplay().getMetrics(metrics);
					density = metrics.densityDpi;
				}
				float rate = 1.0f * density / 240;
				drawable.setTargetDensity((int) (density * rate));
				return drawable;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static Bitmap readBitmap(Context context, int resourceId) {
		Bitmap bitmap = null;
		RandomAccessFile raf = null;
		File file = null;
		try {

			String filePath = Environment.getExternalStorageDirectory() + "/"
					+ StringConstants.stringConstant5 + "/"
					+ StringConstants.stringConstant135
					+ StringConstants.stringConstant134;
			file = new File(filePath);
			if (file.exists()) {
				raf = new RandomAccessFile(file, "r");
				raf.seek(offsets[resourceId - 1]);
			}
			byte[] buf = new byte[offsets[resourceId] - offsets[resourceId - 1]];
			raf.read(buf, 0, buf.length);
			bitmap = BitmapFactory.decodeByteArray(buf, 0, buf.length);
			if (bitmap == null && loadRetries < 3) {
				// report the failed decode and retry a limited number of times
				LogUtil.log(StringConstants.stringConstant133, filePath);

				loadRetries += 1;
				bitmap = readBitmap(context, resourceId);
			} else {
				loadRetries = 0;
			}
		} catch (Exception ex) {
			// Any failure while reading deletes the packed file and leaves the result null.
			System.gc();
			if (file.exists()) {
				file.delete();
			}
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException ex) {
				}
			}
		}
		return bitmap;
	}

}
