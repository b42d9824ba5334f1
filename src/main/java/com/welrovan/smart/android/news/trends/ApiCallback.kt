/*
 * One-method callback passing only success or failure; a lambda can implement it.
 */
package com.welrovan.smart.android.news.trends

fun interface ApiCallback {
    fun onDone(success: Boolean)
}
