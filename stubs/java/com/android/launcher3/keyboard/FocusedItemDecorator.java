// Stand-in for Launcher3's FocusedItemDecorator (com.android.launcher3.keyboard).
package com.android.launcher3.keyboard;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class FocusedItemDecorator extends RecyclerView.ItemDecoration {

    private final View mContainer;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View mFocusedView;

    public FocusedItemDecorator(View container) {
        mContainer = container;
        mPaint.setColor(Color.argb(0x40, 0xff, 0xff, 0xff));
    }

    public View.OnFocusChangeListener getFocusListener() {
        return (v, hasFocus) -> {
            mFocusedView = hasFocus ? v : (mFocusedView == v ? null : mFocusedView);
            mContainer.invalidate();
        };
    }

    /**
     * Draws a plain translucent rectangle over the focused child with no animation, unlike
     * Launcher3, whose focus highlight animates between items.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mFocusedView != null && mFocusedView.getParent() == parent) {
            c.drawRect(mFocusedView.getLeft(), mFocusedView.getTop(), mFocusedView.getRight(),
                    mFocusedView.getBottom(), mPaint);
        }
    }
}
