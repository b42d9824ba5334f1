// Stand-in for Launcher3's MultiValueAlpha (com.android.launcher3.util).
package com.android.launcher3.util;

import android.view.View;

public class MultiValueAlpha extends MultiPropertyFactory<View> {

    private boolean mUpdateVisibility;

    public MultiValueAlpha(View view, int size) {
        super(view, ALPHA, size, (a, b) -> a * b, 1f);
        mView = view;
    }

    private final View mView;

    private static final android.util.FloatProperty<View> ALPHA = new android.util.FloatProperty<View>("alpha") {
        @Override
        public Float get(View view) {
            return view.getAlpha();
        }

        @Override
        public void setValue(View view, float value) {
            view.setAlpha(value);
        }
    };

    public void setUpdateVisibility(boolean updateVisibility) {
        mUpdateVisibility = updateVisibility;
    }

    @Override
    protected void apply(float value) {
        super.apply(value);
        if (mUpdateVisibility) {
            mView.setVisibility(value > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
