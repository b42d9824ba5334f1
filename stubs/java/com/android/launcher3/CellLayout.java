// Stand-in for Launcher3's CellLayout (com.android.launcher3): a grid of icons and widgets.
package com.android.launcher3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.celllayout.CellLayoutLayoutParams;

public class CellLayout extends ViewGroup {

    protected Drawable mBackground;
    protected boolean mJailContent = true;

    private final ShortcutAndWidgetContainer mShortcutsAndWidgets;
    private int mCountX = 4;
    private int mCountY = 5;
    private int mCellWidth;
    private int mCellHeight;
    private boolean mInvertIfRtl;
    private float mBackgroundAlpha;
    private float mScrollProgress;
    private OnTouchListener mInterceptTouchListener;
    private boolean[][] mOccupied = new boolean[mCountX][mCountY];

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        setClipToPadding(false);
        // Launcher3 loads the page background from a drawable resource; this stub uses a plain
        // colour drawable.
        mBackground = new ColorDrawable(0x33ffffff);
        mBackground.setCallback(this);
        mBackground.setAlpha(0);
        mShortcutsAndWidgets = new ShortcutAndWidgetContainer(context);
        addView(mShortcutsAndWidgets);
    }

    public ShortcutAndWidgetContainer getShortcutsAndWidgets() {
        return mShortcutsAndWidgets;
    }

    public void setGridSize(int x, int y) {
        mCountX = x;
        mCountY = y;
        mOccupied = new boolean[x][y];
        for (int i = 0; i < mShortcutsAndWidgets.getChildCount(); i++) {
            markCells(mShortcutsAndWidgets.getChildAt(i), true);
        }
        requestLayout();
    }

    public int getCountX() {
        return mCountX;
    }

    public int getCountY() {
        return mCountY;
    }

    public void setInvertIfRtl(boolean invert) {
        mInvertIfRtl = invert;
    }

    /**
     * Launcher3 hides the label of icons added to a hotseat layout; this stub leaves each child's
     * label visibility unchanged.
     */
    public boolean addViewToCellLayout(View child, int index, int childId, CellLayoutLayoutParams params,
            boolean markCells) {
        if (params.cellX < 0 || params.cellX > mCountX - 1 || params.cellY < 0 || params.cellY > mCountY - 1) {
            return false;
        }
        if (params.cellHSpan < 0) params.cellHSpan = mCountX;
        if (params.cellVSpan < 0) params.cellVSpan = mCountY;
        child.setId(childId);
        mShortcutsAndWidgets.addView(child, index, params);
        if (markCells) markCells(child, true);
        return true;
    }

    private void markCells(View child, boolean value) {
        if (!(child.getLayoutParams() instanceof CellLayoutLayoutParams)) return;
        CellLayoutLayoutParams lp = (CellLayoutLayoutParams) child.getLayoutParams();
        for (int x = lp.cellX; x < lp.cellX + lp.cellHSpan && x < mCountX; x++) {
            for (int y = lp.cellY; y < lp.cellY + lp.cellVSpan && y < mCountY; y++) {
                if (x >= 0 && y >= 0) mOccupied[x][y] = value;
            }
        }
    }

    public boolean isOccupied(int x, int y) {
        return mOccupied[x][y];
    }

    public int[] findFirstVacantCell() {
        for (int y = 0; y < mCountY; y++) {
            for (int x = 0; x < mCountX; x++) {
                if (!mOccupied[x][y]) return new int[]{x, y};
            }
        }
        return null;
    }

    @Override
    public void removeAllViewsInLayout() {
        mShortcutsAndWidgets.removeAllViewsInLayout();
        mOccupied = new boolean[mCountX][mCountY];
    }

    @Override
    public void removeAllViews() {
        mShortcutsAndWidgets.removeAllViews();
        mOccupied = new boolean[mCountX][mCountY];
    }

    public void enableHardwareLayer(boolean hasLayer) {
        mShortcutsAndWidgets.setLayerType(hasLayer ? LAYER_TYPE_HARDWARE : LAYER_TYPE_NONE, null);
    }

    public void setOnInterceptTouchListener(OnTouchListener listener) {
        mInterceptTouchListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mInterceptTouchListener != null && mInterceptTouchListener.onTouch(this, ev);
    }

    public void setScrollProgress(float progress) {
        mScrollProgress = progress;
    }

    public float getScrollProgress() {
        return mScrollProgress;
    }

    public void setBackgroundAlpha(float alpha) {
        if (mBackgroundAlpha != alpha) {
            mBackgroundAlpha = alpha;
            mBackground.setAlpha((int) (alpha * 255));
            invalidate();
        }
    }

    public float getBackgroundAlpha() {
        return mBackgroundAlpha;
    }

    public void setChildAlpha(float alpha) {
        mShortcutsAndWidgets.setAlpha(alpha);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return super.verifyDrawable(who) || who == mBackground;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBackgroundAlpha > 0) {
            mBackground.setBounds(0, 0, getWidth(), getHeight());
            mBackground.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int childHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        mCellWidth = childWidth / Math.max(1, mCountX);
        mCellHeight = childHeight / Math.max(1, mCountY);
        mShortcutsAndWidgets.setCellDimensions(mCellWidth, mCellHeight, mCountX, mCountY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
    }

    public int getCellWidth() {
        return mCellWidth;
    }

    public int getCellHeight() {
        return mCellHeight;
    }
}
