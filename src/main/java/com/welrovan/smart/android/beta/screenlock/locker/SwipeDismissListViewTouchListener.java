/*
 * Turns horizontal drags on a ListView row into swipe-to-dismiss. On ACTION_DOWN it finds the
 * touched child and asks the callbacks whether swiping, and dismissing that position, are allowed.
 * ACTION_MOVE slides and fades the row once the drag passes the slop and is mostly horizontal.
 * ACTION_UP decides from distance or fling speed whether to animate the row off screen and report
 * it, or snap it back. reset clears the per-gesture state after each up or cancel, and an optional
 * ViewPager is kept from intercepting while a swipe runs.
 */
package com.welrovan.smart.android.beta.screenlock.locker;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    /**
     * canSwipe gates the whole gesture and canDismiss gates one position. onDismiss receives the
     * dismissed position as a one-element array after the exit animation ends.
     */
    public interface DismissCallbacks {
        void onDismiss(ListView listView, int[] reverseSortedPositions);

        boolean canSwipe();

        boolean canDismiss(int position);
    }

    private final ListView mListView;
    private final DismissCallbacks mCallbacks;
    private final int mSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private final long mAnimationTime;
    private ViewPager mViewPager;

    private float mDownX;
    private float mDownY;
    private boolean mSwiping;
    private int mDownPosition = ListView.INVALID_POSITION;
    private View mDownView;
    private VelocityTracker mVelocityTracker;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        mSlop = vc.getScaledTouchSlop();
        // The platform minimum fling speed is multiplied by 16, so only a clearly fast flick
        // dismisses a row that was not dragged past half the width.
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mAnimationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        mListView = listView;
        mCallbacks = callbacks;
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
    }

    /**
     * Both the list and, when set, the ViewPager must stop intercepting, or the pager could take a
     * horizontal swipe and change page instead.
     */
    private void disallowParent(boolean disallow) {
        mListView.requestDisallowInterceptTouchEvent(disallow);
        if (mViewPager != null)
            mViewPager.requestDisallowInterceptTouchEvent(disallow);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (!mCallbacks.canSwipe())
                    return false;
                mDownView = findChild(event);
                if (mDownView != null) {
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();
                    mDownPosition = mListView.getPositionForView(mDownView);
                    if (mCallbacks.canDismiss(mDownPosition)) {
                        mVelocityTracker = VelocityTracker.obtain();
                        mVelocityTracker.addMovement(event);
                    } else {
                        mDownView = null;
                    }
                }
                // Returns false even when a row was hit, so the list still gets the down event for
                // its own clicks and scrolling.
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker == null || mDownView == null)
                    break;
                mVelocityTracker.addMovement(event);
                float deltaX = event.getRawX() - mDownX;
                float deltaY = event.getRawY() - mDownY;
                // A swipe starts only when horizontal travel exceeds the slop and vertical travel
                // is under half of it. With slop 8, a drag of dx 20 and dy 9 starts one; dx 20 and
                // dy 11 does not.
                if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    mSwiping = true;
                    disallowParent(true);
                    // A synthetic cancel makes the list drop its pressed state and pending click
                    // for the row that is now being swiped.
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    mListView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (mSwiping) {
                    mDownView.setTranslationX(deltaX);
                    // Alpha falls linearly and reaches zero at half the list width; on a 1000px
                    // list a 250px drag gives 1 - 2*250/1000 = 0.5.
                    mDownView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / mListView.getWidth())));
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (mVelocityTracker == null || mDownView == null)
                    break;
                float deltaX = event.getRawX() - mDownX;
                mVelocityTracker.addMovement(event);
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityX = mVelocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(mVelocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // Dragging past half the width dismisses toward the drag direction, whatever the
                // speed.
                if (Math.abs(deltaX) > mListView.getWidth() / 2f && mSwiping) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (mMinFlingVelocity <= absVelocityX && absVelocityX <= mMaxFlingVelocity
                        && absVelocityY < absVelocityX && mSwiping) {
                    // A fling dismisses only when its direction matches the net drag, so a drag
                    // right followed by a quick flick left snaps back.
                    dismiss = (velocityX < 0) == (deltaX < 0);
                    dismissRight = velocityX > 0;
                }
                // Copied into locals because reset below clears the fields before the animation's
                // end action runs.
                final View downView = mDownView;
                final int downPosition = mDownPosition;
                if (dismiss && downPosition != ListView.INVALID_POSITION) {
                    downView.animate()
                            .translationX(dismissRight ? mListView.getWidth() : -mListView.getWidth())
                            .alpha(0)
                            .setDuration(mAnimationTime)
                            .withEndAction(() -> {
                                // Translation and alpha are restored before onDismiss, so a view
                                // the list reuses does not appear shifted or invisible.
                                downView.setTranslationX(0);
                                downView.setAlpha(1f);
                                mCallbacks.onDismiss(mListView, new int[]{downPosition});
                            });
                } else {
                    downView.animate().translationX(0).alpha(1).setDuration(mAnimationTime);
                }
                reset();
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                // Only a row that had started swiping has moved, so only that row needs animating
                // back.
                if (mDownView != null && mSwiping)
                    mDownView.animate().translationX(0).alpha(1).setDuration(mAnimationTime);
                reset();
                break;
            }
        }
        return false;
    }

    /**
     * Recycles the velocity tracker and clears every per-gesture field. Parent interception is
     * re-enabled only if this gesture had disabled it.
     */
    private void reset() {
        if (mVelocityTracker != null)
            mVelocityTracker.recycle();
        mVelocityTracker = null;
        if (mSwiping)
            disallowParent(false);
        mDownX = 0;
        mDownY = 0;
        mDownView = null;
        mDownPosition = ListView.INVALID_POSITION;
        mSwiping = false;
    }

    /**
     * Converts the raw screen point to list coordinates and returns the first visible child whose
     * hit rectangle contains it, or null over empty space.
     */
    private View findChild(MotionEvent event) {
        Rect rect = new Rect();
        int[] listViewCoords = new int[2];
        mListView.getLocationOnScreen(listViewCoords);
        int x = (int) event.getRawX() - listViewCoords[0];
        int y = (int) event.getRawY() - listViewCoords[1];
        for (int i = 0; i < mListView.getChildCount(); i++) {
            View child = mListView.getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains(x, y))
                return child;
        }
        return null;
    }
}
