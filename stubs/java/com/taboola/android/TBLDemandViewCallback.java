// Stand-in for the Taboola SDK's TBLDemandViewCallback.
package com.taboola.android;

public interface TBLDemandViewCallback {
    void onAdLoaded(Integer placementId);

    void onAdFailed(Integer placementId, String error);
}
