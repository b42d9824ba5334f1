// Stand-in for Launcher3's LauncherAnimUtils (com.android.launcher3).
package com.android.launcher3;

import android.util.FloatProperty;
import android.util.Property;
import android.view.View;

public class LauncherAnimUtils {

    public static final FloatProperty<View> VIEW_TRANSLATE_Y = new FloatProperty<View>("viewTranslateY") {
        @Override
        public Float get(View view) {
            return view.getTranslationY();
        }

        @Override
        public void setValue(View view, float value) {
            view.setTranslationY(value);
        }
    };

    public static final FloatProperty<View> VIEW_TRANSLATE_X = new FloatProperty<View>("viewTranslateX") {
        @Override
        public Float get(View view) {
            return view.getTranslationX();
        }

        @Override
        public void setValue(View view, float value) {
            view.setTranslationX(value);
        }
    };

    public static final Property<View, Float> SCALE_PROPERTY = new FloatProperty<View>("scale") {
        @Override
        public Float get(View view) {
            return view.getScaleX();
        }

        @Override
        public void setValue(View view, float value) {
            view.setScaleX(value);
            view.setScaleY(value);
        }
    };
}
