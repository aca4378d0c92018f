package com.belrevex.magic.component.web;

import android.content.Context;
import android.webkit.WebView;

/**
 * WebView for one training diagram page. The pager calls onScrollChanged from outside while a
 * page slides in, to make the page redraw; WebView's own method is protected, so it is opened
 * here.
 */
public class ContentWebView extends WebView {

    public ContentWebView(Context context) {
        super(context);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        invalidate();
    }
}
