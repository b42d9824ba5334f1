/*
 * Draws a 3x3 dot grid and turns a finger drag into an ordered list of cells, reporting progress
 * to an OnPatternListener. onTouchEvent drives it: a down clears the old pattern and stops
 * ancestors from intercepting. Each move, including batched historical points, adds newly hit
 * cells through detectAndAddHit, and an up hands the listener a copy of the pattern. mPattern and
 * mPatternDrawLookup are updated together: the list keeps the order and the grid answers
 * membership for hit tests and drawing. onDraw renders this state using the display mode, the
 * stealth flag and the colors from loadTheme.
 */
package com.welrovan.smart.android.beta.lock.pattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.welrovan.smart.android.beta.theme.LockInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LockPatternView extends View {
    public static final int SIZE = 3;

    /**
     * Cells are created once per position and shared, so equal positions are the same object.
     */
    public static final class Cell {
        private static final Cell[][] sCells = new Cell[SIZE][SIZE];

        static {
            for (int i = 0; i < SIZE; i++) {
                for (int j = 0; j < SIZE; j++) {
                    sCells[i][j] = new Cell(i, j);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        /**
         * Returns the shared instance; positions outside 0..2 throw instead of creating a cell.
         */
        public static Cell of(int row, int column) {
            if (row < 0 || row >= SIZE || column < 0 || column >= SIZE) {
                throw new IllegalArgumentException("row and column must be in 0.." + (SIZE - 1));
            }
            return sCells[row][column];
        }

        @Override
        public String toString() {
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }

    /**
     * Only Wrong changes the drawing here; Correct and Animate are drawn alike.
     */
    public enum DisplayMode {
        Correct, Animate, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * A cell is added only when it is not yet in the lookup, so no cell appears twice and the list
     * stays within nine entries.
     */
    private final ArrayList<Cell> mPattern = new ArrayList<>(SIZE * SIZE);
    private final boolean[][] mPatternDrawLookup = new boolean[SIZE][SIZE];
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    private OnPatternListener mOnPatternListener;
    private DisplayMode mPatternDisplayMode = DisplayMode.Correct;
    private boolean mInputEnabled = true;
    private boolean mInStealthMode = false;
    private boolean mEnableHapticFeedback = true;
    private boolean mPatternInProgress = false;
    /**
     * Latest finger position, used for the trailing segment while a pattern is in progress.
     */
    private float mInProgressX = -1;
    private float mInProgressY = -1;
    /**
     * When set, it takes the intercept request instead of the direct parent.
     */
    private ViewPager mViewPager;

    /**
     * Defaults used until loadTheme supplies themed colors.
     */
    private int mRegularColor = 0xFFFFFFFF;
    private int mSuccessColor = 0xFFFFFFFF;
    private int mErrorColor = 0xFFF4511E;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        mDotPaint.setStyle(Paint.Style.FILL);
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeJoin(Paint.Join.ROUND);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        mOnPatternListener = onPatternListener;
    }

    public void setInStealthMode(boolean inStealthMode) {
        mInStealthMode = inStealthMode;
        invalidate();
    }

    public boolean isInStealthMode() {
        return mInStealthMode;
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        mEnableHapticFeedback = tactileFeedbackEnabled;
    }

    public void setInputEnabled(boolean inputEnabled) {
        mInputEnabled = inputEnabled;
    }

    public void setViewPager(ViewPager pager) {
        mViewPager = pager;
    }

    public void loadTheme(LockInterface lockPack) {
        // Each lookup also receives the current color, then the view redraws.
        mRegularColor = lockPack.getColor("pattern_normal", mRegularColor);
        mSuccessColor = lockPack.getColor("pattern_selected", mSuccessColor);
        mErrorColor = lockPack.getColor("pattern_wrong", mErrorColor);
        invalidate();
    }

    public void setDisplayMode(DisplayMode displayMode) {
        mPatternDisplayMode = displayMode;
        invalidate();
    }

    public List<Cell> getPattern() {
        // Copies the list, so later drawing does not change what the caller holds.
        return Collections.unmodifiableList(new ArrayList<>(mPattern));
    }

    /**
     * Resets the list, the lookup and the display mode, but leaves mPatternInProgress as it was.
     */
    public void clearPattern() {
        mPattern.clear();
        for (int i = 0; i < SIZE; i++) {
            for (int j = 0; j < SIZE; j++) {
                mPatternDrawLookup[i][j] = false;
            }
        }
        mPatternDisplayMode = DisplayMode.Correct;
        invalidate();
    }

    /**
     * Padding is excluded; for example, a 300 px wide view with no padding has 100 px cells with
     * centers at 50, 150 and 250.
     */
    private float getCellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) SIZE;
    }

    private float getCellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
    }

    private float getCenterXForColumn(int column) {
        return getPaddingLeft() + column * getCellWidth() + getCellWidth() / 2f;
    }

    private float getCenterYForRow(int row) {
        return getPaddingTop() + row * getCellHeight() + getCellHeight() / 2f;
    }

    private Cell checkForNewHit(float x, float y) {
        final float cellWidth = getCellWidth();
        final float cellHeight = getCellHeight();
        // The radius is 35% of the smaller cell side, 35 px for 100 px cells, so the circles
        // cannot overlap. Touches between dots, or on a dot already used, return null.
        final float hitRadius = Math.min(cellWidth, cellHeight) * 0.35f;
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                float dx = x - getCenterXForColumn(column);
                float dy = y - getCenterYForRow(row);
                if (dx * dx + dy * dy <= hitRadius * hitRadius) {
                    return mPatternDrawLookup[row][column] ? null : Cell.of(row, column);
                }
            }
        }
        return null;
    }

    private Cell detectAndAddHit(float x, float y) {
        final Cell cell = checkForNewHit(x, y);
        if (cell == null) {
            return null;
        }
        // A jump of two rows, two columns or both from the last cell, in a straight or diagonal
        // line, first adds the unused middle cell. For example, (0,0) to (0,2) adds (0,1), and
        // (0,0) to (2,2) adds (1,1); a move such as (0,0) to (1,2) adds nothing extra.
        if (!mPattern.isEmpty()) {
            final Cell lastCell = mPattern.get(mPattern.size() - 1);
            int dRow = cell.row - lastCell.row;
            int dColumn = cell.column - lastCell.column;
            if ((Math.abs(dRow) == 2 || dRow == 0) && (Math.abs(dColumn) == 2 || dColumn == 0)) {
                int middleRow = lastCell.row + Integer.signum(dRow) * (Math.abs(dRow) / 2);
                int middleColumn = lastCell.column + Integer.signum(dColumn) * (Math.abs(dColumn) / 2);
                if (!mPatternDrawLookup[middleRow][middleColumn]) {
                    addCellToPattern(Cell.of(middleRow, middleColumn));
                }
            }
        }
        addCellToPattern(cell);
        // The flag makes the feedback play even when the system setting for it is off.
        if (mEnableHapticFeedback) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        return cell;
    }

    /**
     * The list and the lookup must change together; the listener gets a copy.
     */
    private void addCellToPattern(Cell newCell) {
        mPatternDrawLookup[newCell.row][newCell.column] = true;
        mPattern.add(newCell);
        if (mOnPatternListener != null) {
            mOnPatternListener.onPatternCellAdded(new ArrayList<>(mPattern));
        }
    }

    private void setPagerLocked(boolean locked) {
        if (mViewPager != null) {
            // On a ViewGroup the request also travels up through its ancestors, so the whole chain
            // stops intercepting while a pattern is drawn.
            mViewPager.requestDisallowInterceptTouchEvent(locked);
        } else if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(locked);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the event go to other views while input is off.
        if (!mInputEnabled || !isEnabled()) {
            return false;
        }
        final float x = event.getX();
        final float y = event.getY();
        // getAction keeps pointer-index bits, so secondary-pointer actions match no case and
        // return false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The previous pattern is cleared on every down, even one that misses all dots.
                clearPattern();
                setPagerLocked(true);
                if (mOnPatternListener != null) {
                    mOnPatternListener.onPatternCleared();
                }
                // onPatternStart fires here only when the down lands on a dot; otherwise
                // handleMove fires it at the first hit.
                if (detectAndAddHit(x, y) != null) {
                    mPatternInProgress = true;
                    mPatternDisplayMode = DisplayMode.Correct;
                    if (mOnPatternListener != null) {
                        mOnPatternListener.onPatternStart();
                    }
                }
                mInProgressX = x;
                mInProgressY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Historical points come first, so dots crossed between delivered events are still
                // tested in order.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    handleMove(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                handleMove(x, y);
                return true;
            case MotionEvent.ACTION_UP:
                setPagerLocked(false);
                // An up with no cells reports nothing; otherwise the finished pattern stays on
                // screen until the next down or clearPattern.
                if (!mPattern.isEmpty()) {
                    mPatternInProgress = false;
                    if (mOnPatternListener != null) {
                        mOnPatternListener.onPatternDetected(new ArrayList<>(mPattern));
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                setPagerLocked(false);
                // Only a pattern still being drawn is discarded on cancel.
                if (mPatternInProgress) {
                    mPatternInProgress = false;
                    clearPattern();
                    if (mOnPatternListener != null) {
                        mOnPatternListener.onPatternCleared();
                    }
                }
                return true;
        }
        return false;
    }

    /**
     * Adds any dot hit at this point, starts the pattern on its first hit and moves the trailing
     * segment's end.
     */
    private void handleMove(float x, float y) {
        Cell hit = detectAndAddHit(x, y);
        if (hit != null && !mPatternInProgress) {
            mPatternInProgress = true;
            if (mOnPatternListener != null) {
                mOnPatternListener.onPatternStart();
            }
        }
        mInProgressX = x;
        mInProgressY = y;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // The view is forced square using the smaller side; for example, 1080 x 600 becomes 600 x
        // 600. With an unconstrained height the width is used instead.
        int size = Math.min(width, height);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            size = width;
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For 100 px cells, idle dots have radius 8, active dots 14 and the path is 8 px wide.
        final float cellSize = Math.min(getCellWidth(), getCellHeight());
        final float dotRadius = cellSize * 0.08f;
        final float activeRadius = cellSize * 0.14f;
        // Stealth mode hides the path and the active dots, except in Wrong mode, so a failed
        // attempt is still shown.
        final boolean drawPath = !mInStealthMode || mPatternDisplayMode == DisplayMode.Wrong;
        final int activeColor = mPatternDisplayMode == DisplayMode.Wrong ? mErrorColor : mSuccessColor;

        if (drawPath && !mPattern.isEmpty()) {
            mPath.rewind();
            for (int i = 0; i < mPattern.size(); i++) {
                Cell cell = mPattern.get(i);
                float cx = getCenterXForColumn(cell.column);
                float cy = getCenterYForRow(cell.row);
                if (i == 0) {
                    mPath.moveTo(cx, cy);
                } else {
                    mPath.lineTo(cx, cy);
                }
            }
            // Extends the path to the finger while a pattern is being drawn.
            if (mPatternInProgress) {
                mPath.lineTo(mInProgressX, mInProgressY);
            }
            mPathPaint.setColor(activeColor);
            // Set after the color, so the path is drawn at half alpha whatever the theme color's
            // alpha.
            mPathPaint.setAlpha(128);
            mPathPaint.setStrokeWidth(dotRadius);
            canvas.drawPath(mPath, mPathPaint);
        }

        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                boolean active = drawPath && mPatternDrawLookup[row][column];
                mDotPaint.setColor(active ? activeColor : mRegularColor);
                canvas.drawCircle(getCenterXForColumn(column), getCenterYForRow(row),
                        active ? activeRadius : dotRadius, mDotPaint);
            }
        }
    }
}
