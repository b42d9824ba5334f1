// Stand-in for Launcher3's BaseDragLayer (com.android.launcher3.views).
package com.android.launcher3.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.launcher3.InsettableFrameLayout;
import com.android.launcher3.util.TouchController;

public class BaseDragLayer extends InsettableFrameLayout {

    private final Rect mHitRect = new Rect();
    protected TouchController[] mControllers = new TouchController[0];
    private TouchController mActiveController;

    public BaseDragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchControllers(TouchController[] controllers) {
        mControllers = controllers;
    }

    public boolean isEventOverView(View view, MotionEvent ev) {
        if (view == null) return false;
        getDescendantRectRelativeToSelf(view, mHitRect);
        return mHitRect.contains((int) ev.getX(), (int) ev.getY());
    }

    public void getDescendantRectRelativeToSelf(View descendant, Rect r) {
        int[] loc = new int[2];
        int[] self = new int[2];
        descendant.getLocationInWindow(loc);
        getLocationInWindow(self);
        int left = loc[0] - self[0];
        int top = loc[1] - self[1];
        r.set(left, top, left + descendant.getWidth(), top + descendant.getHeight());
    }

    public Rect getInsets() {
        return mInsets;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mActiveController = null;
        }
        if (mActiveController == null) {
            // Only the controllers set through setTouchControllers are asked, in array order;
            // Launcher3 first offers the event to the topmost open floating view.
            for (TouchController c : mControllers) {
                if (c.onControllerInterceptTouchEvent(ev)) {
                    mActiveController = c;
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mActiveController != null) {
            return mActiveController.onControllerTouchEvent(ev);
        }
        // With no active controller this just returns false; Launcher3 tries to find a controller
        // here as well.
        return false;
    }
}
