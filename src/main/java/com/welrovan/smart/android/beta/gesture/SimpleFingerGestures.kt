/*
 * Turns raw touch events into finger-count gestures: onTouch feeds every event to a
 * GestureDetector and to GestureAnalyser, and marks tracking slots as fingers go down. When a
 * finger lifts during a tracked touch, it asks the analyser for a gesture, and doCallBack maps
 * that gesture's numeric flag to a swipe-down, pinch, unpinch or double-tap call on the listener.
 * The tracking array is the state shared between the down and up branches.
 */
package com.welrovan.smart.android.beta.gesture

import android.content.Context
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent

class SimpleFingerGestures(context: Context) : GestureDetector.SimpleOnGestureListener() {

    interface OnFingerGestureListener {
        fun onSwipeDown(fingers: Int, gestureDuration: Long, gestureDistance: Double): Boolean
        fun onUnpinch(fingers: Int, gestureDuration: Long, gestureDistance: Double): Boolean
        fun onPinch(fingers: Int, gestureDuration: Long, gestureDistance: Double): Boolean
        fun onDoubleTap(fingers: Int): Boolean
    }

    private var mGestureDetector: GestureDetector
    private var gestureAnalyser: GestureAnalyser
    /**
     * While null, doCallBack returns false and no gesture reaches anyone.
     */
    private var onFingerGestureListener: DesktopGestureListener? = null
    private var debug: Boolean
    /**
     * Five slots, one per finger of the current touch; a sixth finger is never recorded.
     */
    private var tracking: BooleanArray

    fun setDebug(debug: Boolean) {
        this.debug = debug
    }

    fun setOnFingerGestureListener(omfgl: DesktopGestureListener) {
        onFingerGestureListener = omfgl
    }

    fun onTouch(ev: MotionEvent): Boolean {
        var ret = false
        if (debug) Log.d(TAG, "onTouch")
        // Fed before the switch so the detector sees every event and can call onLongPress whatever
        // this method returns.
        mGestureDetector.onTouchEvent(ev)
        when (ev.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                if (debug) Log.d(TAG, "ACTION_DOWN")
                startTracking(0)
                gestureAnalyser.trackGesture(ev)
                ret = false
            }

            MotionEvent.ACTION_MOVE -> {
                if (debug) Log.d(TAG, "ACTION_MOVE")
                ret = false
            }

            MotionEvent.ACTION_CANCEL -> {
                if (debug) Log.d(TAG, "ACTION_CANCEL")
                ret = false
            }

            MotionEvent.ACTION_UP -> {
                if (debug) Log.d(TAG, "ACTION_UP")
                if (tracking[0]) {
                    val mGt = gestureAnalyser.getGesture(ev)
                    ret = mGt.gestureFlag != 0
                    if (ret) {
                        ret = doCallBack(mGt)
                    }
                }
                // Index 0 clears every slot for the next touch.
                stopTracking(0)
                gestureAnalyser.untrackGesture()
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                if (debug) Log.d(TAG, "ACTION_POINTER_DOWN num" + ev.pointerCount)
                // pointerCount includes the new finger, so a second finger gives startTracking(1),
                // marking slots 0 and 1.
                startTracking(ev.pointerCount - 1)
                gestureAnalyser.trackGesture(ev)
                ret = false
            }

            MotionEvent.ACTION_POINTER_UP -> {
                if (debug) Log.d(TAG, "ACTION_POINTER_UP num" + ev.pointerCount)
                // Slot 1 is set only once a second finger went down; with three fingers and one
                // lifting, stopTracking(2) clears slots 2 to 4 and keeps 0 and 1.
                if (tracking[1]) {
                    val gt = gestureAnalyser.getGesture(ev)
                    ret = gt.gestureFlag != 0
                    if (ret) {
                        ret = doCallBack(gt)
                    }
                }
                stopTracking(ev.pointerCount - 1)
                gestureAnalyser.untrackGesture()
            }
        }

        return ret
    }

    override fun onLongPress(e: MotionEvent) {
        // Dropped unless both the listener and its callback are non-null.
        onFingerGestureListener?.callback?.onLongPress(e)
    }

    // Dispatches the gesture flag reported by GestureAnalyser to the listener
    private fun doCallBack(mGt: GestureAnalyser.GestureType): Boolean {
        var ret = false
        if (mGt.gestureFlag == 0) return ret
        // The flag picks the callback and finger count: 12 and 22 are one- and two-finger
        // swipe-down, 25 and 35 two- and three-finger pinch, 26 and 36 two- and three-finger
        // unpinch, and 107 a one-finger double tap; other flags return false.
        when (mGt.gestureFlag) {
            12 -> {
                onFingerGestureListener?.let {
                    ret = it.onSwipeDown(1,
                        mGt.gestureDuration,
                        mGt.gestureDistance)
                }
            }

            22 -> {
                onFingerGestureListener?.let {
                    ret = it.onSwipeDown(2,
                        mGt.gestureDuration,
                        mGt.gestureDistance)
                }
            }

            25 -> {
                onFingerGestureListener?.let {
                    ret = it.onPinch(2,
                        mGt.gestureDuration,
                        mGt.gestureDistance)
                }
            }

            35 -> {
                onFingerGestureListener?.let {
                    ret = it.onPinch(3,
                        mGt.gestureDuration,
                        mGt.gestureDistance)
                }
            }

            26 -> {
                onFingerGestureListener?.let {
                    ret = it.onUnpinch(2,
                        mGt.gestureDuration,
                        mGt.gestureDistance)
                }
            }

            36 -> {
                onFingerGestureListener?.let {
                    ret = it.onUnpinch(3,
                        mGt.gestureDuration,
                        mGt.gestureDistance)
                }
            }

            107 -> {
                onFingerGestureListener?.let { ret = it.onDoubleTap(1) }
            }
        }
        return ret
    }

    private fun startTracking(nth_pointer: Int) {
        // The bound check ignores i, so an index of 5 or more leaves every slot unchanged.
        for (i in 0..nth_pointer) {
            if (nth_pointer >= tracking.size) break
            tracking[i] = true
        }
    }

    private fun stopTracking(nth_pointer: Int) {
        // Clears this slot and all higher ones; lower slots stay set.
        for (i in nth_pointer until tracking.size) tracking[i] = false
    }

    companion object {
        private const val TAG = "SimpleFingerGestures"
        const val GESTURE_SPEED_FAST = 500L
        const val GESTURE_SPEED_MEDIUM = 1000L
        const val GESTURE_SPEED_SLOW = 1500L
    }

    /**
     * The detector gets this object as its listener, which is how onLongPress above is reached.
     */
    init {
        gestureAnalyser = GestureAnalyser()
        mGestureDetector = GestureDetector(context, this)
        debug = false
        tracking = booleanArrayOf(false, false, false, false, false)
    }
}
