package com.belrevex.magic.view.welcome;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrevex.happyrun.R;
import com.belrevex.magic.core.Logger2;
import com.belrevex.magic.core.ProgressDialogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class QQLoginAuthActivity extends Activity {
	private Activity activity;
	private WebView webView;
	private ImageButton backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = this;
		this.setContentView(R.layout.qq_login_auth);

		initViews();
		initListeners();
	}

	private void initViews() {
		this.backButton = (ImageButton) findViewById(R.id.back);
		((TextView) findViewById(R.id.title)).setText("QQ登陆");

		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);

		// The client sees every navigation, so the token redirect is caught here rather than being
		// loaded as a page.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// the fragment carries the tokens, so it is not logged
				Logger2.logInfo("QQLoginAuthActivity.shouldOverrideUrlLoading",
						"url = " + url.split("#")[0]);

				if (url.startsWith("auth://tauth.qq.com/")
						&& (url.indexOf("access_token") != -1)) {
					String tokenString = url.substring(url.indexOf("#") + 1);

					String[] pairs = tokenString.split("&");
					Map<String, String> tokenMap = new HashMap<String, String>();

					for (int i = 0; i < pairs.length; i++) {
						String[] nameValue = pairs[i].split("=");
						// split drops trailing empty strings, so "pf=" yields one element and is
						// skipped, as is a value containing '='. A repeated name keeps its last
						// value.
						if (nameValue.length == 2) {
							tokenMap.put(nameValue[0], nameValue[1]);
						}
					}

					String ret = tokenMap.get("ret");
					// Any ret other than exactly "0", including a missing one, leaves the activity
					// open showing the redirect.
					if ("0".equals(ret)) {
						String token = tokenMap.get("access_token");
						String expires = tokenMap.get("expires_in");
						String openid = tokenMap.get("openid");
						String payToken = tokenMap.get("pay_token");

						Logger2.logInfo("QQLoginAuthActivity",
								"access_token received");
						Logger2.logInfo("QQLoginAuthActivity", "expires_in = "
								+ expires);
						Logger2.logInfo("QQLoginAuthActivity", "openid = "
								+ openid);
						Logger2.logInfo("QQLoginAuthActivity",
								"pay_token received");
						Logger2.logInfo("QQLoginAuthActivity",
								"pf" + tokenMap.get("pf"));
						Logger2.logInfo("QQLoginAuthActivity",
								"pfkey" + tokenMap.get("pfkey"));

						Intent response = new Intent();
						response.putExtra("access_token", token);
						response.putExtra("expires_in", expires);
						response.putExtra("openid", openid);
						response.putExtra("pay_token", payToken);
						response.putExtra("pf", tokenMap.get("pf"));
						response.putExtra("pfkey", tokenMap.get("pfkey"));

						// WelcomeActivityV2 acts only on result code 10 for request 0. Keys absent
						// from the fragment are sent as null extras.
						setResult(10, response);
						finish();
					}
				}

				return url.startsWith("auth://tauth.qq.com/")
						|| super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
				Logger2.logInfo("QQLoginAuthActivity.shouldOverrideKeyEvent",
						"");
				return super.shouldOverrideKeyEvent(view, event);
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				Logger2.logInfo("QQLoginAuthActivity.onReceivedSslError", "");
				super.onReceivedSslError(view, handler, error);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Logger2.logInfo("QQLoginAuthActivity.onPageStarted", "url = "
						+ url.split("#")[0]);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Logger2.logInfo("QQLoginAuthActivity.onPageFinished", "url = "
						+ url.split("#")[0]);
				super.onPageFinished(view, url);
				// Runs for every finished page, so the single dialog opened before loadUrl is
				// closed after the first load and later calls find nothing to close.
				ProgressDialogUtil.dismissProgress();
			}
		});

		try {
			// Encoding turns the redirect URI's ':' and '/' into escapes so it stays one query
			// value; UTF-8 is always supported, so the catch is not reached in practice.
			String redirectURI = URLEncoder.encode("auth://tauth.qq.com/",
					"UTF-8");
			String url = "https://openmobile.qq.com/oauth2.0/"
					+ "m_authorize?response_type=token&scope=all"
					+ "&client_id=YOUR_QQ_APP_ID&redirect_uri=" + redirectURI
					+ "&display=mobile";

			ProgressDialogUtil.showProgress(this.activity, null, "loading...",
					false, false);

			webView.loadUrl(url);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void initListeners() {
		this.backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult returns RESULT_CANCELED, which the caller ignores.
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back goes through the button so both paths close the same way, and returning true
			// stops default handling.
			backButton.performClick();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
