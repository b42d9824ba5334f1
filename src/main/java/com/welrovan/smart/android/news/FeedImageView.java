/*
 * Image view whose height is always derived from its measured width: after the normal measure pass
 * it keeps the width and sets height to width times 0.52, truncated toward zero, so a 1000px-wide
 * view becomes 520px tall and a 999px one 519px.
 */
package com.welrovan.smart.android.news;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FeedImageView extends ImageView {

    public FeedImageView(Context context) {
        super(context);
    }

    public FeedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FeedImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final float scale = 0.52f;
        setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() * scale));
    }
}
