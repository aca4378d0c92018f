package com.king.cloud.constants;

import android.content.Context;
import android.os.Environment;

import com.king.cloud.gallery.BitmapCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Static helpers of the SDK: sizes, the per-record file folder on external storage, and a plain
 * file download.
 */
public class AppUtils {
	private static final int TIMEOUT_MS = 15000;

	/** dp to pixels at the screen's density, rounded. */
	public static int dpToPx(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	public static int getDensityDpi(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	/**
	 * The record's folder on external storage: external/stringConstant5/minVersion. This is the path
	 * GameListAdapter checks for a record's icon.
	 */
	private static File recordDir(int minVersion) {
		return new File(Environment.getExternalStorageDirectory() + "/" + StringConstants.stringConstant5 + "/" + minVersion);
	}

	/** The file name in the record's folder, which is created when missing, for a download target. */
	public static File getCacheFile(Context context, String name, int minVersion) {
		File dir = recordDir(minVersion);
		if (!dir.exists())
			dir.mkdirs();
		return new File(dir, name);
	}

	/** The record's file named key (for instance an ad image); the file may not exist. */
	public static File getFile(Context context, String key, int minVersion) {
		return new File(recordDir(minVersion), key);
	}

	/**
	 * Resolves a cached file by path: with decode false, the File when it exists; with decode true,
	 * its Bitmap through BitmapCache. Null when nothing is cached (or it does not decode).
	 */
	public static Object lookupCache(Context context, String path, boolean decode) {
		if (path == null)
			return null;
		File file = new File(path);
		if (!file.isFile())
			return null;
		if (decode)
			return BitmapCache.getBitmap(context, path);
		return file;
	}

	/**
	 * GETs url and writes the body to path (its folder is created); the file is written under a
	 * temporary name and renamed when complete, so a failed download leaves no partial file.
	 */
	public static void downloadFile(String url, String path) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		InputStream in = null;
		OutputStream out = null;
		File target = new File(path);
		File temp = new File(path + ".part");
		try {
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300)
				throw new IOException("HTTP " + code);
			File dir = target.getAbsoluteFile().getParentFile();
			if (dir != null && !dir.exists())
				dir.mkdirs();
			in = conn.getInputStream();
			out = new FileOutputStream(temp);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			out.close();
			out = null;
			if (target.exists())
				target.delete();
			if (!temp.renameTo(target))
				throw new IOException("rename failed: " + target);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			if (temp.exists())
				temp.delete();
			conn.disconnect();
		}
	}
}
