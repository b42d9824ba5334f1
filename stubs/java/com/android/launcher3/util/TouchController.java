// Stand-in for Launcher3's TouchController (com.android.launcher3.util).
package com.android.launcher3.util;

import android.view.MotionEvent;

public interface TouchController {

    boolean onControllerTouchEvent(MotionEvent ev);

    boolean onControllerInterceptTouchEvent(MotionEvent ev);
}
