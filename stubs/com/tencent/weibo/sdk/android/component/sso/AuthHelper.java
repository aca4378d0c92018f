/* Stand-in for the Tencent Weibo Android SDK (com.tencent.weibo.sdk.android; outside code that can't be had here):
 * sign-in through the Weibo app. No Weibo app is installed here, so auth() reports
 * onWeiBoNotInstalled() to the registered listener. */
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;

public final class AuthHelper {

	private static long appKey;
	private static String appSecret;
	private static OnAuthListener listener;

	private AuthHelper() {
	}

	public static synchronized void register(Context context, long key, String secret,
			OnAuthListener authListener) {
		appKey = key;
		appSecret = secret;
		listener = authListener;
	}

	/**
	 * @return false: no sign-in through the Weibo app could start
	 */
	public static boolean auth(Context context, String extra) {
		OnAuthListener l;
		synchronized (AuthHelper.class) {
			l = listener;
		}
		if (l != null) {
			l.onWeiBoNotInstalled();
		}
		return false;
	}
}
