/*
 * Maps a transition key to view properties set on a page from its scroll progress p. The sign of p
 * picks the side of pivots, and p of 0 leaves every effect at rest. Each call first returns the
 * page to a neutral state and then applies only its own effect, so switching keys leaves nothing
 * behind, and an unknown key leaves the page neutral. setFromString installs an effect on a
 * PagedView; null or "none" removes it.
 */
package com.welrovan.smart.androidx.utils

import android.animation.TimeInterpolator
import android.view.View
import com.android.launcher3.PagedView
import kotlin.math.abs

/**
 * Page transition effect applied to each page of a paged view while it scrolls. The keys are the
 * values of the effect_values array.
 */
class TransitionEffect(private val key: String) {

    fun screenScrolled(page: View, index: Int, scrollProgress: Float) {
        val w = page.measuredWidth.toFloat()
        val h = page.measuredHeight.toFloat()
        val p = scrollProgress
        reset(page)
        // The camera distance is scaled by density so rotationY effects keep the same perspective
        // across screen densities.
        page.cameraDistance = page.resources.displayMetrics.density * CAMERA_DISTANCE
        when (key) {
            "zoom-in" -> {
                // At p = 0.5 the page is drawn at 1.25 times its size and half transparent.
                val scale = 1f + 0.5f * abs(p)
                page.scaleX = scale
                page.scaleY = scale
                page.alpha = 1f - abs(p)
            }
            "zoom-out" -> {
                val scale = 1f - 0.3f * abs(p)
                page.scaleX = scale
                page.scaleY = scale
            }
            "rotate-up" -> {
                page.pivotX = w / 2f
                page.pivotY = h
                page.rotation = -ROTATION * p
            }
            "rotate-down" -> {
                page.pivotX = w / 2f
                page.pivotY = 0f
                page.rotation = ROTATION * p
            }
            "cube-in" -> {
                // The pivot moves to the left edge for negative p and to the right edge otherwise,
                // so the page swings around a side edge; p = -1 gives -90 degrees.
                page.pivotX = if (p < 0) 0f else w
                page.pivotY = h / 2f
                page.rotationY = 90f * p
            }
            "cube-out" -> {
                page.pivotX = if (p < 0) w else 0f
                page.pivotY = h / 2f
                page.rotationY = -90f * p
            }
            "stack" -> {
                // Only pages with positive progress change. At p = 0.5 the page is shifted by half
                // its width, scaled to 0.9 and half transparent.
                if (p > 0) {
                    page.translationX = w * p
                    val scale = 1f - 0.2f * p
                    page.scaleX = scale
                    page.scaleY = scale
                    page.alpha = 1f - p
                }
            }
            "accordion" -> {
                page.pivotX = if (p < 0) 0f else w
                page.scaleX = 1f - abs(p)
            }
            "flip" -> {
                page.rotationY = -180f * p
                page.translationX = w * p
                // At |p| = 0.5 the page has turned 90 degrees, so from there on its back would
                // face the viewer and the page is hidden.
                page.visibility = if (abs(p) < 0.5f) View.VISIBLE else View.INVISIBLE
            }
            "cylinder-in" -> {
                page.pivotX = w / 2f
                page.pivotY = h / 2f
                page.rotationY = CYLINDER * p
            }
            "cylinder-out" -> {
                page.pivotX = w / 2f
                page.pivotY = h / 2f
                page.rotationY = -CYLINDER * p
            }
            "carousel" -> {
                page.pivotX = w / 2f
                page.pivotY = h / 2f
                page.rotationY = -90f * p
                page.translationX = w * p / 2f
                val scale = 1f - 0.2f * abs(p)
                page.scaleX = scale
                page.scaleY = scale
            }
            "overview" -> {
                // Progress is capped at 1 and shaped by ZInterpolator. At |p| = 0.5 the curve
                // gives 0.75, so the scale is 0.8875; at |p| of 1 or more the scale is 0.85.
                val scale = 1f - 0.15f * ZInterpolator(0.5f).getInterpolation(abs(p).coerceAtMost(1f))
                page.scaleX = scale
                page.scaleY = scale
            }
            "cross-fade" -> {
                page.translationX = w * p
                page.alpha = 1f - abs(p)
            }
        }
    }

    private fun reset(page: View) {
        page.pivotX = page.measuredWidth / 2f
        page.pivotY = page.measuredHeight / 2f
        page.rotation = 0f
        page.rotationX = 0f
        page.rotationY = 0f
        page.scaleX = 1f
        page.scaleY = 1f
        page.translationX = 0f
        page.translationY = 0f
        page.alpha = 1f
        page.visibility = View.VISIBLE
    }

    /**
     * Interpolator that follows an object moving towards the viewer along the z axis.
     */
    class ZInterpolator(private val focalLength: Float) : TimeInterpolator {
        override fun getInterpolation(input: Float): Float {
            // Dividing by the curve's own value at input 1 maps inputs 0 and 1 to 0 and 1, and the
            // curve rises fastest near 0.
            return (1.0f - focalLength / (focalLength + input)) / (1.0f - focalLength / (focalLength + 1.0f))
        }
    }

    companion object {
        private const val ROTATION = 12.5f
        private const val CYLINDER = 30f
        private const val CAMERA_DISTANCE = 8000f

        @JvmStatic
        fun setFromString(view: PagedView<*>, key: String?) {
            view.setTransitionEffect(if (key == null || key == "none") null else TransitionEffect(key))
        }
    }
}
