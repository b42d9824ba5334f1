// Stand-in for Launcher3's PendingAnimation (com.android.launcher3.anim).
package com.android.launcher3.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.util.Property;

import java.util.ArrayList;
import java.util.function.Consumer;

public class PendingAnimation extends PropertySetter {

    private final ArrayList<Animator> mAnims = new ArrayList<>();
    private final ArrayList<Consumer<Boolean>> mEndListeners = new ArrayList<>();
    private final long mDuration;

    public PendingAnimation(long duration) {
        mDuration = duration;
    }

    public long getDuration() {
        return mDuration;
    }

    public void add(Animator a) {
        mAnims.add(a);
    }

    /**
     * Ignores the spring property, whereas Launcher3 keeps it for the animation's spring handling.
     */
    public void add(Animator a, TimeInterpolator interpolator, SpringProperty springProperty) {
        a.setInterpolator(interpolator);
        mAnims.add(a);
    }

    @Override
    public <T> Animator setFloat(T target, Property<T, Float> property, float value,
            TimeInterpolator interpolator) {
        if (property.get(target) == value) {
            return null;
        }
        Animator anim = ObjectAnimator.ofFloat(target, property, value);
        anim.setDuration(mDuration).setInterpolator(interpolator);
        add(anim);
        return anim;
    }

    public void addEndListener(Consumer<Boolean> listener) {
        mEndListeners.add(listener);
    }

    public AnimatorSet buildAnim() {
        AnimatorSet set = new AnimatorSet();
        for (Animator a : mAnims) {
            // Rewrites only durations that are negative, too long or equal to the 300 ms Animator
            // default; Launcher3 sets each added animator to the full duration.
            if (a.getDuration() < 0 || a.getDuration() > mDuration || a.getDuration() == 300) {
                a.setDuration(mDuration);
            }
        }
        set.playTogether(mAnims);
        set.setDuration(mDuration);
        if (!mEndListeners.isEmpty()) {
            set.addListener(AnimatorListeners.forEndCallback(success -> {
                for (Consumer<Boolean> l : mEndListeners) l.accept(success);
            }));
        }
        return set;
    }
}
