package com.welrovan.smart.androidx.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.android.launcher3.Insettable;
import com.welrovan.smart.android.beta.blur.BlurBackgroundView;

/**
 * Blurred wallpaper scrim behind the app drawer and the search view; its progress follows the
 * drawer transition.
 */
public class ScrimView extends BlurBackgroundView implements Insettable {

    public ScrimView(Context context) {
        super(context);
    }

    public ScrimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setInsets(Rect insets) {
    }
}
