/*
 * Image view that slides down out of its slot and back, driven by show and hide. Both go through
 * toggle, which records the requested state in mVisible and moves the view by translationY,
 * animated over 200 ms or set at once. When the view has no height yet, the move waits for a
 * one-shot pre-draw listener that re-enters toggle with force set, which skips both the state
 * check and the zero-height check.
 */
package com.welrovan.smart.android.news;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

public class FloatingActionImage extends ImageView {

    private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();
    private static final int TRANSLATE_DURATION_MILLIS = 200;
    /**
     * Requested visibility, not the current on-screen position. It is set true at construction
     * outside edit mode and updated before any deferred move.
     */
    private boolean mVisible;

    public FloatingActionImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public FloatingActionImage(Context context) {
        this(context, null);
    }

    public FloatingActionImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (isInEditMode()) {
            return;
        }
        mVisible = true;
    }

    /**
     * Bottom margin in pixels, or 0 when the layout params carry no margins.
     */
    private int getMarginBottom() {
        int marginBottom = 0;
        final ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            marginBottom = ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
        }
        return marginBottom;

    }

    public boolean isVisible() {
        return mVisible;
    }

    public void show() {
        show(true);
    }

    public void hide() {
        hide(true);
    }
    public void show(boolean animate) {
        toggle(true, animate, false);
    }

    public void hide(boolean animate) {
        toggle(false, animate, false);
    }

    private void toggle(final boolean visible, final boolean animate, boolean force) {
        // Calls that request the current state do nothing, so repeated show or hide calls from
        // scroll events start no new animation.
        if (mVisible != visible || force) {
            mVisible = visible;
            final int height = getHeight();
            if (height == 0 && !force) {
                // Not laid out yet: retry once the view is about to be drawn
                ViewTreeObserver vto = getViewTreeObserver();
                if (vto.isAlive()) {
                    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            ViewTreeObserver currentVto = getViewTreeObserver();
                            if (currentVto.isAlive()) {
                                currentVto.removeOnPreDrawListener(this);
                            }
                            toggle(visible, animate, true);
                            return true;
                        }
                    });
                    return;
                }
            }
            // When hidden, the view moves its full height plus its bottom margin below its slot: a
            // height of 56 and a margin of 16 give 72. If the tree observer was not alive at
            // height 0, only the margin is used.
            final int translationY = visible ? 0 : getMarginBottom() + height;
            if (animate) {
                animate().setInterpolator(mInterpolator)
                        .setDuration(TRANSLATE_DURATION_MILLIS)
                        .translationY(translationY);
            } else {
                setTranslationY(translationY);
            }
            // A hidden view stops taking clicks even while the animation still has it partly on
            // screen.
            setClickable(visible);
        }
    }
}
