// Stand-in for the Taboola SDK's TBLClassicPage.
package com.taboola.android;

import android.content.Context;

import com.taboola.android.listeners.TBLClassicListener;

public class TBLClassicPage {
    private final String pageUrl;
    private final String pageType;
    private String targetType;

    TBLClassicPage(String pageUrl, String pageType) {
        this.pageUrl = pageUrl;
        this.pageType = pageType;
    }

    public TBLClassicPage setTargetType(String targetType) {
        this.targetType = targetType;
        return this;
    }

    /**
     * The page URL, page type and target type never reach the unit in this stub, unlike Taboola.
     */
    public TBLClassicUnit build(Context context, String placement, String mode, int placementType, TBLClassicListener listener) {
        return new TBLClassicUnit(context, placement, mode, placementType, listener);
    }
}
