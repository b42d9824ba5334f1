// Stand-in for InMobi SDK InMobiBanner.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.sdk.InMobiSdk;

public class InMobiBanner extends RelativeLayout {
    private final long placementId;
    private BannerAdEventListener listener;
    private int bannerWidth;
    private int bannerHeight;
    private boolean destroyed;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
    }

    public long getPlacementId() {
        return placementId;
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void setBannerSize(int width, int height) {
        this.bannerWidth = width;
        this.bannerHeight = height;
    }

    /**
     * This stub never requests an ad, unlike InMobi: load always reports failure on the main
     * thread, with no fill once the SDK is initialized.
     */
    public void load() {
        final InMobiAdRequestStatus status = new InMobiAdRequestStatus(InMobiSdk.isSDKInitialized()
                ? InMobiAdRequestStatus.StatusCode.NO_FILL
                : InMobiAdRequestStatus.StatusCode.MISSING_REQUIRED_DEPENDENCIES);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && listener != null) listener.onAdLoadFailed(this, status);
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
