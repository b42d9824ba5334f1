/*
 * Implements ITBLDemand without keeping any state. Every setter and action method returns without
 * doing anything. The Audience Network getters return null, both flag checks return false, and the
 * debug-parameter lookup returns a new empty map. The constructor ignores its Context, so any two
 * instances behave the same and the calls need no particular order.
 */
package com.taboola.android.demand_view;

import android.content.Context;
import android.webkit.WebView;

import com.taboola.android.ITBLDemand;
import com.taboola.android.TBLDemandViewCallback;
import com.taboola.android.TBLUnit;
import com.taboola.android.utils.TBLDemandAdType;
import com.taboola.android.utils.TBLDemandLayoutName;
import com.taboola.android.utils.style_properties.TBLUiStyleProperties;

import java.util.HashMap;

public class TBLDemandViewManager implements ITBLDemand {

    public TBLDemandViewManager(Context context) { }

    @Override
    public HashMap<String, String> getThirdPartyDemandDebugParameters(String placementName) {
        // A new map is built on each call, so a caller can add entries without affecting later
        // calls, and the result is never null.
        return new HashMap<>();
    }

    @Override
    public void setTBLDemandAdLoadedListener(Integer placementId, TBLDemandViewCallback demandAdLoadedListener) {

    }

    @Override
    public void removeUnitFromDemandManager(Integer demandUnitId) {

    }

    @Override
    public String getAudienceNetworkBiddingToken(Context context) {
        // Returns null rather than an empty string, so any caller that uses the token needs a null
        // check.
        return null;
    }

    @Override
    public void setAudienceNetworkApplicationId(String audienceNetworkApplicationId) {

    }

    @Override
    public String getAudienceNetworkApplicationId() {
        return null;
    }

    @Override
    public void setAudienceNetworkPlacementId(Integer demandUnitId, String audiencePlacement) {

    }

    @Override
    public String getAudienceNetworkPlacementId(Integer placementId) {
        return null;
    }

    @Override
    public void setUiStyleProperties(Integer unitId, TBLUiStyleProperties... uiStylePropertiesList) {

    }

    @Override
    public void attachDemandAdToUnit(TBLUnit tbLWidget, Integer demandUnitId, Context context, TBLDemandLayoutName adType) {

    }

    @Override
    public void setAdType(TBLDemandAdType adType) {

    }

    @Override
    public void toggleFeedVisibility(boolean isFacebookFeedVisible) {

    }

    @Override
    public void loadAd(WebView webView, String s) {

    }

    @Override
    public void enableThirdPartyDemandDebugMode() { }

    @Override
    public boolean isThirdPartyDemandDebugModeEnabled() {
        // Stays false even after enableThirdPartyDemandDebugMode, because that method records
        // nothing.
        return false;
    }

    @Override
    public boolean isThirdPartyDemandEnabledForPlacement(WebView view) {
        // Returns false for any view, including null, since the argument is never read.
        return false;
    }

}
