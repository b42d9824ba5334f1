/*
 * A second interstitial manager bound to the settings placement. Its own static instance keeps its
 * state separate from the InMobiManager singleton.
 */
package com.welrovan.smart.android.beta.utils;

import com.welrovan.smart.android.beta.BuildConfig;

public class InMobiSettingsManager extends InMobiManager {
    private static InMobiSettingsManager sInstance;

    public static synchronized InMobiSettingsManager instance() {
        if (sInstance == null) {
            sInstance = new InMobiSettingsManager();
        }
        return sInstance;
    }

    private InMobiSettingsManager() {
        super(BuildConfig.PLACEMENT_ID_SETTING);
    }
}
