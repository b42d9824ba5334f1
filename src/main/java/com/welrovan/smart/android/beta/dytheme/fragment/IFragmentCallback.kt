/*
 * Lets a host reload a fragment, signal that it is visible and read its screen name.
 */
package com.welrovan.smart.android.beta.dytheme.fragment

interface IFragmentCallback {
    fun reload()
    fun onVisible()
    fun getScreenName(): String
}
