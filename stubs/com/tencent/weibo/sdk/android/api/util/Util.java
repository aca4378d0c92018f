/* Stand-in for the Tencent Weibo Android SDK (com.tencent.weibo.sdk.android; outside code that can't be had here):
 * the SDK's small key/value store for the Weibo token (kept in this app's SharedPreferences) and
 * its app configuration. */
package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class Util {

	private static final String PREFS = "tencent_weibo_sdk";
	/** Optional class-path file that can supply APP_KEY and APP_KEY_SEC. */
	private static final String CONFIG_RESOURCE = "/config.properties";

	private static Properties config;

	private Util() {
	}

	/**
	 * Returns the stored value, or the literal "" when the key is absent or empty (callers
	 * compare the answer with "").
	 */
	public static String getSharePersistent(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String value = sp.getString(key, "");
		if (value == null || value.length() == 0) {
			return "";
		}
		return value;
	}

	public static void saveSharePersistent(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		sp.edit().putString(key, value).commit();
	}

	/**
	 * The app's Weibo configuration: APP_KEY (numeric) and APP_KEY_SEC. Read once from
	 * config.properties on the class path when present; otherwise APP_KEY is "0" (no key
	 * configured) and APP_KEY_SEC is empty.
	 */
	public static synchronized Properties getConfig() {
		if (config == null) {
			Properties p = new Properties();
			p.setProperty("APP_KEY", "0");
			p.setProperty("APP_KEY_SEC", "");
			InputStream in = Util.class.getResourceAsStream(CONFIG_RESOURCE);
			if (in != null) {
				try {
					p.load(in);
				} catch (IOException e) {
					// keep the defaults
				} finally {
					try {
						in.close();
					} catch (IOException e) {
						// nothing to do
					}
				}
			}
			config = p;
		}
		return config;
	}
}
