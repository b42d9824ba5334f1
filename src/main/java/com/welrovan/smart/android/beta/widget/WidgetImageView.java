/*
 * An ImageView whose height is always 0.2639 times its measured width, whatever the height spec
 * asks for, so it stays wide and short at any width.
 */
package com.welrovan.smart.android.beta.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public  class WidgetImageView extends ImageView {
    public WidgetImageView(Context context) {
        super(context);
    }

    public WidgetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidgetImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // The cast truncates: a width of 500 gives 131.95, so the height is 131. The width from
        // super is kept.
        int height = (int) (width * 0.2639f);
        setMeasuredDimension(width, height);
    }
}
