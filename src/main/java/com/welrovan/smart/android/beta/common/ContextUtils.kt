@file:JvmName("ContextUtils")

package com.welrovan.smart.android.beta.common

import android.content.Context
import android.content.res.Configuration
import android.util.TypedValue
import com.welrovan.smart.android.beta.dytheme.utils.isNetworkAvailable as hasNetwork

fun Context.isNetworkAvailable(): Boolean {
    return hasNetwork()
}

@JvmName("isNetworkAvailableFor")
fun isNetworkAvailable(context: Context): Boolean {
    return context.isNetworkAvailable()
}

fun Context.dip2px(dp: Float): Int {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics).toInt()
}

@JvmName("dip2pxFor")
fun dip2px(context: Context, dp: Float): Int {
    return context.dip2px(dp)
}

fun Context.isTablet(): Boolean {
    return (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
}

@JvmName("isTabletFor")
fun isTablet(context: Context): Boolean {
    return context.isTablet()
}
