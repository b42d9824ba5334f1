/*
 * Base gesture listener holding an optional, replaceable callback for long presses.
 */
package com.welrovan.smart.android.beta.gesture

import android.view.MotionEvent

abstract class DesktopGestureListener(var callback: Callback? = null) : SimpleFingerGestures.OnFingerGestureListener {

    interface Callback {
        fun onLongPress(ev: MotionEvent)
    }
}
