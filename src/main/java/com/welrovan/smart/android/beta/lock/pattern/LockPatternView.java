package com.welrovan.smart.android.beta.lock.pattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.welrovan.smart.android.beta.snakegame.R;
import com.welrovan.smart.android.beta.theme.LockInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LockPatternView extends View {
    static final int SIZE = 3;

    public static class Cell {
        private static final Cell[][] sCells = new Cell[SIZE][SIZE];

        static {
            for (int i = 0; i < SIZE; i++)
                for (int j = 0; j < SIZE; j++)
                    sCells[i][j] = new Cell(i, j);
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

        public static Cell of(int row, int column) {
            return sCells[row][column];
        }

        @Override
        public String toString() {
            return "(" + row + "," + column + ")";
        }
    }

    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    private final ArrayList<Cell> mPattern = new ArrayList<>(SIZE * SIZE);
    private final boolean[][] mPatternDrawLookup = new boolean[SIZE][SIZE];
    private OnPatternListener mOnPatternListener;
    private DisplayMode mPatternDisplayMode = DisplayMode.Correct;
    private boolean mInputEnabled = true;
    private boolean mInStealthMode = false;
    private boolean mEnableHapticFeedback = true;
    private boolean mPatternInProgress = false;
    private float mInProgressX = -1;
    private float mInProgressY = -1;
    private ViewPager mViewPager;

    private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    private Drawable mCellNormal;
    private Drawable mCellTouched;
    private Drawable mCellWrong;
    private int mLineColor = 0xFFFFFFFF;
    private int mWrongColor = 0xFFF44336;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeJoin(Paint.Join.ROUND);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
        mPathPaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        mCellNormal = ContextCompat.getDrawable(context, R.drawable.lock_pattern);
        mCellTouched = ContextCompat.getDrawable(context, R.drawable.lock_pattern_touch);
        mCellWrong = ContextCompat.getDrawable(context, R.drawable.lock_pattern_wrong);
    }

    public void setInStealthMode(boolean inStealthMode) {
        mInStealthMode = inStealthMode;
        invalidate();
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        mEnableHapticFeedback = tactileFeedbackEnabled;
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        mOnPatternListener = onPatternListener;
    }

    public void setInputEnabled(boolean enabled) {
        mInputEnabled = enabled;
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        mPatternDisplayMode = displayMode;
        invalidate();
    }

    public void clearPattern() {
        mPattern.clear();
        for (boolean[] row : mPatternDrawLookup)
            Arrays.fill(row, false);
        mPatternDisplayMode = DisplayMode.Correct;
        invalidate();
    }

    public void loadTheme(LockInterface lockInterface) {
        Drawable normal = lockInterface.loadDrawable("pattern");
        Drawable touched = lockInterface.loadDrawable("pattern_touch");
        Drawable wrong = lockInterface.loadDrawable("pattern_wrong");
        if (normal != null)
            mCellNormal = normal;
        if (touched != null)
            mCellTouched = touched;
        if (wrong != null)
            mCellWrong = wrong;
        mLineColor = lockInterface.getColor("pattern_line", mLineColor);
        mWrongColor = lockInterface.getColor("pattern_line_wrong", mWrongColor);
        invalidate();
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) SIZE;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
    }

    private float centerX(int column) {
        return getPaddingLeft() + column * cellWidth() + cellWidth() / 2f;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * cellHeight() + cellHeight() / 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int size = Math.min(width, height);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED)
            size = width;
        setMeasuredDimension(size, size);
    }

    private Cell hitCell(float x, float y) {
        float w = cellWidth();
        float h = cellHeight();
        int column = (int) ((x - getPaddingLeft()) / w);
        int row = (int) ((y - getPaddingTop()) / h);
        if (column < 0 || column >= SIZE || row < 0 || row >= SIZE)
            return null;
        float hitRadius = Math.min(w, h) * 0.35f;
        if (Math.abs(x - centerX(column)) > hitRadius || Math.abs(y - centerY(row)) > hitRadius)
            return null;
        return Cell.of(row, column);
    }

    private void addCell(Cell cell) {
        if (!mPattern.isEmpty()) {
            Cell last = mPattern.get(mPattern.size() - 1);
            int dRow = cell.row - last.row;
            int dColumn = cell.column - last.column;
            if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1) {
                int midRow = last.row + dRow / 2;
                int midColumn = last.column + dColumn / 2;
                if ((dRow % 2 == 0) && (dColumn % 2 == 0) && !mPatternDrawLookup[midRow][midColumn]) {
                    mPatternDrawLookup[midRow][midColumn] = true;
                    mPattern.add(Cell.of(midRow, midColumn));
                }
            }
        }
        mPatternDrawLookup[cell.row][cell.column] = true;
        mPattern.add(cell);
        if (mEnableHapticFeedback)
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        if (mOnPatternListener != null)
            mOnPatternListener.onPatternCellAdded(Collections.unmodifiableList(new ArrayList<>(mPattern)));
    }

    private void detectAndAdd(float x, float y) {
        Cell cell = hitCell(x, y);
        if (cell != null && !mPatternDrawLookup[cell.row][cell.column])
            addCell(cell);
    }

    private void disallowParents(boolean disallow) {
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(disallow);
        if (mViewPager != null)
            mViewPager.requestDisallowInterceptTouchEvent(disallow);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mInputEnabled || !isEnabled())
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                disallowParents(true);
                mPatternInProgress = true;
                if (mOnPatternListener != null)
                    mOnPatternListener.onPatternStart();
                detectAndAdd(event.getX(), event.getY());
                mInProgressX = event.getX();
                mInProgressY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mPatternInProgress)
                    return true;
                for (int i = 0; i < event.getHistorySize(); i++)
                    detectAndAdd(event.getHistoricalX(i), event.getHistoricalY(i));
                detectAndAdd(event.getX(), event.getY());
                mInProgressX = event.getX();
                mInProgressY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (!mPatternInProgress)
                    return true;
                mPatternInProgress = false;
                disallowParents(false);
                invalidate();
                if (mOnPatternListener != null) {
                    if (mPattern.isEmpty())
                        mOnPatternListener.onPatternCleared();
                    else
                        mOnPatternListener.onPatternDetected(new ArrayList<>(mPattern));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mPatternInProgress) {
                    mPatternInProgress = false;
                    disallowParents(false);
                    clearPattern();
                    if (mOnPatternListener != null)
                        mOnPatternListener.onPatternCleared();
                }
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean wrong = mPatternDisplayMode == DisplayMode.Wrong;
        boolean showPath = !mInStealthMode || wrong;
        float w = cellWidth();
        float h = cellHeight();
        float radius = Math.min(w, h) * 0.3f;

        if (showPath && !mPattern.isEmpty()) {
            mPathPaint.setColor(wrong ? mWrongColor : mLineColor);
            mPathPaint.setAlpha(wrong ? 255 : 180);
            mPath.rewind();
            for (int i = 0; i < mPattern.size(); i++) {
                Cell cell = mPattern.get(i);
                if (i == 0)
                    mPath.moveTo(centerX(cell.column), centerY(cell.row));
                else
                    mPath.lineTo(centerX(cell.column), centerY(cell.row));
            }
            if (mPatternInProgress)
                mPath.lineTo(mInProgressX, mInProgressY);
            canvas.drawPath(mPath, mPathPaint);
        }

        for (int i = 0; i < SIZE; i++) {
            for (int j = 0; j < SIZE; j++) {
                float cx = centerX(j);
                float cy = centerY(i);
                boolean selected = showPath && mPatternDrawLookup[i][j];
                Drawable d = !selected ? mCellNormal : (wrong ? mCellWrong : mCellTouched);
                mRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
                if (d != null) {
                    d.setBounds((int) mRect.left, (int) mRect.top, (int) mRect.right, (int) mRect.bottom);
                    d.draw(canvas);
                } else {
                    mDotPaint.setColor(!selected ? 0x80FFFFFF : (wrong ? mWrongColor : mLineColor));
                    canvas.drawCircle(cx, cy, radius / 3f, mDotPaint);
                }
            }
        }
    }
}
