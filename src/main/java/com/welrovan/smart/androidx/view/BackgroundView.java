/*
 * A view with a blur background, which the launcher can give window insets to. It ignores the
 * insets and hands progress to the blur base class unchanged.
 */
package com.welrovan.smart.androidx.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.android.launcher3.Insettable;
import com.welrovan.smart.android.beta.blur.BlurBackgroundView;

public class BackgroundView extends BlurBackgroundView implements Insettable {

    public BackgroundView(Context context) {
        super(context);
    }

    public BackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The insets are discarded, so the view keeps its full bounds.
     */
    @Override
    public void setInsets(Rect insets) {
    }

    @Override
    public void setProgress(float progress) {
        super.setProgress(progress);
    }
}
