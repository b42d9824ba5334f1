/*
 * Returns the full display size in pixels, using the maximum window metrics bounds from API level
 * R on and the default display's real size before it.
 */
package com.welrovan.smart.android.beta.common

import android.graphics.Point
import android.os.Build
import android.view.WindowManager

object ScreenMetricsCompat {

    @JvmStatic
    fun getScreenSize(wm: WindowManager): Point {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val bounds = wm.maximumWindowMetrics.bounds
            Point(bounds.width(), bounds.height())
        } else {
            val size = Point()
            @Suppress("DEPRECATION")
            wm.defaultDisplay.getRealSize(size)
            size
        }
    }
}
