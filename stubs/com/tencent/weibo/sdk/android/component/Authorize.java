/* Stand-in for the Tencent Weibo Android SDK (com.tencent.weibo.sdk.android; outside code that can't be had here):
 * the web authorization screen. A plain sign-in stand-in that lets the app's code run: there is no
 * Weibo server here, so it authorizes at once. It stores a token and an openid made from random
 * UUIDs (kept per install, so the same install signs in as the same user) with the SDK's key/value
 * store (Util.saveSharePersistent: ACCESS_TOKEN, EXPIRES_IN, OPEN_ID, CLIENT_ID, AUTHORIZETIME)
 * and finishes with RESULT_OK. */
package com.tencent.weibo.sdk.android.component;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.weibo.sdk.android.api.util.Util;

import java.util.UUID;

public class Authorize extends Activity {

	/** Lifetime given to a token, in seconds (90 days). */
	private static final long EXPIRES_IN = 90L * 24 * 60 * 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String token = Util.getSharePersistent(this, "STANDIN_TOKEN");
		String openId = Util.getSharePersistent(this, "STANDIN_OPEN_ID");
		if (token.length() == 0 || openId.length() == 0) {
			token = newId();
			openId = newId();
			Util.saveSharePersistent(this, "STANDIN_TOKEN", token);
			Util.saveSharePersistent(this, "STANDIN_OPEN_ID", openId);
		}
		Util.saveSharePersistent(this, "ACCESS_TOKEN", token);
		Util.saveSharePersistent(this, "EXPIRES_IN", String.valueOf(EXPIRES_IN));
		Util.saveSharePersistent(this, "OPEN_ID", openId);
		Util.saveSharePersistent(this, "CLIENT_ID", Util.getConfig().getProperty("APP_KEY"));
		Util.saveSharePersistent(this, "AUTHORIZETIME",
				String.valueOf(System.currentTimeMillis() / 1000L));
		setResult(RESULT_OK);
		finish();
	}

	private static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
