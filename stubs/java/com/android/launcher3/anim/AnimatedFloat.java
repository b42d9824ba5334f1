// Stand-in for Launcher3's AnimatedFloat (com.android.launcher3.anim).
package com.android.launcher3.anim;

import android.animation.ObjectAnimator;
import android.util.FloatProperty;

public class AnimatedFloat {

    public static final FloatProperty<AnimatedFloat> VALUE = new FloatProperty<AnimatedFloat>("value") {
        @Override
        public void setValue(AnimatedFloat obj, float v) {
            obj.updateValue(v);
        }

        @Override
        public Float get(AnimatedFloat obj) {
            return obj.value;
        }
    };

    private final Runnable mUpdateCallback;
    private ObjectAnimator mValueAnimator;

    public float value;

    public AnimatedFloat(Runnable updateCallback) {
        mUpdateCallback = updateCallback;
    }

    public ObjectAnimator animateToValue(float... values) {
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
        }
        // No end listener clears this reference, unlike Launcher3, which nulls it when the
        // animation ends.
        mValueAnimator = ObjectAnimator.ofFloat(this, VALUE, values);
        return mValueAnimator;
    }

    public void updateValue(float v) {
        if (Float.compare(v, value) != 0) {
            value = v;
            mUpdateCallback.run();
        }
    }
}
