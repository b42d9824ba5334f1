// Stand-in for Google Mobile Ads AdSize.
package com.google.android.gms.ads;

import android.content.Context;
import android.content.res.Configuration;

public final class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        Configuration config = context.getResources().getConfiguration();
        int screenHeight = config.screenHeightDp;
        int height;
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            height = Math.max(32, Math.min(90, Math.round(screenHeight * 0.15f)));
        } else {
            height = Math.max(50, Math.min(90, Math.round(width * 0.15f)));
        }
        return new AdSize(width, height);
    }
}
