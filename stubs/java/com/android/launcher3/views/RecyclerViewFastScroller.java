// Stand-in for Launcher3's RecyclerViewFastScroller (com.android.launcher3.views).
package com.android.launcher3.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewFastScroller extends View {

    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mThumbHeight;
    private final int mWidth;
    private RecyclerView mRv;
    private View mPopupView;
    private int mThumbOffsetY = -1;
    private boolean mIsDragging;
    private SectionProvider mSectionProvider;

    public RecyclerViewFastScroller(Context context) {
        this(context, null);
    }

    public RecyclerViewFastScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewFastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mThumbPaint.setColor(Color.argb(0xaa, 0xff, 0xff, 0xff));
        mThumbHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics());
        mWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
    }

    public void setRecyclerView(RecyclerView rv, SectionProvider sectionProvider) {
        mRv = rv;
        mSectionProvider = sectionProvider;
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateThumb();
            }
        });
    }

    public void setPopupView(View popupView) {
        mPopupView = popupView;
        if (mPopupView != null) mPopupView.setVisibility(INVISIBLE);
    }

    private void updateThumb() {
        if (mRv == null) return;
        int range = mRv.computeVerticalScrollRange() - mRv.computeVerticalScrollExtent();
        if (range <= 0) {
            mThumbOffsetY = -1;
        } else {
            float p = mRv.computeVerticalScrollOffset() / (float) range;
            mThumbOffsetY = (int) (p * Math.max(0, getHeight() - mThumbHeight));
        }
        invalidate();
    }

    public int getThumbOffsetY() {
        return mThumbOffsetY;
    }

    public boolean isHitInParent(float x, float y, Point outOffset) {
        if (mThumbOffsetY < 0) return false;
        outOffset.set(getLeft(), getTop());
        float lx = x - getLeft();
        float ly = y - getTop();
        int slop = mWidth * 6;
        return lx >= -slop && lx <= getWidth() + slop
                && ly >= mThumbOffsetY - slop && ly <= mThumbOffsetY + mThumbHeight + slop;
    }

    public boolean handleTouchEvent(MotionEvent ev, Point offset) {
        float y = ev.getY() - offset.y;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Dragging starts on any ACTION_DOWN here, with no touch slop and no check that
                // the finger is near the thumb; Launcher3 starts a drag only after a touch that
                // began near the thumb moves past the touch slop.
                mIsDragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsDragging && mRv != null && mRv.getAdapter() != null) {
                    float p = Math.max(0, Math.min(1, y / Math.max(1, getHeight())));
                    int pos = (int) (p * (mRv.getAdapter().getItemCount() - 1));
                    mRv.scrollToPosition(pos);
                    if (mPopupView instanceof TextView && mSectionProvider != null) {
                        ((TextView) mPopupView).setText(mSectionProvider.getSectionName(pos));
                        mPopupView.setVisibility(VISIBLE);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endFastScrolling();
                break;
        }
        return mIsDragging;
    }

    public void endFastScrolling() {
        mIsDragging = false;
        if (mPopupView != null) mPopupView.setVisibility(INVISIBLE);
    }

    public boolean isDraggingThumb() {
        return mIsDragging;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mThumbOffsetY < 0) return;
        float left = getWidth() - mWidth;
        canvas.drawRect(left, mThumbOffsetY, getWidth(), mThumbOffsetY + mThumbHeight, mThumbPaint);
    }

    public interface SectionProvider {
        String getSectionName(int position);
    }
}
