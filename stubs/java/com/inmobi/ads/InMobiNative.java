// Stand-in for InMobi SDK InMobiNative.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.inmobi.ads.listeners.NativeAdEventListener;
import com.inmobi.sdk.InMobiSdk;

public final class InMobiNative {
    private final long placementId;
    private final NativeAdEventListener listener;
    private boolean destroyed;

    public InMobiNative(Context context, long placementId, NativeAdEventListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    /**
     * Unlike InMobi, this stub never loads an ad: load always fails, and every asset getter gives
     * null, 0 or no view.
     */
    public void load(Context context) {
        final InMobiAdRequestStatus status = new InMobiAdRequestStatus(InMobiSdk.isSDKInitialized()
                ? InMobiAdRequestStatus.StatusCode.NO_FILL
                : InMobiAdRequestStatus.StatusCode.MISSING_REQUIRED_DEPENDENCIES);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && listener != null) listener.onAdLoadFailed(this, status);
        });
    }

    public boolean isReady() {
        return false;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdDescription() {
        return null;
    }

    public String getAdCtaText() {
        return null;
    }

    public String getAdIconUrl() {
        return null;
    }

    public float getAdRating() {
        return 0f;
    }

    public View getPrimaryViewOfWidth(Context context, View convertView, ViewGroup parent, int viewWidthInPixels) {
        return null;
    }

    public void reportAdClickAndOpenLandingPage() {
    }

    public void destroy() {
        destroyed = true;
    }
}
