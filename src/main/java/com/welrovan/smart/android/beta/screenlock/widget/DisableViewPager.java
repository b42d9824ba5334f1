/*
 * A ViewPager whose paging can be switched off: while the flag is false, both touch hooks return
 * false, so the pager neither intercepts nor handles the touch. Any exception from the base
 * ViewPager handling is also turned into false.
 */
package com.welrovan.smart.android.beta.screenlock.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class DisableViewPager extends ViewPager {

    /**
     * Starts true, so a new pager swipes normally until setPagingEnabled(false) is called.
     */
    private boolean enableTouch = true;

    public DisableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisableViewPager(Context context) {
        super(context);
    }

    public void setPagingEnabled(boolean enabled) {
        enableTouch = enabled;
        postInvalidate(); // 강제로 그려주기
    }


    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        try {
            // The flag is checked before calling super, so while disabled the base class never
            // sees the touch and can't begin a drag.
            if (!enableTouch) {
                return false;
            }
            return super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            // swallow and treat as not intercepted
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        try {
            if (!enableTouch) {
                return false;
            }
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            // swallow and treat as not handled
        }

        return false;
    }

}
