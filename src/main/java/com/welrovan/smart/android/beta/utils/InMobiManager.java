/*
 * Loads and shows one InMobi interstitial for a fixed placement, held in a lazily created shared
 * instance. init starts a load only when the SDK is initialized and there is neither a running
 * load nor a ready ad. The event listener resets the flags on failure and drops the ad on
 * dismissal. show starts a load and returns false when nothing is ready; otherwise it shows the ad
 * and marks it consumed.
 */
package com.welrovan.smart.android.beta.utils;

import android.app.Activity;
import android.util.Log;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;
import com.welrovan.smart.android.beta.BuildConfig;

public class InMobiManager {
    private static final String TAG = "InMobiManager";
    private static InMobiManager sInstance;

    private final long placementId;
    private InMobiInterstitial interstitial;
    private boolean loading;
    private boolean loaded;

    public static synchronized InMobiManager instance() {
        if (sInstance == null) {
            sInstance = new InMobiManager(BuildConfig.PLACEMENT_ID);
        }
        return sInstance;
    }

    /**
     * Protected so a subclass can bind another placement and reuse the load and show logic.
     */
    protected InMobiManager(long placementId) {
        this.placementId = placementId;
    }

    public void init(Activity activity) {
        if (!InMobiSdk.isSDKInitialized()) return;
        // Prevents parallel loads and prevents replacing an ad that is still ready to show.
        if (loading || (loaded && interstitial != null && interstitial.isReady())) return;
        loading = true;
        loaded = false;
        interstitial = new InMobiInterstitial(activity, placementId, new InterstitialAdEventListener() {
            @Override
            public void onAdLoadSucceeded(InMobiInterstitial ad, AdMetaInfo info) {
                loading = false;
                loaded = true;
            }

            @Override
            public void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status) {
                Log.d(TAG, "onAdLoadFailed " + status.getStatusCode() + ": " + status.getMessage());
                loading = false;
                loaded = false;
                interstitial = null;
            }

            @Override
            public void onAdDismissed(InMobiInterstitial ad) {
                loaded = false;
                interstitial = null;
            }
        });
        interstitial.load();
    }

    public boolean show(Activity activity) {
        if (!loaded || interstitial == null || !interstitial.isReady()) {
            init(activity);
            return false;
        }
        interstitial.show();
        // Cleared at once, so a second show before dismissal goes back to loading instead of
        // reusing this ad.
        loaded = false;
        return true;
    }
}
