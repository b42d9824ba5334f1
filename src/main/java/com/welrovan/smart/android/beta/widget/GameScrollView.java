/*
 * A NestedScrollView whose touch scrolling can be turned off at run time. While the flag is false,
 * both touch callbacks return false without reaching NestedScrollView, so the view neither
 * intercepts nor handles drags. SnakeGameLayout locks it while its game runs.
 */
package com.welrovan.smart.android.beta.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

public  class GameScrollView extends NestedScrollView {

    /**
     * Starts true, so the view scrolls like a plain NestedScrollView until setScrolling(false) is
     * called.
     */
    private boolean enableScrolling = true;

    public GameScrollView(Context context) {
        super(context);
    }

    public GameScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollingEnabled())
            return super.onInterceptTouchEvent(ev);
        else
            return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollingEnabled())
            return super.onTouchEvent(ev);
        else
            return false;
    }

    private boolean scrollingEnabled() {
        return enableScrolling;
    }

    /**
     * Only touch input is gated; programmatic calls such as scrollTo still move the view while
     * disabled.
     */
    public void setScrolling(boolean enableScrolling) {
        this.enableScrolling = enableScrolling;
    }

}
