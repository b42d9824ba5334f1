// Stand-in for Launcher3's CellLayoutLayoutParams (com.android.launcher3.celllayout).
package com.android.launcher3.celllayout;

import android.view.ViewGroup;

public class CellLayoutLayoutParams extends ViewGroup.MarginLayoutParams {

    public int cellX;
    public int cellY;
    public int cellHSpan;
    public int cellVSpan;
    public int x;
    public int y;

    public CellLayoutLayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
        super(MATCH_PARENT, MATCH_PARENT);
        this.cellX = cellX;
        this.cellY = cellY;
        this.cellHSpan = cellHSpan;
        this.cellVSpan = cellVSpan;
    }

    /**
     * Places the item on the bare cell grid; Launcher3's setup also adds the border space between
     * cells and can mirror columns.
     */
    public void setup(int cellWidth, int cellHeight, int paddingLeft, int paddingTop) {
        width = cellHSpan * cellWidth - leftMargin - rightMargin;
        height = cellVSpan * cellHeight - topMargin - bottomMargin;
        x = paddingLeft + cellX * cellWidth + leftMargin;
        y = paddingTop + cellY * cellHeight + topMargin;
    }
}
