package com.belrevex.magic.core;

import com.belrevex.magic.core.exception.MCParamsException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Synchronous form POST used by the mediators (always off the UI thread).
 * <ul>
 * <li>Body: application/x-www-form-urlencoded, UTF-8; each value via String.valueOf, null as "".</li>
 * <li>Timeouts: connect 10 s, read 20 s. The URL is used exactly as given.</li>
 * <li>HTTP 200: the body is returned as is.</li>
 * <li>Other status: the body is {"code": int, "message": String}, thrown as MCParamsException.</li>
 * <li>No network (IOException): MCParamsException with code -1.</li>
 * </ul>
 */
public class HttpUtil {

	private static final String TAG = "HttpUtil";
	private static final String CHARSET = "UTF-8";

	public static final int CONNECT_TIMEOUT = 10 * 1000;
	public static final int READ_TIMEOUT = 20 * 1000;
	public static final int CODE_NETWORK = -1;
	public static final String MESSAGE_NETWORK = "网络连接失败";

	public static String postWithParams(String url, String[] names, Object[] values)
			throws MCParamsException {
		String body = buildForm(names, values);
		Logger2.logInfo(TAG, "POST " + url);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			byte[] data = body.getBytes(CHARSET);
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(data);
				out.flush();
			} finally {
				out.close();
			}

			int status = conn.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK) {
				return readAll(conn.getInputStream());
			}
			String errorBody = readAll(conn.getErrorStream());
			Logger2.logError(TAG, "HTTP " + status + " " + url + ": " + errorBody);
			throw toServerError(status, errorBody);
		} catch (IOException e) {
			Logger2.logError(TAG, "network failure " + url + ": " + e);
			throw new MCParamsException(CODE_NETWORK, MESSAGE_NETWORK, e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static String decodeUrl(String s) {
		if (s == null) {
			return null;
		}
		try {
			return URLDecoder.decode(s, CHARSET);
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	static String buildForm(String[] names, Object[] values) {
		StringBuilder sb = new StringBuilder();
		if (names == null) {
			return "";
		}
		try {
			for (int i = 0; i < names.length; i++) {
				Object value = (values != null && i < values.length) ? values[i] : null;
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(names[i], CHARSET));
				sb.append('=');
				sb.append(URLEncoder.encode(value == null ? "" : String.valueOf(value), CHARSET));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	private static MCParamsException toServerError(int status, String errorBody) {
		if (errorBody != null && errorBody.length() > 0) {
			try {
				JSONObject json = new JSONObject(errorBody);
				int code = json.optInt("code", status);
				String message = json.optString("message", null);
				if (message == null || message.length() == 0) {
					message = "服务器错误（" + status + "）";
				}
				return new MCParamsException(code, message);
			} catch (JSONException e) {
				// Not the JSON error body: fall through to the generic message.
			}
		}
		return new MCParamsException(status, "服务器错误（" + status + "）");
	}

	private static String readAll(InputStream in) throws IOException {
		return in == null ? "" : new String(readBytes(in), CHARSET);
	}

	/** Reads a stream to its end and closes it. */
	public static byte[] readBytes(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bos.write(buffer, 0, n);
			}
			return bos.toByteArray();
		} finally {
			in.close();
		}
	}
}
