// Stand-in for Launcher3's AllAppsGridAdapter (com.android.launcher3.allapps).
package com.android.launcher3.allapps;

import android.content.Context;
import android.view.LayoutInflater;

import com.android.launcher3.views.ActivityContext;

/**
 * Only forwards to its base here, unlike Launcher3's grid adapter, which adds grid span sizing.
 */
public class AllAppsGridAdapter<T extends Context & ActivityContext> extends BaseAllAppsAdapter<T> {

    public AllAppsGridAdapter(T activityContext, LayoutInflater inflater, AlphabeticalAppsList<T> apps) {
        super(activityContext, inflater, apps);
    }
}
