/*
 * Moves avatar images to and from the server over HttpURLConnection. Upload is a static, blocking
 * call that streams the file as one multipart part and reads the stored name from the JSON reply.
 * Download runs on a new thread per call, turns a stored name into a portrait URL, decodes the
 * bytes to a bitmap and hands the result to the main thread. Each failure is logged and becomes a
 * null result rather than an exception.
 */
package com.belrevex.magic.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.belrevex.magic.core.HttpUtil;
import com.belrevex.magic.core.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Avatar upload and download against the app server's portrait store.
 * <ul>
 * <li>uploadFile: multipart/form-data POST of the file as field "file" to UPLOAD_URL; the server
 * answers {"name": storedName}.</li>
 * <li>executeDownImage: GET of an http(s) URL as given, or of PORTRAIT_URL?name=... for a stored
 * name; the bitmap is set on the view on the main thread, then the handler gets a message with
 * arg1 = 1 and obj = the bitmap (arg1 = 0, obj = null on failure).</li>
 * </ul>
 */
public class TCNetWorkManage {

	private static final String TAG = "TCNetWorkManage";

	public static final String UPLOAD_URL = "http://app-server.example/magic/s/v1/user/uploadPortrait";
	public static final String PORTRAIT_URL = "http://app-server.example/magic/s/v1/user/portrait";

	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 20 * 1000;

	private static TCNetWorkManage instance;

	/**
	 * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private TCNetWorkManage() {
	}

	/**
	 * synchronized, so two threads calling at once cannot create two instances.
	 */
	public static synchronized TCNetWorkManage getInstance() {
		if (instance == null) {
			instance = new TCNetWorkManage();
		}
		return instance;
	}

	/** Uploads the file (blocking); the server's stored name, or null on any failure. */
	public static String uploadFile(String localPath) {
		if (localPath == null) {
			return null;
		}
		File file = new File(localPath);
		// isFile is false for directories and for missing paths, so both end here with null.
		if (!file.isFile()) {
			Logger2.logError(TAG, "upload: no such file " + localPath);
			return null;
		}
		// The boundary comes from the clock: ----magic followed by the current milliseconds. The
		// header and every delimiter in the body must use this same string.
		String boundary = "----magic" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(UPLOAD_URL).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			try {
				// The body is the opening delimiter, the part headers, a blank line, the raw file
				// bytes, then the closing delimiter with a trailing --.
				out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
				out.write(("Content-Disposition: form-data; name=\"file\"; filename=\""
						+ file.getName() + "\"\r\n").getBytes("UTF-8"));
				out.write(("Content-Type: " + contentTypeOf(file.getName()) + "\r\n\r\n")
						.getBytes("UTF-8"));
				FileInputStream in = new FileInputStream(file);
				try {
					byte[] buffer = new byte[4096];
					int n;
					// Copies in 4096-byte chunks, so the whole file is never held in memory.
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
				out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
				out.flush();
			} finally {
				// The output stream is closed before getResponseCode, which then waits for the
				// server's status.
				out.close();
			}

			int status = conn.getResponseCode();
			// Any status but 200, including redirects and other 2xx codes, counts as failure.
			if (status != HttpURLConnection.HTTP_OK) {
				Logger2.logError(TAG, "upload: HTTP " + status);
				return null;
			}
			String body = new String(HttpUtil.readBytes(conn.getInputStream()), "UTF-8");
			// optString with a null fallback gives null when the key is missing, and an empty name
			// is also turned into null, so callers need test only for null.
			String name = new JSONObject(body).optString("name", null);
			return (name == null || name.length() == 0) ? null : name;
		} catch (IOException e) {
			Logger2.logError(TAG, "upload failed: " + e);
			return null;
		} catch (JSONException e) {
			Logger2.logError(TAG, "upload: bad answer: " + e);
			return null;
		} finally {
			// Disconnect runs on every path, on success and on failure.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Loads the image on a background thread and shows it in target (when not null); then tells
	 * done (when not null).
	 */
	public void executeDownImage(final String urlOrName, final ImageView target, final Handler done) {
		// A fresh thread for each call, so concurrent calls download in parallel and their
		// callbacks may arrive in any order.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(urlOrName);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// A null bitmap leaves the view unchanged, but the handler is still told
						// of the failure.
						if (bitmap != null && target != null) {
							target.setImageBitmap(bitmap);
						}
						if (done != null) {
							Message msg = done.obtainMessage();
							msg.arg1 = bitmap != null ? 1 : 0;
							msg.obj = bitmap;
							done.sendMessage(msg);
						}
					}
				});
			}
		}, TAG).start();
	}

	static String imageUrlOf(String urlOrName) throws IOException {
		if (urlOrName.startsWith("http://") || urlOrName.startsWith("https://")) {
			return urlOrName;
		}
		return PORTRAIT_URL + "?name=" + URLEncoder.encode(urlOrName, "UTF-8");
	}

	private static Bitmap download(String urlOrName) {
		// Null or empty input never opens a connection, and the callback gets arg1 0.
		if (urlOrName == null || urlOrName.length() == 0) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(imageUrlOf(urlOrName)).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				Logger2.logError(TAG, "download: HTTP " + status + " for " + urlOrName);
				return null;
			}
			byte[] bytes = HttpUtil.readBytes(conn.getInputStream());
			// decodeByteArray returns null for bytes that are not an image, which is also reported
			// as failure.
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (IOException e) {
			Logger2.logError(TAG, "download failed for " + urlOrName + ": " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String contentTypeOf(String fileName) {
		// Matches on the lower-cased suffix, so Me.JPG gives image/jpeg; any other suffix is sent
		// as application/octet-stream.
		String lower = fileName.toLowerCase();
		if (lower.endsWith(".png")) {
			return "image/png";
		} else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
			return "image/jpeg";
		}
		return "application/octet-stream";
	}
}
