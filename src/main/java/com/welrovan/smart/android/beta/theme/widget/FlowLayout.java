/*
 * Measures each non-gone child, groups the children into lines in onMeasure and keeps those lines
 * in a field that onLayout then places, so layout depends on the grouping from the last measure.
 * Lines are filled in child order, or with a widest-first fit once relayoutToCompressAndAlign is
 * called. Size counts only the first maxLines lines, and children on later lines are laid out with
 * zero size.
 */
package com.welrovan.smart.android.beta.theme.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.welrovan.smart.android.beta.theme.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lays its children out left to right, wrapping onto new lines, up to a number of lines; children
 * that do not fit within those lines are not shown.
 */
public class FlowLayout extends ViewGroup {

    private int lineSpacing;
    private int maxLines;
    /**
     * Set only by relayoutToCompressAndAlign and never cleared, so once it is on, every later pass
     * uses the sorted fit and the spreading.
     */
    private boolean compressAndAlign = false;
    private final List<List<View>> lines = new ArrayList<>();

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
        // Default spacing between lines is 8dp in pixels; with no maxLine attribute, the line
        // count is unlimited.
        lineSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_lineSpacing,
                (int) (8 * getResources().getDisplayMetrics().density));
        maxLines = a.getInt(R.styleable.FlowLayout_maxLine, Integer.MAX_VALUE);
        a.recycle();
    }

    public void specifyLines(int lines) {
        maxLines = lines > 0 ? lines : Integer.MAX_VALUE;
        requestLayout();
    }

    /**
     * Reorders the children so the widest go first into the line with the most room left, which
     * packs more of them into the allowed lines, and spreads each line's spare room over its
     * children.
     */
    public void relayoutToCompressAndAlign() {
        compressAndAlign = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit, half of the int range is used as room, so adding child widths to
        // the running total stays clear of overflow.
        int available = (widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE / 2 : widthSize)
                - getPaddingLeft() - getPaddingRight();

        List<View> children = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            children.add(child);
        }

        lines.clear();
        if (compressAndAlign) {
            List<View> sorted = new ArrayList<>(children);
            // Widest first, then each child goes to the fitting line with the least used width.
            // With room 300 and widths 200, 150 and 100, the lines are [200] and [150, 100]: 100
            // fits both lines, and the second has more room left.
            Collections.sort(sorted, (a, b) -> Integer.compare(outerWidth(b), outerWidth(a)));
            List<Integer> used = new ArrayList<>();
            for (View child : sorted) {
                int w = outerWidth(child);
                int best = -1;
                for (int l = 0; l < lines.size(); l++) {
                    if (used.get(l) + w <= available && (best < 0 || used.get(l) < used.get(best))) best = l;
                }
                // No existing line fits, which includes a child wider than the room, so the child
                // starts a new line alone.
                if (best < 0) {
                    lines.add(new ArrayList<>());
                    used.add(0);
                    best = lines.size() - 1;
                }
                lines.get(best).add(child);
                used.set(best, used.get(best) + w);
            }
        } else {
            List<View> line = new ArrayList<>();
            int used = 0;
            for (View child : children) {
                int w = outerWidth(child);
                // A new line starts only when the current one already has a child, so a child
                // wider than the room still gets a line of its own.
                if (!line.isEmpty() && used + w > available) {
                    lines.add(line);
                    line = new ArrayList<>();
                    used = 0;
                }
                line.add(child);
                used += w;
            }
            if (!line.isEmpty()) lines.add(line);
        }

        int height = getPaddingTop() + getPaddingBottom();
        int maxWidth = 0;
        int shown = Math.min(lines.size(), maxLines);
        for (int l = 0; l < shown; l++) {
            int lineWidth = 0, lineHeight = 0;
            for (View child : lines.get(l)) {
                lineWidth += outerWidth(child);
                lineHeight = Math.max(lineHeight, outerHeight(child));
            }
            maxWidth = Math.max(maxWidth, lineWidth);
            height += lineHeight + (l > 0 ? lineSpacing : 0);
        }
        // EXACTLY takes the given width, AT_MOST takes the widest line plus padding capped at the
        // limit, and UNSPECIFIED takes the widest line plus padding.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : Math.min(maxWidth + getPaddingLeft() + getPaddingRight(),
                widthMode == MeasureSpec.AT_MOST ? widthSize : Integer.MAX_VALUE);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int available = r - l - getPaddingLeft() - getPaddingRight();
        int y = getPaddingTop();
        for (int i = 0; i < lines.size(); i++) {
            List<View> line = lines.get(i);
            if (i >= maxLines) {
                // Lines past maxLines get an empty box at the origin, so they take no space and
                // show nothing.
                for (View child : line) child.layout(0, 0, 0, 0);
                continue;
            }
            int lineWidth = 0, lineHeight = 0;
            for (View child : line) {
                lineWidth += outerWidth(child);
                lineHeight = Math.max(lineHeight, outerHeight(child));
            }
            // In compress mode, a line's spare room is split evenly across its children. With room
            // 300, 250 used and two children, each gets 25 more; any remainder of the division is
            // left unused.
            int extra = compressAndAlign && line.size() > 0 ? Math.max(0, available - lineWidth) / line.size() : 0;
            int x = getPaddingLeft();
            for (View child : line) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int cw = child.getMeasuredWidth();
                if (extra > 0) {
                    cw += extra;
                    // A widened child is measured again at its new exact width with its height
                    // kept, so its content fits the larger box.
                    child.measure(MeasureSpec.makeMeasureSpec(cw, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY));
                }
                int left = x + lp.leftMargin;
                int top = y + lp.topMargin;
                child.layout(left, top, left + cw, top + child.getMeasuredHeight());
                x += cw + lp.leftMargin + lp.rightMargin;
            }
            // The spacing added after the last shown line places nothing, so positions agree with
            // the height from onMeasure.
            y += lineHeight + lineSpacing;
        }
    }

    private static int outerWidth(View child) {
        // The cast holds because the layout-params overrides below give every child
        // MarginLayoutParams.
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        return child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
    }

    private static int outerHeight(View child) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        return child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }
}
