/*
 * A round image button that hides by sliding down out of view and shows by sliding back into
 * place. show and hide both go through toggle, which records the visible flag. If the view has not
 * been laid out yet, toggle waits until it has a height. It then either animates or sets the
 * vertical offset, and turns clicks off while the button is hidden.
 */
package com.welrovan.smart.android.beta.theme.view;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageButton;

/**
 * A round floating button that slides out below its parent's bottom edge when hidden.
 */
public class FloatingActionButton extends ImageButton {

    private static final int TRANSLATE_DURATION_MILLIS = 200;
    private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();
    private final ShapeDrawable mBackground = new ShapeDrawable(new OvalShape());
    /**
     * Target state, set as soon as a change is asked for, even before a deferred move runs.
     */
    private boolean mVisible = true;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBackground.getPaint().setColor(0xFF303F9F);
        setBackground(mBackground);
        setScaleType(ScaleType.CENTER);
        // Elevation of 6dp, converted to pixels, for the shadow.
        setElevation(6 * getResources().getDisplayMetrics().density);
    }

    public void setColor(int color) {
        mBackground.getPaint().setColor(color);
        invalidate();
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void show(boolean animate) {
        toggle(true, animate, false);
    }

    public void hide(boolean animate) {
        toggle(false, animate, false);
    }

    private int getMarginBottom() {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            return ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
        }
        return 0;
    }

    /**
     * force skips both the no-change check and the zero-height wait; only the pre-draw callback
     * passes true, because mVisible already holds the new state by then.
     */
    private void toggle(final boolean visible, final boolean animate, boolean force) {
        if (mVisible != visible || force) {
            mVisible = visible;
            int height = getHeight();
            // A height of 0 means no layout yet, so the offset would be wrong; the move waits for
            // the first pre-draw, when the size is known. If the observer is not alive, it goes
            // ahead with height 0.
            if (height == 0 && !force) {
                ViewTreeObserver vto = getViewTreeObserver();
                if (vto.isAlive()) {
                    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // The observer fetched earlier may have been replaced since, so the
                            // current one is asked to drop this one-shot listener.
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
            // The hidden offset moves the button down by its own height plus its bottom margin; a
            // 56px button with a 16px margin slides down 72px.
            int translationY = visible ? 0 : height + getMarginBottom();
            if (animate) {
                animate().setInterpolator(mInterpolator)
                        .setDuration(TRANSLATE_DURATION_MILLIS)
                        .translationY(translationY);
            } else {
                setTranslationY(translationY);
            }
            setClickable(visible);
        }
    }
}
