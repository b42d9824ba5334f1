// Stand-in for Launcher3's PageIndicatorDots (com.android.launcher3.pageindicators).
package com.android.launcher3.pageindicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class PageIndicatorDots extends View implements PageIndicator {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDotRadius;
    private int mNumPages;
    private int mActivePage;
    private float mCurrentPosition;

    public PageIndicatorDots(Context context) {
        this(context, null);
    }

    public PageIndicatorDots(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicatorDots(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDotRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics());
    }

    @Override
    public void setScroll(int currentScroll, int totalScroll) {
        if (mNumPages > 1 && totalScroll > 0) {
            mCurrentPosition = currentScroll * (mNumPages - 1) / (float) totalScroll;
            invalidate();
        }
    }

    @Override
    public void setActiveMarker(int activePage) {
        mActivePage = activePage;
        mCurrentPosition = activePage;
        invalidate();
    }

    @Override
    public void setMarkersCount(int numMarkers) {
        mNumPages = numMarkers;
        requestLayout();
        invalidate();
    }

    public int getActiveMarker() {
        return mActivePage;
    }

    public void skipAnimationsToEnd() {
        // Snaps at once since this stub runs no animation, whereas the real indicator ends its
        // running position animation here.
        mCurrentPosition = mActivePage;
        invalidate();
    }

    public void stopAllAnimations() {
        mCurrentPosition = Math.round(mCurrentPosition);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mNumPages <= 1) return;
        float gap = mDotRadius * 4;
        float startX = (getWidth() - gap * (mNumPages - 1)) / 2f;
        float y = getHeight() / 2f;
        int active = Math.round(mCurrentPosition);
        for (int i = 0; i < mNumPages; i++) {
            mPaint.setColor(i == active ? Color.WHITE : Color.argb(0x80, 0xff, 0xff, 0xff));
            canvas.drawCircle(startX + i * gap, y, mDotRadius, mPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (mDotRadius * 6);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                        ? MeasureSpec.getSize(heightMeasureSpec) : height);
    }
}
