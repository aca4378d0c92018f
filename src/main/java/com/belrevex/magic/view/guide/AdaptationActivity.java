/*
 * Shows the phone compatibility page from a remote URL in a WebView, with a title bar and a back
 * button. A WebViewClient shows a progress dialog while the page's resources load and dismisses it
 * when the page finishes. Both the back key and the back button finish the activity. In onDestroy
 * the WebView is detached and destroyed.
 */
package com.belrevex.magic.view.guide;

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
import com.belrevex.magic.core.ProgressDialogUtil;

/**
 * 手机适配
 * 
 */
public class AdaptationActivity  extends Activity {
	private ImageButton backButton; 
	private WebView webView;
	private LinearLayout rootLayout;
	private Activity hostActivity;
	
     protected void onCreate(Bundle savedInstanceState) {
    	 // Kept so the anonymous WebViewClient can pass this activity to the progress dialog
    	 // helper.
    	 this.hostActivity = this;
         super.onCreate(savedInstanceState);
         setContentView(R.layout.webview);
         
         initViews();
         
         bindBackButton();
     }
     
     /**
      * 初始化界面布局
      */
    private void initViews() {
    	backButton = (ImageButton) findViewById(R.id.back);
    	rootLayout = (LinearLayout) findViewById(R.id.layout);
        TextView label = (TextView) findViewById(R.id.title); 
        label.setText("手机适配");
        
        webView = (WebView) findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
		// Wide viewport together with overview mode makes the page fit the screen width at first,
		// and zoom controls let the user enlarge it.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setJavaScriptEnabled(true);//支持javascript
		webView.loadUrl("http://app.example/adaptation-mobile.html");
		webView.setWebViewClient(new WebViewClient() {
			// onLoadResource fires once per loaded resource. This flag limits the progress dialog
			// to the time between onPageStarted and onPageFinished, so resources loaded after the
			// page finishes don't bring the dialog back.
			private boolean pageFinished;
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				pageFinished = false;
			}
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				if (!pageFinished) {
					ProgressDialogUtil.showProgress("正在加载...", hostActivity);
				}
            }
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				pageFinished = true;
				ProgressDialogUtil.dismissProgress();
            }
		});
    }
     
    /**
     * 绑定返回按钮
     */
    private void bindBackButton() {
         backButton.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
                 finish();
             }
         });
    }
     
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
 		switch (keyCode) {
 		case KeyEvent.KEYCODE_BACK:
 			// Returning true stops the default back handling; the button's finish() alone closes
 			// the screen.
 			backButton.performClick();
 			return true;

 		default:
 			return super.onKeyDown(keyCode, event);
 		}
     }  
    
    @Override
    protected void onDestroy() {
        // The WebView is first removed from its parent, then its cache is cleared, and only then
        // is it destroyed, all before super.onDestroy().
        if (webView != null) {
        	rootLayout.removeView(webView);
            webView.clearCache(true);
            webView.destroy();
        }
        super.onDestroy();
    }
}
