/*
 * Lays out two children, with index 0 as the main content and index 1 as a panel. The panel slides
 * along slideOffset from 0, where panelHeight pixels show at the bottom, to 1, where its full
 * height shows. Drags, flings and the animations behind expandPane and collapsePane all move it
 * through setSlideOffset, which shifts both children without a layout pass and informs listeners.
 * panelState changes only through setPanelStateInternal. Vertical drags that start in the drag
 * view, or in the panel when none is set, are intercepted, and a tap on the fade above an expanded
 * panel calls fadeOnClickListener.
 */
package com.welrovan.smart.android.beta.widget.slidinguppanel

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import com.welrovan.smart.android.beta.widget.R
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * A layout of two children: the main content and a panel that slides up over it from the bottom.
 * While collapsed only [panelHeight] of the panel shows; dragging the drag view (or the whole panel)
 * up or down, or [expandPane]/[collapsePane], moves it between the collapsed and expanded states.
 */
class SlidingUpPanelLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ViewGroup(context, attrs, defStyle) {

    /**
     * Pixels of the panel left showing when collapsed; unless overlay is set, the main child is
     * also shortened by this much.
     */
    private var panelHeight = 0
    private var fadeColor = DEFAULT_FADE_COLOR
    private var overlay = false
    /**
     * Pixels the main child moves up at full expansion, in proportion to slideOffset.
     */
    private var parallaxOffset = 0
    private var flingVelocity = DEFAULT_FLING_VELOCITY
    private var dragViewResId = View.NO_ID
    private var dragView: View? = null

    private var slideOffset = 0f
    private var panelState = PanelState.COLLAPSED
    private val panelSlideListeners = CopyOnWriteArrayList<PanelSlideListener>()
    private var fadeOnClickListener: OnClickListener? = null

    private val fadePaint = Paint()
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var velocityTracker: VelocityTracker? = null
    private var downX = 0f
    private var downY = 0f
    /**
     * slideOffset at ACTION_DOWN. A drag is computed from it and from the total finger movement
     * since the down.
     */
    private var downOffset = 0f
    private var dragging = false
    private var downInDragView = false
    private var animator: ValueAnimator? = null

    init {
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.SlidingUpPanelLayout)
            try {
                panelHeight = a.getDimensionPixelSize(R.styleable.SlidingUpPanelLayout_panelHeight, 0)
                fadeColor = a.getColor(R.styleable.SlidingUpPanelLayout_fadeColor, DEFAULT_FADE_COLOR)
                overlay = a.getBoolean(R.styleable.SlidingUpPanelLayout_overlay, false)
                parallaxOffset = a.getDimensionPixelSize(R.styleable.SlidingUpPanelLayout_paralaxOffset, 0)
                flingVelocity = a.getInt(R.styleable.SlidingUpPanelLayout_flingVelocity, DEFAULT_FLING_VELOCITY)
                dragViewResId = a.getResourceId(R.styleable.SlidingUpPanelLayout_dragView, View.NO_ID)
            } finally {
                a.recycle()
            }
        }
        setWillNotDraw(false)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Resolved here, not in init, because the children exist only once inflation has finished.
        if (dragViewResId != View.NO_ID) dragView = findViewById(dragViewResId)
    }

    private val mainView: View? get() = if (childCount > 0) getChildAt(0) else null
    private val panelView: View? get() = if (childCount > 1) getChildAt(1) else null

    fun isExpanded(): Boolean = panelState == PanelState.EXPANDED

    fun expandPane() = smoothSlideTo(1f)

    fun collapsePane() = smoothSlideTo(0f)

    fun setFadeOnClickListener(listener: OnClickListener?) {
        fadeOnClickListener = listener
    }

    fun addPanelSlideListener(listener: PanelSlideListener) {
        panelSlideListeners.add(listener)
    }

    /**
     * How far the panel can travel: its measured height minus the part always shown, never
     * negative. For example, a panel 600 high with panelHeight 100 gives 500.
     */
    private fun slideRange(): Int {
        val panel = panelView ?: return 0
        return max(0, panel.measuredHeight - panelHeight)
    }

    /**
     * Example with a layout 1000 high, panelHeight 100 and a range of 500: offset 0 gives a top of
     * 900, 0.5 gives 650, and 1 gives 400.
     */
    private fun panelTop(offset: Float): Int = measuredHeight - panelHeight - (slideRange() * offset).roundToInt()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(width, height)
        mainView?.let {
            // With overlay the main child fills the whole height and the collapsed panel covers
            // its bottom; otherwise the main child ends where the collapsed panel begins.
            val h = if (overlay) height else height - panelHeight
            it.measure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(max(0, h), MeasureSpec.EXACTLY)
            )
        }
        panelView?.let {
            val lp = it.layoutParams
            // A fixed panel height is capped at the layout's height, and wrap_content may not
            // exceed it, so the panel never reaches past the layout.
            val hSpec = when {
                lp.height == LayoutParams.MATCH_PARENT -> MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                lp.height == LayoutParams.WRAP_CONTENT -> MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
                else -> MeasureSpec.makeMeasureSpec(min(lp.height, height), MeasureSpec.EXACTLY)
            }
            it.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), hSpec)
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        mainView?.let {
            val shift = -(parallaxOffset * slideOffset).roundToInt()
            it.layout(0, shift, it.measuredWidth, shift + it.measuredHeight)
        }
        panelView?.let {
            val top = panelTop(slideOffset)
            it.layout(0, top, it.measuredWidth, top + it.measuredHeight)
        }
    }

    /**
     * Clamps the offset to 0..1 and moves each child by the difference from its current top, which
     * puts it where onLayout would. Listeners get the clamped value on every call, even when it
     * has not changed.
     */
    private fun setSlideOffset(offset: Float) {
        slideOffset = min(1f, max(0f, offset))
        val panel = panelView ?: return
        val top = panelTop(slideOffset)
        panel.offsetTopAndBottom(top - panel.top)
        mainView?.let {
            val shift = -(parallaxOffset * slideOffset).roundToInt()
            it.offsetTopAndBottom(shift - it.top)
        }
        invalidate()
        for (l in panelSlideListeners) l.onPanelSlide(panel, slideOffset)
    }

    private fun setPanelStateInternal(state: PanelState) {
        if (panelState == state) return
        val old = panelState
        panelState = state
        val panel = panelView ?: this
        for (l in panelSlideListeners) l.onPanelStateChanged(panel, old, state)
    }

    /**
     * Cancels any running animation first. When the panel already sits at the target, only the
     * final state is set and no animation runs. Otherwise the state stays DRAGGING until the
     * animation ends.
     */
    private fun smoothSlideTo(target: Float) {
        animator?.cancel()
        if (panelView == null) return
        if (slideOffset == target) {
            setPanelStateInternal(if (target >= 1f) PanelState.EXPANDED else PanelState.COLLAPSED)
            return
        }
        setPanelStateInternal(PanelState.DRAGGING)
        animator = ValueAnimator.ofFloat(slideOffset, target).apply {
            duration = ANIMATION_DURATION
            interpolator = DecelerateInterpolator()
            addUpdateListener { setSlideOffset(it.animatedValue as Float) }
            addListener(object : AnimatorListenerAdapter() {
                // ValueAnimator calls onAnimationEnd after onAnimationCancel as well. This flag
                // stops a slide cut short by a drag or another smoothSlideTo from jumping to its
                // old target.
                private var canceled = false
                override fun onAnimationCancel(animation: Animator) {
                    canceled = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (canceled) return
                    setSlideOffset(target)
                    setPanelStateInternal(if (target >= 1f) PanelState.EXPANDED else PanelState.COLLAPSED)
                }
            })
            start()
        }
    }

    /**
     * getHitRect gives the frame in the parent's coordinates. Adding each ancestor's left and top,
     * up to this layout, converts it into this layout's coordinates, the same space as the event's
     * x and y.
     */
    private fun isUnder(view: View?, x: Float, y: Float): Boolean {
        if (view == null) return false
        val rect = Rect()
        view.getHitRect(rect)
        var parent = view.parent
        while (parent is View && parent !== this) {
            rect.offset(parent.left, parent.top)
            parent = parent.parent
        }
        return rect.contains(x.toInt(), y.toInt())
    }

    private fun isAbovePanel(y: Float): Boolean {
        val panel = panelView ?: return false
        return y < panel.top
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!isEnabled || panelView == null) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                downOffset = slideOffset
                dragging = false
                downInDragView = isUnder(dragView ?: panelView, ev.x, ev.y)
                velocityTracker?.recycle()
                velocityTracker = VelocityTracker.obtain().also { it.addMovement(ev) }
                // A down on the fade above an expanded panel is taken at once, so the rest of the
                // gesture reaches onTouchEvent, which may report it as a fade click.
                if (panelState == PanelState.EXPANDED && isAbovePanel(ev.y)) return true
            }

            MotionEvent.ACTION_MOVE -> {
                velocityTracker?.addMovement(ev)
                val dy = ev.y - downY
                val dx = ev.x - downX
                // Only a mostly vertical move beyond touch slop that began in the drag view starts
                // a drag; horizontal moves stay with the children. The parent is then told not to
                // intercept for the rest of the gesture.
                if (downInDragView && abs(dy) > touchSlop && abs(dy) > abs(dx)) {
                    dragging = true
                    animator?.cancel()
                    parent?.requestDisallowInterceptTouchEvent(true)
                    setPanelStateInternal(PanelState.DRAGGING)
                    return true
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                velocityTracker?.recycle()
                velocityTracker = null
            }
        }
        return false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Returning true, including for ACTION_DOWN, keeps the rest of the gesture coming here.
        if (!isEnabled || panelView == null) return super.onTouchEvent(ev)
        velocityTracker?.addMovement(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> return true
            MotionEvent.ACTION_MOVE -> {
                val dy = ev.y - downY
                // Unlike the intercept path, a drag here needs only vertical movement beyond slop.
                if (!dragging && downInDragView && abs(dy) > touchSlop) {
                    dragging = true
                    animator?.cancel()
                    parent?.requestDisallowInterceptTouchEvent(true)
                    setPanelStateInternal(PanelState.DRAGGING)
                }
                if (dragging) {
                    val range = slideRange()
                    // Moving the finger up makes dy negative and raises the offset. For example,
                    // with a range of 500 and downOffset 0, a finger 250 pixels up gives 0.5.
                    if (range > 0) setSlideOffset(downOffset - dy / range)
                }
            }

            MotionEvent.ACTION_UP -> {
                if (dragging) {
                    val tracker = velocityTracker
                    // Velocity is in pixels per second, with upward movement negative. A release
                    // faster than flingVelocity expands when moving up and collapses when moving
                    // down. A slower release settles at the nearer end, and exactly 0.5 counts as
                    // expanded.
                    tracker?.computeCurrentVelocity(1000)
                    val vy = tracker?.yVelocity ?: 0f
                    val target = when {
                        vy < -flingVelocity -> 1f
                        vy > flingVelocity -> 0f
                        else -> if (slideOffset >= 0.5f) 1f else 0f
                    }
                    dragging = false
                    smoothSlideTo(target)
                } else if (panelState == PanelState.EXPANDED && isAbovePanel(ev.y)
                    && abs(ev.y - downY) < touchSlop && abs(ev.x - downX) < touchSlop) {
                    // A tap counts only when the fade above the expanded panel was hit and the
                    // finger stayed within touch slop on both axes.
                    fadeOnClickListener?.onClick(this)
                }
                velocityTracker?.recycle()
                velocityTracker = null
            }

            MotionEvent.ACTION_CANCEL -> {
                if (dragging) {
                    dragging = false
                    // A cancelled drag has no velocity to use, so it settles at the nearer end.
                    smoothSlideTo(if (slideOffset >= 0.5f) 1f else 0f)
                }
                velocityTracker?.recycle()
                velocityTracker = null
            }
        }
        return true
    }

    override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
        val result = super.drawChild(canvas, child, drawingTime)
        // Drawn right after the main child and before the panel, so the fade covers only the
        // content above the panel top. Its alpha scales with the offset: the default alpha of 153
        // at offset 0.5 gives 76.
        if (child === mainView && slideOffset > 0f && fadeColor != Color.TRANSPARENT) {
            val baseAlpha = Color.alpha(fadeColor)
            fadePaint.color = (fadeColor and 0x00ffffff) or ((baseAlpha * slideOffset).toInt() shl 24)
            val panel = panelView
            val bottom = panel?.top ?: height
            canvas.drawRect(0f, 0f, width.toFloat(), bottom.toFloat(), fadePaint)
        }
        return result
    }

    companion object {
        private const val DEFAULT_FADE_COLOR = 0x99000000.toInt()
        private const val DEFAULT_FLING_VELOCITY = 400
        private const val ANIMATION_DURATION = 300L
    }
}
