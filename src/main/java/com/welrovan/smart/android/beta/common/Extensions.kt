/*
 * Gives Context helpers as Kotlin extensions, each paired with a top-level function under its own
 * @JvmName that takes the Context as an argument, for Java callers.
 */
package com.welrovan.smart.android.beta.common

import android.content.Context
import android.content.res.Configuration
import com.welrovan.smart.android.beta.dytheme.utils.isNetworkAvailable as dyIsNetworkAvailable

fun Context.isNetworkAvailable(): Boolean = dyIsNetworkAvailable()

@JvmName("isNetworkAvailableFor")
fun isNetworkAvailable(context: Context): Boolean = context.isNetworkAvailable()

fun Context.dip2px(dpValue: Float): Int {
    // Adding 0.5 before truncation rounds to the nearest pixel for non-negative input: 10 dp at
    // density 2.75 gives 28.
    return (dpValue * resources.displayMetrics.density + 0.5f).toInt()
}

@JvmName("dip2pxFor")
fun dip2px(context: Context, dpValue: Float): Int = context.dip2px(dpValue)

fun Context.isTablet(): Boolean {
    return (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >=
            Configuration.SCREENLAYOUT_SIZE_LARGE
}

@JvmName("isTabletFor")
fun isTablet(context: Context): Boolean = context.isTablet()
