package com.sun.sling.constants;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Network helpers: the active network's name, the proxy decision, and icon loading with an
 * in-memory cache by app index.
 */
public class NetworkUtil {
	private static final int TIMEOUT_MS = 10000;

	private static final Map bitmaps = new HashMap();

	/**
	 * Name of the connected network: the APN (extra info) of a mobile connection, else the type
	 * name (or type number); null when offline.
	 */
	public static String getNetworkName(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return null;
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return null;
		String extra = info.getExtraInfo();
		if (extra != null)
			return extra;
		// A connected network always gets a name, even one without a type name.
		return info.getTypeName() != null ? info.getTypeName() : String.valueOf(info.getType());
	}

	/**
	 * Whether downloads go through the carrier proxy. The proxy hosts are hidden text of the SDK and
	 * not recovered, so no proxy is ever used.
	 */
	public static boolean needsProxy(Context context) {
		return false;
	}

	/** Loads a bitmap from an http(s) URL or a local path; null when it can't be had. */
	public static Object loadBitmap(String path) {
		if (path == null)
			return null;
		InputStream in = null;
		HttpURLConnection conn = null;
		try {
			if (path.startsWith("http://") || path.startsWith("https://")) {
				conn = (HttpURLConnection) new URL(path).openConnection();
				conn.setConnectTimeout(TIMEOUT_MS);
				conn.setReadTimeout(TIMEOUT_MS);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
					return null;
				in = conn.getInputStream();
				return BitmapFactory.decodeStream(in);
			}
			if (new File(path).isFile())
				return BitmapFactory.decodeFile(path);
			return null;
		} catch (Exception e) {
			return null;
		} catch (OutOfMemoryError e) {
			System.gc();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
			if (conn != null)
				conn.disconnect();
		}
	}

	public static synchronized void cacheBitmap(int index, Bitmap bitmap) {
		bitmaps.put(Integer.valueOf(index), bitmap);
	}

	/** The bitmap cached for index, or null. */
	public static synchronized Bitmap getCachedBitmap(int index) {
		return (Bitmap) bitmaps.get(Integer.valueOf(index));
	}
}
