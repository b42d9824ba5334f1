package com.taboola.android;

import android.content.Context;
import android.webkit.WebView;

import com.taboola.android.utils.TBLDemandAdType;
import com.taboola.android.utils.TBLDemandLayoutName;
import com.taboola.android.utils.style_properties.TBLUiStyleProperties;

import java.util.HashMap;

public interface ITBLDemand {

  /**
   * Returns the third-party demand debug parameters for the given placement.
   *
   * @param placementName name of the placement
   * @return map of debug parameters
   */
  HashMap<String, String> getThirdPartyDemandDebugParameters(String placementName);

  /**
   * Set up TBLDemandAdLoadedListener.
   * update when an ad was loaded or failed by the client
   */
  void setTBLDemandAdLoadedListener(Integer placementId, TBLDemandViewCallback demandAdLoadedListener);

  /**
   * Removes the unit object from the list of units managed by the DemandViewManager
   */
  void removeUnitFromDemandManager(Integer demandUnitId);


  /**
   * Returns the Audience Network bidder token.
   *
   * @return a {@link String} value containing bidder token
   */
  String getAudienceNetworkBiddingToken(Context context);

  /**
   * Sets the Audience Network application ID.
   */
  void setAudienceNetworkApplicationId(String audienceNetworkApplicationId);

  /**
   * Returns the Audience Network application ID.
   *
   * @return String containing the value of the app id for the Audience Network partner
   */
  String getAudienceNetworkApplicationId();

  /**
   * Sets the Audience Network placement ID for a unit.
   *
   * @param demandUnitId      ID of the Unit in which the placement will be placed
   * @param audiencePlacement placement ID to be set for the unit
   */
  void setAudienceNetworkPlacementId(Integer demandUnitId, String audiencePlacement);

  /**
   * Returns the Audience Network placement ID for a specific unit specified by its ID.
   * Counterpart of {@link #setAudienceNetworkPlacementId(Integer, String)}.
   *
   * @param placementId ID of the unit
   */
  String getAudienceNetworkPlacementId(Integer placementId);

  /**
   * Sets the UI style properties for a unit.
   *
   * @param unitId                Unit ID for which to set the given styles
   * @param uiStylePropertiesList Array of {@link TBLUiStyleProperties} to apply
   */
  void setUiStyleProperties(Integer unitId, TBLUiStyleProperties... uiStylePropertiesList);

  /**
   * Attaches a demand ad view to a unit by its demandUnitId.
   *
   * @param taboolaWidget Unit instance which the ad view should be attached to
   * @param demandUnitId  Demand unit ID to which an ad will be attached
   * @param context       Context instance
   * @param adType        {@link TBLDemandLayoutName}
   */
  void attachDemandAdToUnit(TBLUnit taboolaWidget, Integer demandUnitId, Context context,
                            TBLDemandLayoutName adType);

  /**
   * Set the type of ad to be viewed. Affects the UI.
   *
   * @param adType Sets the {@link TBLDemandAdType} demand ad type
   */
  void setAdType(TBLDemandAdType adType);

  /**
   * Sets the feed visibility (hide/show)
   *
   * @param isFacebookFeedVisible Set value of visibility
   */
  void toggleFeedVisibility(boolean isFacebookFeedVisible);

  /**
   * Loads the ad into the given view.
   */
  void loadAd(WebView webView, String url);

  void enableThirdPartyDemandDebugMode();

  boolean isThirdPartyDemandDebugModeEnabled();

  /**
   * Returns whether third-party demand is enabled for the placement shown in the given view.
   */
  boolean isThirdPartyDemandEnabledForPlacement(WebView view);
}
