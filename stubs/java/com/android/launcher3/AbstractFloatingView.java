// Stand-in for Launcher3's AbstractFloatingView (com.android.launcher3): views floating over the home screen.
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.launcher3.views.ActivityContext;
import com.android.launcher3.views.BaseDragLayer;

public abstract class AbstractFloatingView extends LinearLayout {

    public static final int TYPE_FOLDER = 1;
    public static final int TYPE_ACTION_POPUP = 1 << 1;
    public static final int TYPE_WIDGETS_FULL_SHEET = 1 << 4;
    public static final int TYPE_ALL = 0xffff;

    protected boolean mIsOpen;

    public AbstractFloatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isOpen() {
        return mIsOpen;
    }

    protected abstract boolean isOfType(int type);

    public final void close(boolean animate) {
        handleClose(animate);
        mIsOpen = false;
    }

    /**
     * Launcher3 declares handleClose abstract; this stub supplies a default that just removes the
     * view from its parent at once and ignores animate.
     */
    protected void handleClose(boolean animate) {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public boolean onBackPressed() {
        close(true);
        return true;
    }

    public static <T extends AbstractFloatingView> T getOpenView(ActivityContext activity, int type) {
        BaseDragLayer dragLayer = activity.getDragLayer();
        if (dragLayer == null) return null;
        for (int i = dragLayer.getChildCount() - 1; i >= 0; i--) {
            View child = dragLayer.getChildAt(i);
            if (child instanceof AbstractFloatingView) {
                AbstractFloatingView view = (AbstractFloatingView) child;
                if (view.isOfType(type) && view.isOpen()) {
                    @SuppressWarnings("unchecked") T t = (T) view;
                    return t;
                }
            }
        }
        return null;
    }

    public static AbstractFloatingView getTopOpenView(ActivityContext activity) {
        return getOpenView(activity, TYPE_ALL);
    }

    public static void closeOpenViews(ActivityContext activity, boolean animate, int type) {
        BaseDragLayer dragLayer = activity.getDragLayer();
        if (dragLayer == null) return;
        for (int i = dragLayer.getChildCount() - 1; i >= 0; i--) {
            View child = dragLayer.getChildAt(i);
            if (child instanceof AbstractFloatingView) {
                AbstractFloatingView view = (AbstractFloatingView) child;
                if (view.isOfType(type)) {
                    view.close(animate);
                }
            }
        }
    }

    public static void closeAllOpenViews(ActivityContext activity, boolean animate) {
        closeOpenViews(activity, animate, TYPE_ALL);
    }

    public static void closeAllOpenViews(ActivityContext activity) {
        closeAllOpenViews(activity, true);
    }
}
