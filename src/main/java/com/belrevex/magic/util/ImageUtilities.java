package com.belrevex.magic.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Decodes image files into drawables and keeps them in a soft cache keyed by path.
 */
public class ImageUtilities {

	private static final Map<String, SoftReference<Drawable>> cache =
			new HashMap<String, SoftReference<Drawable>>();

	/**
	 * The image at filePath as a drawable, from the cache when possible; null when the file is
	 * missing or not an image. options may be null.
	 */
	public static Drawable getCachedCover(String filePath, BitmapFactory.Options options) {
		if (filePath == null) {
			return null;
		}
		synchronized (cache) {
			SoftReference<Drawable> ref = cache.get(filePath);
			Drawable cached = ref == null ? null : ref.get();
			if (cached != null) {
				return cached;
			}
		}
		if (!new File(filePath).isFile()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		if (bitmap == null) {
			return null;
		}
		Drawable drawable = new BitmapDrawable(Resources.getSystem(), bitmap);
		synchronized (cache) {
			cache.put(filePath, new SoftReference<Drawable>(drawable));
		}
		return drawable;
	}
}
