package com.welrovan.smart.android.beta.theme.utils;

import android.app.Activity;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;

/**
 * Opens pages in a Custom Tab of an installed browser that offers them.
 */
public class CustomTabActivityHelper {

    private CustomTabActivityHelper() {
    }

    /**
     * True when the url is a web page and a browser that opens Custom Tabs is installed.
     */
    public static boolean canChromeTabOpen(Activity activity, CustomTabsIntent intent, String url) {
        if (activity == null || url == null) return false;
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (!"http".equals(scheme) && !"https".equals(scheme)) return false;
        return CustomTabsClient.getPackageName(activity, null) != null;
    }

    /**
     * Opens the uri in a Custom Tab; true when that could not be done, so the caller shows the page
     * itself.
     */
    public static boolean openCustomTab(Activity activity, CustomTabsIntent intent, Uri uri) {
        String packageName = CustomTabsClient.getPackageName(activity, null);
        if (packageName == null) return true;
        try {
            intent.intent.setPackage(packageName);
            intent.launchUrl(activity, uri);
            return false;
        } catch (Exception e) {
            return true;
        }
    }
}
