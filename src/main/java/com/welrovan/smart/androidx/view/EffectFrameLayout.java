/*
 * A frame layout that turns window insets into top and bottom padding, so its children stay clear
 * of those edges while side insets are ignored.
 */
package com.welrovan.smart.androidx.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.android.launcher3.Insettable;

public class EffectFrameLayout extends FrameLayout implements Insettable {
    public EffectFrameLayout(Context context) {
        super(context);
    }

    public EffectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EffectFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setInsets(Rect insets) {
        // Each call sets left and right padding to zero.
        setPadding(0, insets.top, 0, insets.bottom);
    }
}
