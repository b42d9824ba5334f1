/*
 * Classifies a touch gesture by comparing pointer positions at its start with those of a later
 * event. trackGesture records the start positions and finger count, stamping the start time only
 * on the first down. getGesture then tries pinch first, then tap or double tap, then swipe.
 * untrackGesture zeroes the finger count, so getGesture returns an empty result until tracking
 * starts again. Double taps span two getGesture calls through the remembered time and finger count
 * of the previous tap.
 */
package com.welrovan.smart.android.beta.gesture

import android.os.SystemClock
import android.view.MotionEvent
import kotlin.math.abs
import kotlin.math.hypot

/**
 * Reads the pointers of a touch from its first down to a pointer going up and names the gesture:
 * flag = fingers * 10 + kind for swipes (1 up, 2 down, 3 left, 4 right), pinch (5) and unpinch (6),
 * and fingers * 100 + 7 for a double tap.
 */
class GestureAnalyser(
    private val swipeSlopIntolerance: Int = 3,
    private val doubleTapMaxDelayMillis: Long = 300,
    private val doubleTapMaxDownMillis: Long = 200,
    private val minSwipeDistance: Double = 100.0,
    private val tapSlop: Double = 30.0
) {
    class GestureType {
        var gestureFlag: Int = 0
        var gestureDuration: Long = 0
        var gestureDistance: Double = 0.0
    }

    /**
     * Indexed by pointer index; only the first numFingers entries are meaningful.
     */
    private val initialX = DoubleArray(MAX_POINTERS)
    private val initialY = DoubleArray(MAX_POINTERS)
    private val finalX = DoubleArray(MAX_POINTERS)
    private val finalY = DoubleArray(MAX_POINTERS)
    private var numFingers = 0
    private var initialT = 0L
    /**
     * Carried between gestures so a second quick tap can be paired with the first.
     */
    private var lastTapUpTime = 0L
    private var lastTapFingers = 0

    fun trackGesture(ev: MotionEvent) {
        // Pointers beyond five are ignored, and each call overwrites the start positions.
        val n = minOf(ev.pointerCount, MAX_POINTERS)
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) initialT = SystemClock.uptimeMillis()
        for (i in 0 until n) {
            initialX[i] = ev.getX(i).toDouble()
            initialY[i] = ev.getY(i).toDouble()
        }
        numFingers = n
    }

    fun untrackGesture() {
        numFingers = 0
    }

    fun getGesture(ev: MotionEvent): GestureType {
        val type = GestureType()
        // Uses the fewer of the tracked and present pointers; zero gives flag 0.
        val n = minOf(numFingers, ev.pointerCount, MAX_POINTERS)
        if (n == 0) return type
        for (i in 0 until n) {
            finalX[i] = ev.getX(i).toDouble()
            finalY[i] = ev.getY(i).toDouble()
        }
        val now = SystemClock.uptimeMillis()
        type.gestureDuration = now - initialT

        // Averages the displacement of all fingers; for example, moves of (0,-120) and (0,-140)
        // give dy -130 and moved 130.
        var dx = 0.0
        var dy = 0.0
        for (i in 0 until n) {
            dx += finalX[i] - initialX[i]
            dy += finalY[i] - initialY[i]
        }
        dx /= n
        dy /= n
        val moved = hypot(dx, dy)

        // The spread change must beat both the average movement and half of minSwipeDistance. For
        // example, two fingers going from x 0 and 200 to 60 and 140 drop the spread from 100 to
        // 40, while moved is 0, giving flag 25 with distance 60.
        if (n >= 2) {
            val spreadBefore = spread(initialX, initialY, n)
            val spreadAfter = spread(finalX, finalY, n)
            val change = spreadAfter - spreadBefore
            if (abs(change) > moved && abs(change) > minSwipeDistance / 2) {
                type.gestureFlag = n * 10 + if (change < 0) PINCH else UNPINCH
                type.gestureDistance = abs(change)
                return type
            }
        }

        // Only a short press counts as a tap, and a plain tap returns flag 0. A second tap within
        // 300 ms with the same finger count gives, for example, 207 for two fingers, and resets
        // the memory so a third tap starts a new pair.
        if (moved < tapSlop) {
            if (type.gestureDuration <= doubleTapMaxDownMillis) {
                if (lastTapFingers == n && now - lastTapUpTime <= doubleTapMaxDelayMillis) {
                    type.gestureFlag = n * 100 + DOUBLE_TAP
                    lastTapUpTime = 0
                    lastTapFingers = 0
                } else {
                    lastTapUpTime = now
                    lastTapFingers = n
                }
            }
            return type
        }
        // Movement beyond tapSlop resets the previous tap's time, so it cannot pair with a later
        // tap.
        lastTapUpTime = 0
        // Movement between tapSlop and minSwipeDistance, by default 30 to 100, is reported as no
        // gesture.
        if (moved < minSwipeDistance) return type

        type.gestureDistance = moved
        // One axis must exceed the other by swipeSlopIntolerance / 2, which is 1.5 by default;
        // screen y grows downward, so negative dy is up. For example, dx 40 and dy -120 give flag
        // 11, while dx 80 and dy 100 fit neither branch and give 0.
        type.gestureFlag = if (abs(dy) > abs(dx) * swipeSlopIntolerance / 2.0) {
            n * 10 + if (dy < 0) SWIPE_UP else SWIPE_DOWN
        } else if (abs(dx) > abs(dy) * swipeSlopIntolerance / 2.0) {
            n * 10 + if (dx < 0) SWIPE_LEFT else SWIPE_RIGHT
        } else 0
        return type
    }

    /**
     * Mean distance of the first n points from their centroid.
     */
    private fun spread(xs: DoubleArray, ys: DoubleArray, n: Int): Double {
        var cx = 0.0
        var cy = 0.0
        for (i in 0 until n) {
            cx += xs[i]
            cy += ys[i]
        }
        cx /= n
        cy /= n
        var sum = 0.0
        for (i in 0 until n) sum += hypot(xs[i] - cx, ys[i] - cy)
        return sum / n
    }

    companion object {
        private const val MAX_POINTERS = 5
        const val SWIPE_UP = 1
        const val SWIPE_DOWN = 2
        const val SWIPE_LEFT = 3
        const val SWIPE_RIGHT = 4
        const val PINCH = 5
        const val UNPINCH = 6
        const val DOUBLE_TAP = 7
    }
}
