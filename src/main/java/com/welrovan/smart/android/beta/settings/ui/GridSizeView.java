/*
 * Preview that draws a rows-by-columns grid of rounded squares, one centred in each cell of the
 * padded area.
 */
package com.welrovan.smart.android.beta.settings.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class GridSizeView extends View {
    private int mRows = 5;
    private int mColumns = 5;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCell = new RectF();

    public GridSizeView(Context context) {
        this(context, null);
    }

    public GridSizeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridSizeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x99FFFFFF);
    }

    public void setMetrics(int rows, int columns) {
        // Values below 1 are raised to 1, which also keeps onDraw from dividing by zero.
        mRows = Math.max(1, rows);
        mColumns = Math.max(1, columns);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn until the content area has a positive size.
        if (width <= 0 || height <= 0) return;
        float cellWidth = width / mColumns;
        float cellHeight = height / mRows;
        // Each square is 60% of the smaller cell side, so squares stay square and leave gaps. A
        // 300x200 area with 5x5 cells gives 60x40 cells and 24px squares with corner radius 6.
        float size = Math.min(cellWidth, cellHeight) * 0.6f;
        float radius = size / 4;
        for (int row = 0; row < mRows; row++) {
            for (int column = 0; column < mColumns; column++) {
                // Each square is centred in its cell, offset by the left and top padding.
                float cx = getPaddingLeft() + cellWidth * column + cellWidth / 2;
                float cy = getPaddingTop() + cellHeight * row + cellHeight / 2;
                mCell.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
                canvas.drawRoundRect(mCell, radius, radius, mPaint);
            }
        }
    }
}
