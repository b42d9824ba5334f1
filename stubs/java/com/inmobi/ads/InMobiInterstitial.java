// Stand-in for InMobi SDK InMobiInterstitial.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;

public final class InMobiInterstitial {
    private final long placementId;
    private final InterstitialAdEventListener listener;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    /**
     * This stub never fetches an ad, unlike InMobi: load always fails and isReady stays false.
     */
    public void load() {
        final InMobiAdRequestStatus status = new InMobiAdRequestStatus(InMobiSdk.isSDKInitialized()
                ? InMobiAdRequestStatus.StatusCode.NO_FILL
                : InMobiAdRequestStatus.StatusCode.MISSING_REQUIRED_DEPENDENCIES);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdLoadFailed(this, status);
        });
    }

    public boolean isReady() {
        return false;
    }

    public void show() {
        if (listener != null) listener.onAdDisplayFailed(this);
    }
}
