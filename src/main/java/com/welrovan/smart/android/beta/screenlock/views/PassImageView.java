/*
 * Image view that takes its picture by name from a LockInterface and sets its own opacity from its
 * press and enabled state.
 */
package com.welrovan.smart.android.beta.screenlock.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welrovan.smart.android.beta.theme.LockInterface;

public class PassImageView extends ImageView {

    public PassImageView(Context context) {
        super(context);
    }

    public PassImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PassImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns false and leaves the current image in place when the named drawable cannot be
     * loaded.
     */
    public boolean loadThemeImage(LockInterface lockInterface, String name) {
        Drawable drawable = lockInterface.loadDrawable(name);
        if (drawable == null)
            return false;
        setImageDrawable(drawable);
        return true;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Pressed takes priority over disabled: alpha is 0.5 when pressed, otherwise 1 when
        // enabled and 0.3 when disabled.
        setAlpha(isPressed() ? 0.5f : (isEnabled() ? 1f : 0.3f));
    }
}
