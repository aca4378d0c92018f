/*
 * Shows one of two web documents, chosen by the launching intent's flags, under a matching title
 * in a WebView set up for a wide viewport, zoom and JavaScript. The on-screen back button and the
 * hardware back key both close the screen. onDestroy detaches the WebView, clears its cache and
 * destroys it.
 */
package com.belrevex.magic.view.register;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevex.happyrun.R;
import com.belrevex.magic.view.settings.SettingsAboutActivity;

public class WebviewActivity extends Activity {

    private Activity activity;

    private WebView webView;

    private LinearLayout layout;

    private ImageButton backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;
        setContentView(R.layout.webview);
        setupWebView();
        bindBackButton();
    }

    private void setupWebView() {
        // The intent flags select the page: FLAG_CLAUSE is terms of use and FLAG_PRIVACY the
        // privacy policy. Any other value leaves the title blank and loads nothing.
        int type = getIntent().getFlags();
        backButton = (ImageButton) findViewById(R.id.back);
        layout = (LinearLayout) findViewById(R.id.layout);
        TextView topBarTitle = (TextView) findViewById(R.id.title);
        // getFlags returns the whole flag set, so a match needs exactly one of these constants and
        // no other intent flags.
        switch (type) {
        case SettingsAboutActivity.FLAG_CLAUSE:
            topBarTitle.setText("使用条款");
            break;
        case SettingsAboutActivity.FLAG_PRIVACY:
            topBarTitle.setText("隐私条款");
            break;
        default:
            topBarTitle.setText("");
            break;
        }
        webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        // A wide viewport with overview mode opens the page zoomed out to the screen width, and
        // the built-in zoom controls then let the user zoom in.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        // Uses the same flag values as the title switch, so each title stays paired with its page.
        switch (type) {
        case SettingsAboutActivity.FLAG_CLAUSE:
            webView.loadUrl("http://www.runapp.example/use_confer.html");
            break;
        case SettingsAboutActivity.FLAG_PRIVACY:
            webView.loadUrl("http://www.runapp.example/privacy_confer.html");
            break;
        default:
            break;
        }
    }

    private void bindBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // The key is sent through backButton so both exits run the same listener, and returning
        // true consumes it.
        case KeyEvent.KEYCODE_BACK:
            backButton.performClick();
            return true;
        default:
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The WebView is taken out of the layout before destroy(), and clearCache(true) also
            // removes its cached files on disk.
            layout.removeView(webView);
            webView.clearCache(true);
            webView.destroy();
        }
        super.onDestroy();
    }

}
