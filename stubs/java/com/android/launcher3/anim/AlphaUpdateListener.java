// Stand-in for Launcher3's AlphaUpdateListener (com.android.launcher3.anim).
package com.android.launcher3.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

public class AlphaUpdateListener extends AnimatorListenerAdapter implements ValueAnimator.AnimatorUpdateListener {

    private final View mView;

    public AlphaUpdateListener(View v) {
        mView = v;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        updateVisibility(mView);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        mView.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on every end, cancelled animations included; Launcher3's version updates visibility
     * here only when the animation ends without being cancelled.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        updateVisibility(mView);
    }

    public static void updateVisibility(View view) {
        if (view.getAlpha() < 0.01f && view.getVisibility() != View.INVISIBLE) {
            view.setVisibility(View.INVISIBLE);
        } else if (view.getAlpha() >= 0.01f && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }
}
