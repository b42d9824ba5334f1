/*
 * Makes an image view's height follow its measured width. After the normal measure pass, a
 * positive ratio sets the height to width × ratio. updateRatio stores a new ratio and requests a
 * layout so it takes effect.
 */
package com.welrovan.smart.android.beta.theme.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class FullImageView2 extends AppCompatImageView {

    private double ratio = 0;

    public FullImageView2(Context context) {
        super(context);
    }

    public FullImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullImageView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void updateRatio(double ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A ratio of zero or below keeps the default size. For example, width 1080 with ratio 0.5
        // gives height 540.
        if (ratio > 0) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, (int) (width * ratio));
        }
    }
}
