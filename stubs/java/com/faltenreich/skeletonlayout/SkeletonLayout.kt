// Stand-in for the SkeletonLayout library's SkeletonLayout.
package com.faltenreich.skeletonlayout

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout

open class SkeletonLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), Skeleton {

    /**
     * The library reads these settings from XML attributes in attrs, but this stub ignores attrs
     * for them, so only these defaults apply.
     */
    override var maskColor: Int = Color.parseColor("#E0E0E0")
        set(value) { field = value; invalidate() }
    override var maskCornerRadius: Float = 8f * resources.displayMetrics.density
        set(value) { field = value; invalidate() }
    override var showShimmer: Boolean = true
        set(value) { field = value; updateShimmer() }
    override var shimmerColor: Int = Color.parseColor("#D0D0D0")
        set(value) { field = value; invalidate() }
    override var shimmerDurationInMillis: Long = 2000L
        set(value) { field = value; updateShimmer() }
    override var shimmerAngle: Int = 0
        set(value) { field = value; invalidate() }

    private var skeleton = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private val matrix = Matrix()
    private var shimmerProgress = 0f
    private var animator: ValueAnimator? = null

    init {
        setWillNotDraw(false)
    }

    override fun showOriginal() {
        skeleton = false
        updateShimmer()
        invalidate()
    }

    override fun showSkeleton() {
        skeleton = true
        updateShimmer()
        invalidate()
    }

    override fun isSkeleton(): Boolean = skeleton

    private fun updateShimmer() {
        animator?.cancel()
        animator = null
        if (skeleton && showShimmer && isAttachedToWindow) {
            animator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = shimmerDurationInMillis
                repeatCount = ValueAnimator.INFINITE
                interpolator = LinearInterpolator()
                addUpdateListener {
                    shimmerProgress = it.animatedValue as Float
                    invalidate()
                }
                start()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateShimmer()
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        animator = null
        super.onDetachedFromWindow()
    }

    override fun dispatchDraw(canvas: Canvas) {
        if (!skeleton) {
            super.dispatchDraw(canvas)
            return
        }
        if (showShimmer && width > 0) {
            val shader = LinearGradient(0f, 0f, width.toFloat(), 0f,
                intArrayOf(maskColor, shimmerColor, maskColor), floatArrayOf(0.25f, 0.5f, 0.75f), Shader.TileMode.CLAMP)
            matrix.reset()
            matrix.setRotate(shimmerAngle.toFloat(), width / 2f, height / 2f)
            matrix.postTranslate((shimmerProgress * 2f - 1f) * width, 0f)
            shader.setLocalMatrix(matrix)
            paint.shader = shader
        } else {
            paint.shader = null
            paint.color = maskColor
        }
        drawMasks(canvas, this, 0f, 0f)
    }

    private fun drawMasks(canvas: Canvas, group: ViewGroup, dx: Float, dy: Float) {
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            if (child.visibility != View.VISIBLE) continue
            val left = dx + child.left
            val top = dy + child.top
            if (child is ViewGroup && child.childCount > 0) {
                drawMasks(canvas, child, left, top)
            } else {
                rect.set(left, top, left + child.width, top + child.height)
                canvas.drawRoundRect(rect, maskCornerRadius, maskCornerRadius, paint)
            }
        }
    }
}
