/*
 * Watches each touch stream on the home screen from its first DOWN, recording the down point and
 * the largest pointer count seen. Each MOVE checks for a mostly vertical downward drag. When one
 * passes, the action set for one or two fingers runs. From then on every event of that gesture is
 * intercepted and consumed by onControllerTouchEvent, until the next DOWN resets the state.
 */
package com.welrovan.smart.androidx.touch;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.android.launcher3.LauncherState;
import com.android.launcher3.util.TouchController;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.LauncherAction;
import com.welrovan.smart.androidx.NexusLauncherActivity;
import com.welrovan.smart.androidx.utils.LeanSettings;

/**
 * Runs the gesture actions chosen in the settings for a one or two finger swipe down on the
 * home screen.
 */
public class GestureSwipeController implements TouchController {

    private final NexusLauncherActivity mLauncher;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private int mMaxPointers;
    private boolean mHandled;

    public GestureSwipeController(NexusLauncherActivity launcher) {
        mLauncher = launcher;
        // Three times the system slop, so only a deliberate drag counts.
        mTouchSlop = ViewConfiguration.get(launcher).getScaledTouchSlop() * 3;
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mMaxPointers = 1;
                mHandled = false;
                return false;
            case MotionEvent.ACTION_POINTER_DOWN:
                // getPointerCount on POINTER_DOWN includes the new finger, so a second finger
                // raises the count to 2 even if the first finger lifts later.
                mMaxPointers = Math.max(mMaxPointers, ev.getPointerCount());
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mHandled || !mLauncher.isInState(LauncherState.NORMAL)
                        || mLauncher.getWorkspace() == null
                        || mLauncher.getWorkspace().isOnOrMovingToCustomContent()) {
                    return mHandled;
                }
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                // The drag must go down by more than the slop and at least twice as far down as
                // sideways. With a slop of 24 px, dy 30 and dx 10 pass, while dy 30 and dx 20 do
                // not.
                if (dy > mTouchSlop && dy > Math.abs(dx) * 2) {
                    int action;
                    if (mMaxPointers >= 2) {
                        action = LeanSettings.isTwoFingerDownEnabled() ? AppSettings.get().getGestureSwipeDown2() : 0;
                    } else {
                        action = LeanSettings.isOneFingerDownEnabled() ? AppSettings.get().getGestureSwipeDown() : 0;
                    }
                    if (action != LauncherAction.ACTION_NONE) {
                        mHandled = LauncherAction.onAction(action, mLauncher);
                    }
                }
                return mHandled;
            default:
                return mHandled;
        }
    }

    @Override
    public boolean onControllerTouchEvent(MotionEvent ev) {
        return true;
    }
}
