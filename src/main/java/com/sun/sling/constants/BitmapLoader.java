/*
 * Turns image files on external storage into drawables and caches them by path. loadDrawable is
 * the entry point: it returns a cached drawable while its SoftReference still holds one; otherwise
 * it decodes the file, wraps the bitmap with a density-scaled target, and caches the result. The
 * screen density is read from the display on the first conversion and then reused.
 */
package com.sun.sling.constants;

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

public class BitmapLoader {

	/**
	 * Zero means the density has not been read yet.
	 */
	private static int screenDensity;

	private static Map bitmapCache = new HashMap();

	private static Map drawableCache = new HashMap();

	public static Bitmap loadBitmap(final Context con, final String fn) {

		Bitmap loadedImageBitmap = null;

		// Returns null when storage is not mounted, when the file is missing, or when decoding
		// fails.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {

			FileInputStream inputStream = null;
			try {
				if (!new File(fn).exists()) {
					return loadedImageBitmap;
				}
				inputStream = new FileInputStream(fn);
				loadedImageBitmap = BitmapFactory.decodeStream(inputStream);
			} catch (final IOException exception) {

			} catch (final OutOfMemoryError er) {

				// An OutOfMemoryError is absorbed: a collection is requested and null is returned.
				System.gc();

			} finally {
				if (inputStream != null) {
					try {

						inputStream.close();
					} catch (IOException e) {

					}
				}
			}
		}

		return loadedImageBitmap;
	}

	public static Drawable toDrawable(final Context context, final Bitmap bitmap) {
		if (screenDensity == 0) {
			DisplayMetrics metrics = new DisplayMetrics();
			((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay().getMetrics(metrics);
			screenDensity = metrics.densityDpi;
		}
		BitmapDrawable bmpd = new BitmapDrawable(bitmap);
		// The target density is d*d/240, since DENSITY_HIGH is 240. So 240 stays 240, 480 gives
		// 960, and 160 gives 106.67, truncated to 106.
		bmpd.setTargetDensity((int) (screenDensity * (screenDensity * 1.f / DisplayMetrics.DENSITY_HIGH)));
		return bmpd;
	}

	public static Drawable loadDrawable(final Context ctx, final String fn) {

		Drawable res = null;

		// If the soft referent has been cleared, control falls through to a reload, and the new
		// entry overwrites the stale one.
		if (drawableCache.containsKey(fn)) {
			SoftReference sr = (SoftReference) drawableCache.get(fn);

			if (sr != null) {
				res = (Drawable) sr.get();
				if (res != null) {
					return res;
				}
			}
		}

		Bitmap result = loadBitmap(ctx, fn);

		// Failed loads are not cached, so each later call tries the file again.
		if (result == null) {
			res = null;
		} else {

			res = toDrawable(ctx, result);
			drawableCache.put(fn, new SoftReference(res));

		}

		return res;
	}

}
