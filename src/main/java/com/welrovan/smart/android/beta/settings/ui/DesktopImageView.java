/*
 * Image view that keeps a portrait shape: after the parent's normal measuring it keeps the
 * measured height and sets the width to that height divided by 1.77.
 */
package com.welrovan.smart.android.beta.settings.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DesktopImageView extends ImageView {

    public DesktopImageView(Context context) {
        super(context);
    }

    public DesktopImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DesktopImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int lHeight = heightMeasureSpec;
        int lWidth = (int) (lHeight / 1.77f);
        super.onMeasure(lWidth, lHeight);

        int measuredWidth, measuredHeight;
        // Width comes from the final measured height, so a height of 1770 px gives a width of 1000
        // px; the cast drops any fraction.
        measuredWidth = (int) (getMeasuredHeight() / 1.77f);
        measuredHeight = getMeasuredHeight();
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
