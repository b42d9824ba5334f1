/*
 * Shows a spinning arc while a boost runs and stays idle otherwise. A boost starts from a local
 * broadcast received while the view is attached, or from a direct boost() call. The work runs on
 * an IO thread and its result returns on the main thread, where the spinner stops, the view hides
 * and a message about the freed memory is built. The boosting flag keeps a second request from
 * starting while one runs.
 */
package com.welrovan.smart.androidx.widget

import android.animation.ValueAnimator
import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.SystemClock
import android.text.format.Formatter
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.android.launcher3.R
import com.welrovan.smart.android.beta.theme.api.AppExecutors
import com.welrovan.smart.androidx.NexusLauncherActivity

/**
 * Memory booster on the home screen: on a local ACTION_BOOST it stops the background processes
 * of the other apps, spins while doing so and hands the freed amount to the launcher.
 */
class BoosterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val arcPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeWidth = 4 * resources.displayMetrics.density
        color = 0xFFFFFFFF.toInt()
    }
    private val arcRect = RectF()
    private var rotationAngle = 0f
    private var animator: ValueAnimator? = null
    private var boosting = false

    /**
     * Registered on attach and removed on detach, so broadcasts arrive only while the view is in a
     * window.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            boost()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, IntentFilter(ACTION_BOOST))
    }

    override fun onDetachedFromWindow() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
        animator?.cancel()
        super.onDetachedFromWindow()
    }

    fun boost(): Boolean {
        if (boosting) return false
        boosting = true
        visibility = VISIBLE
        startSpinning()
        val start = SystemClock.uptimeMillis()
        val appContext = context.applicationContext
        AppExecutors.executeOnIoThread {
            val freed = killBackgroundProcesses(appContext)
            // Keeps the spinner up for at least 1.5 s: if the kills took 400 ms, the thread sleeps
            // another 1100 ms.
            val wait = MIN_BOOST_TIME - (SystemClock.uptimeMillis() - start)
            if (wait > 0) SystemClock.sleep(wait)
            AppExecutors.executeOnMainThread {
                boosting = false
                animator?.cancel()
                visibility = INVISIBLE
                // Formatting uses the view's context, and the launcher receives the text only when
                // that context is a NexusLauncherActivity.
                val message = if (freed > 0) {
                    context.getString(R.string.boost_clean_ram, Formatter.formatShortFileSize(context, freed))
                } else {
                    context.getString(R.string.boost_free_all_ram)
                }
                (context as? NexusLauncherActivity)?.onBoostCompleted(message, freed > 0)
            }
        }
        return true
    }

    private fun killBackgroundProcesses(context: Context): Long {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val before = ActivityManager.MemoryInfo().also { am.getMemoryInfo(it) }.availMem
        val pm = context.packageManager
        val own = context.packageName
        val packages = HashSet<String>()
        // Collects each package that has a running process, once per package even when it has
        // several processes.
        am.runningAppProcesses?.forEach { process ->
            process.pkgList?.forEach { packages.add(it) }
        }
        for (pkg in packages) {
            if (pkg == own) continue
            try {
                val info = pm.getApplicationInfo(pkg, 0)
                // System apps are left alone, and a package whose lookup fails is skipped by the
                // empty catch.
                if (info.flags and ApplicationInfo.FLAG_SYSTEM != 0) continue
                am.killBackgroundProcesses(pkg)
            } catch (e: Exception) {
            }
        }
        val after = ActivityManager.MemoryInfo().also { am.getMemoryInfo(it) }.availMem
        // Freed memory is the rise in system-wide available memory across the kills, so other
        // activity can affect it; a fall counts as 0.
        return (after - before).coerceAtLeast(0)
    }

    private fun startSpinning() {
        animator?.cancel()
        // The arc makes one turn every 800 ms, linear and endless, until the boost ends or the
        // view detaches.
        animator = ValueAnimator.ofFloat(0f, 360f).apply {
            duration = 800
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener {
                rotationAngle = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (!boosting) return
        val inset = arcPaint.strokeWidth
        // Inset by the stroke width so the stroke and its round caps stay inside the view.
        arcRect.set(inset, inset, width - inset, height - inset)
        canvas.drawArc(arcRect, rotationAngle, 270f, false, arcPaint)
    }

    companion object {
        const val ACTION_BOOST = "com.welrovan.smart.android.beta.action.ACTION_BOOST"
        private const val MIN_BOOST_TIME = 1500L
    }
}
