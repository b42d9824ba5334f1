/*
 * Check box that tints its compound drawables and fades itself according to whether it is checked.
 */
package com.welrovan.smart.android.beta.screenlock.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class StateCheckBox extends CheckBox {
    /**
     * Shared by every instance; a change shows on each box at its next drawable state change.
     */
    public static int colorSelect = 0xFFFFFFFF;
    public static int colorDeselect = 0xFFFFFFFF;

    public StateCheckBox(Context context) {
        super(context);
    }

    public StateCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        int color = isChecked() ? colorSelect : colorDeselect;
        for (Drawable drawable : getCompoundDrawables()) {
            if (drawable != null)
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        setAlpha(isChecked() ? 1f : 0.6f);
    }
}
