/*
 * The callbacks and host activity that showing an app-open ad needs.
 */
package com.welrovan.smart.android.beta.utils

import android.app.Activity

interface OnAdDismissListener {
    fun onAdDismissed()
    fun adShowed(showed: Boolean)
    val activity: Activity
}
