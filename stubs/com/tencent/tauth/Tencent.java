/* Stand-in for the QQ open SDK (com.tencent.tauth; outside code that can't be had here).
 * A plain sign-in stand-in that lets the app's code run: there is no QQ app and no QQ server
 * here, so login() answers at once with an access token and an openid made from random UUIDs.
 * They are kept in this install's SharedPreferences, so the same install signs in as the same
 * QQ user every time. shareToQQ() reports completion. One instance is kept per app id, so the
 * session (set by login or setAccessToken/setOpenId, cleared by logout) outlives createInstance
 * calls, as the callers' isSessionValid checks expect. The last share's parameters are kept in
 * lastShareParams, so a run can see which picture was shared. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Tencent {

	private static final String PREFS = "tencent_qq_standin";
	private static final String KEY_TOKEN = "access_token";
	private static final String KEY_OPENID = "openid";
	/** Lifetime handed out with a login, in seconds (90 days). */
	private static final long LOGIN_EXPIRES_IN = 90L * 24 * 60 * 60;

	private static final Map<String, Tencent> INSTANCES = new HashMap<String, Tencent>();

	/** The parameters of the last shareToQQ call (title, imageUrl, targetUrl, ...); null until one. */
	public static volatile Bundle lastShareParams;

	private final Context context;

	private String accessToken;
	private String openId;
	/** Wall-clock millis at which the access token runs out; 0 means no session. */
	private long expiresAt;

	private Tencent(String appId, Context context) {
		this.context = context.getApplicationContext() != null ? context
				.getApplicationContext() : context;
	}

	public static synchronized Tencent createInstance(String appId, Context context) {
		Tencent t = INSTANCES.get(appId);
		if (t == null) {
			t = new Tencent(appId, context);
			INSTANCES.put(appId, t);
		}
		return t;
	}

	public synchronized boolean isSessionValid() {
		return accessToken != null && openId != null
				&& System.currentTimeMillis() < expiresAt;
	}

	/**
	 * Signs in this install's QQ user and hands the listener a JSONObject with access_token,
	 * openid and expires_in (seconds, as a string).
	 */
	public int login(Activity activity, String scope, IUiListener listener) {
		SharedPreferences sp = context.getSharedPreferences(PREFS,
				Context.MODE_PRIVATE);
		String token = sp.getString(KEY_TOKEN, null);
		String id = sp.getString(KEY_OPENID, null);
		if (token == null || id == null) {
			token = newId();
			id = newId();
			sp.edit().putString(KEY_TOKEN, token).putString(KEY_OPENID, id)
					.commit();
		}
		String expiresIn = String.valueOf(LOGIN_EXPIRES_IN);
		setAccessToken(token, expiresIn);
		setOpenId(id);
		if (listener == null) {
			return 0;
		}
		JSONObject response = new JSONObject();
		try {
			response.put("access_token", token);
			response.put("openid", id);
			response.put("expires_in", expiresIn);
		} catch (JSONException e) {
			listener.onError(new UiError(-1, "login failed", e.getMessage()));
			return -1;
		}
		listener.onComplete(response);
		return 0;
	}

	/**
	 * The login above answers at once, so no activity result is pending here.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * @param expiresIn lifetime in seconds, as the login answers carry it
	 */
	public synchronized void setAccessToken(String token, String expiresIn) {
		long seconds = 0;
		if (expiresIn != null) {
			try {
				seconds = Long.parseLong(expiresIn.trim());
			} catch (NumberFormatException e) {
				seconds = 0;
			}
		}
		this.accessToken = token;
		this.expiresAt = System.currentTimeMillis() + seconds * 1000L;
	}

	public synchronized void setOpenId(String openId) {
		this.openId = openId;
	}

	public synchronized void logout(Context context) {
		accessToken = null;
		openId = null;
		expiresAt = 0;
	}

	/**
	 * No QQ app can take the share here; the request is accepted and reported as complete.
	 */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		lastShareParams = params;
		if (listener == null) {
			return;
		}
		JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
		} catch (JSONException e) {
			// put with a literal key and int value does not fail
		}
		listener.onComplete(response);
	}

	private static String newId() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}
}
