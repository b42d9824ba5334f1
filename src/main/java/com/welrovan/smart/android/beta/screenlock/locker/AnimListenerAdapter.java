package com.welrovan.smart.android.beta.screenlock.locker;

import android.view.animation.Animation;

/**
 * This is the simple implementation of the interface.
 */
public abstract class AnimListenerAdapter implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
