// Stand-in for Launcher3's StateAnimationConfig (com.android.launcher3.states).
package com.android.launcher3.states;

import android.view.animation.Interpolator;

public class StateAnimationConfig {

    public static final int ANIM_TYPES_COUNT = 32;

    public long duration;
    public boolean userControlled;
    private final Interpolator[] mInterpolators = new Interpolator[ANIM_TYPES_COUNT];

    public Interpolator getInterpolator(int animId, Interpolator fallback) {
        return mInterpolators[animId] == null ? fallback : mInterpolators[animId];
    }

    public void setInterpolator(int animId, Interpolator interpolator) {
        mInterpolators[animId] = interpolator;
    }
}
