// Stand-in for the Taboola SDK's TBLWebView.
package com.taboola.android;

import android.content.Context;
import android.webkit.WebView;

public class TBLWebView extends WebView {
    public TBLWebView(Context context) {
        super(context);
    }
}
