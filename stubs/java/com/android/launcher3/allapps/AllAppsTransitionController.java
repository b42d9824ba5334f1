// Stand-in for Launcher3's AllAppsTransitionController (com.android.launcher3.allapps).
package com.android.launcher3.allapps;

import android.view.View;

/**
 * Far simpler than Launcher3's controller, which also handles launcher states and their
 * animations.
 */
public class AllAppsTransitionController {

    private final View mAppsView;
    private float mProgress = 1f;

    public AllAppsTransitionController(View appsView) {
        mAppsView = appsView;
    }

    public void setProgress(float progress, float shiftRange) {
        mProgress = progress;
        mAppsView.setTranslationY(progress * shiftRange);
        mAppsView.setAlpha(1f - progress);
        mAppsView.setVisibility(progress >= 1f ? View.INVISIBLE : View.VISIBLE);
    }

    public float getProgress() {
        return mProgress;
    }
}
