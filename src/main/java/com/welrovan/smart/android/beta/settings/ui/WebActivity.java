/*
 * Shows the license page bundled in the app's assets in a WebView, under an action bar titled with
 * the license string and with an up arrow that acts as back.
 */
package com.welrovan.smart.android.beta.settings.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

public class WebActivity extends LocalizationActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is handled as a back press, which closes this screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle inState) {
        super.onCreate(inState);

        setContentView(com.welrovan.smart.android.beta.widget.R.layout.activity_web);

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        final WebView mWebView = (WebView) findViewById(com.welrovan.smart.android.beta.widget.R.id.webview);
        mWebView.setWebChromeClient(new WebChromeClient());
        // With a WebViewClient set, links tapped in the page load inside this WebView instead of
        // being handed to another app.
        mWebView.setWebViewClient(new WebViewClient());
        if (getActionBar() != null) {
            getActionBar().setTitle(com.welrovan.smart.android.beta.snakegame.R.string.about_licence);
        }
        final String url = "file:///android_asset/liecense.html";
        mWebView.loadUrl(url);
    }
}
