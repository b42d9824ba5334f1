/*
 * Configures itself in every constructor: JavaScript and DOM storage on, wide-viewport pages
 * zoomed out to fit, and media allowed to play without a user gesture. Its client lets the view
 * load http, https and file links itself and stops every other scheme.
 */
package com.welrovan.smart.android.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView set up to show web pages and games in the app: scripts and storage on, links opened in
 * place.
 */
public class AdvancedWebView extends WebView {

    public AdvancedWebView(Context context) {
        super(context);
        init();
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdvancedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        // Skipped in the layout editor's preview.
        if (isInEditMode()) return;
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String scheme = request.getUrl().getScheme();
                // Returning false lets the WebView load the URL itself. Returning true cancels the
                // load, and this client does nothing further with it, so links with other schemes
                // don't open.
                return !("http".equals(scheme) || "https".equals(scheme) || "file".equals(scheme));
            }
        });
    }
}
