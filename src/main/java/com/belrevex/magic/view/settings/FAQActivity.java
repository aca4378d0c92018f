/*
 * Shows the FAQ page in a WebView with zoom and JavaScript enabled and puts up a progress dialog
 * while a page loads. The WebViewClient keeps a pageFinished flag: onPageStarted clears it,
 * onLoadResource shows progress while it is clear, and onPageFinished sets it, records currUrl and
 * dismisses progress. The on-screen back button and the hardware back key share one handler, which
 * reloads the FAQ page from one sub-page and finishes otherwise. onDestroy detaches, clears and
 * destroys the WebView.
 */
package com.belrevex.magic.view.settings;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevex.happyrun.R;
import com.belrevex.magic.core.Logger2;
import com.belrevex.magic.core.ProgressDialogUtil;

public class FAQActivity extends Activity {

	protected static final String TAG = "FAQActivity";
	private ImageButton backButton;
	private WebView webview;
	private String currUrl;
	/**
	 * This is set at construction to this activity, so the client callbacks can pass it to the
	 * progress dialog helper.
	 */
	private Activity context = this;
	private LinearLayout layout ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		initView();
		setListener();
	}
	
	private void initView(){	
		backButton=(ImageButton)findViewById(R.id.back);
		layout = (LinearLayout) findViewById(R.id.layout);
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText("常见问题");
		
		webview = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webview.getSettings();

		// Wide viewport with overview mode scales the page to the screen width, and the zoom
		// settings let the user enlarge it.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true); 
		webSettings.setJavaScriptEnabled(true);
		final String myurl = "http://app.example/faq-mobile.html";
		webview.loadUrl(myurl);
		webview.setWebViewClient(new WebViewClient() {
			// This fires for every resource a page requests, so showProgress can be called many
			// times per page until it finishes. onPageFinished dismisses the progress dialog.
			private boolean pageFinished;
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				pageFinished = false;
			}
			public void onLoadResource(WebView view, String url) {
		           super.onLoadResource(view, url);
				Logger2.logInfo(TAG, "onLoadResource: url = " + url);
				if (!pageFinished) {
					ProgressDialogUtil.showProgress("正在加载...", context);
				}
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Logger2.logInfo(TAG, "onPageFinished: url = " + url);
				// currUrl is only assigned here, so it stays null until the first page finishes,
				// and a back press before that finishes the activity.
				currUrl = url;
				pageFinished = true;
				ProgressDialogUtil.dismissProgress();				
			}

		});
	}	
	
	private void setListener(){
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Comparing with the fixed sub-page address sends the user back to the FAQ page
				// instead of leaving the screen.
				if (currUrl != null && currUrl.equals("http://app.example/adaptation-mobile.html")) {
					webview.loadUrl("http://app.example/faq-mobile.html");
				} else {
					finish();
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Routing the key through performClick keeps the key and the on-screen button
			// identical, and returning true skips the default finish.
			backButton.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		
	// Passing true to clearCache also removes disk-cached files, not only the memory cache, before
	// the view is destroyed.
	if (webview != null) {
			  layout.removeView(webview);
			// destroy()必须在 WebView 被 remove 后调用!
			webview.clearCache(true);
			webview.destroy();
	}
		super.onDestroy();
	}

}
