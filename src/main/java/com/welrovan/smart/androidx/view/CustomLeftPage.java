/*
 * A cell layout used as a left page, whose content view comes from ContentLeftPageNoFeed, looked
 * up through the launcher. It ignores insets and drops any padding. Once disableDragTarget is
 * called, the page stops drawing and stops claiming its background drawable.
 */
package com.welrovan.smart.androidx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.android.launcher3.CellLayout;
import com.android.launcher3.Insettable;
import com.android.launcher3.Launcher;
import com.welrovan.smart.android.beta.widget.ContentLeftPageNoFeed;

public class CustomLeftPage extends CellLayout implements Insettable {
    /**
     * Starts true. The shown code only ever clears it.
     */
    private boolean mIsDragTarget = true;

    public CustomLeftPage(Context context) {
        super(context);
    }

    public CustomLeftPage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomLeftPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClipToPadding(false);
    }

    /**
     * Looks the view up from the launcher again on each call instead of caching it.
     */
    public View getLayer(Launcher launcher) {
        return ContentLeftPageNoFeed.getLeftContent(launcher);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        if (super.verifyDrawable(who)) {
            return true;
        }
        // The inherited background counts as this view's drawable only while the page is still a
        // drag target.
        return mIsDragTarget && (who == mBackground);
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
    }

    @Override
    public void setInsets(Rect insets) {}

    @Override
    protected void onDraw(Canvas canvas) {
        // After disableDragTarget, nothing from the cell layout's own drawing appears, background
        // included.
        if (!mIsDragTarget) return;
        super.onDraw(canvas);
    }

    public void disableDragTarget() {
        mIsDragTarget = false;
    }

    public boolean isDragTarget() {
        return mIsDragTarget;
    }

    public void disableJailContent() {
        mJailContent = false;
    }

    // Padding is always forced to zero, whatever is requested
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(0, 0, 0, 0);
    }
}
