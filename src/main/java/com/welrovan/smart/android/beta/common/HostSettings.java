package com.welrovan.smart.android.beta.common;

import android.net.Uri;

/**
 * Where the fixed hosts of the code are reached. The system property {@code host.<name>} (for example
 * {@code host.service-host.example=http://127.0.0.1:8091}) points a host at another address; without it the
 * given address stays.
 */
public final class HostSettings {

    private HostSettings() {
    }

    public static String url(String url) {
        if (url == null) return null;
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host == null) return url;
        String target = System.getProperty("host." + host);
        if (target == null || target.isEmpty()) return url;
        String origin = uri.getScheme() + "://" + uri.getEncodedAuthority();
        return target + url.substring(origin.length());
    }
}
