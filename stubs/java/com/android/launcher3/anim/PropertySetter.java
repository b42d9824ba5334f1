// Stand-in for Launcher3's PropertySetter (com.android.launcher3.anim).
package com.android.launcher3.anim;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.util.Property;

/**
 * Declares only the float setter, far fewer than Launcher3's PropertySetter.
 */
public abstract class PropertySetter {

    public static final PropertySetter NO_ANIM_PROPERTY_SETTER = new PropertySetter() {
        @Override
        public <T> Animator setFloat(T target, Property<T, Float> property, float value,
                TimeInterpolator interpolator) {
            property.set(target, value);
            return null;
        }
    };

    public abstract <T> Animator setFloat(T target, Property<T, Float> property, float value,
            TimeInterpolator interpolator);
}
