/*
 * Loads one native ad into a container view, at most once per throttle window, and reports the
 * bound layout through a callback. Two shared timestamps record the last success and the last
 * failure, and they decide whether a new request is allowed.
 */
package com.welrovan.smart.androidx.utils

import android.app.Activity
import android.util.Log
import android.view.ViewGroup
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.welrovan.smart.android.beta.SharedValues
import com.welrovan.smart.android.beta.dytheme.utils.isNetworkAvailable
import com.welrovan.smart.android.beta.widget.AdMobNativeLayout

object AdMobNativeHelper {
    /**
     * Zero means no recorded success; on the first call the elapsed time is huge, so loading is
     * allowed.
     */
    private var lastLoadTime: Long = 0
    private var lastErrorLoadTime: Long = 0

    // Throttles loads: 5 minutes after a failed load, 10 minutes after a successful one.
    private fun shouldSkipLoadNative(): Boolean {
        val currentTime = System.currentTimeMillis()

        if (lastErrorLoadTime > 0)
            Log.d("TAG", "Last err Diff: ${((currentTime - lastErrorLoadTime)/1000)} sec")
        else Log.d("TAG", "Last time Diff: ${((currentTime - lastLoadTime)/1000)} sec")

        // A recorded error takes precedence over a success, e.g. an error 180000 ms ago is under
        // 300000, so the load is skipped.
        return if (lastErrorLoadTime > 0) {
            (currentTime - lastErrorLoadTime) < 5 * 60 * 1000
        } else {
            (currentTime - lastLoadTime) < 10 * 60 * 1000
        }
    }

    fun loadAdMobNative(activity: Activity, frame: ViewGroup, id: String, callback: (AdMobNativeLayout?) -> Unit): Boolean {
        // Cleared before any early return, so a previously shown ad disappears even when no new
        // one is requested.
        frame.removeAllViews()
        if (!SharedValues.SHOW_ADMOB() || !activity.isNetworkAvailable())
            return false
        if (shouldSkipLoadNative()) {
            Log.e("TAG", "Skipping loading ad for now")
            return false
        }

        val adLoader = AdLoader.Builder(activity, id)
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    callback(null)
                    // The failure resets the success time, so later calls use only the shorter
                    // error window.
                    lastErrorLoadTime = System.currentTimeMillis()
                    lastLoadTime = 0
                }
            })
            .forNativeAd { ad: NativeAd ->
                lastLoadTime = System.currentTimeMillis()
                lastErrorLoadTime = 0

                val mNative = AdMobNativeLayout(activity)
                frame.addView(mNative)
                if (mNative.setNativeAd(ad)) {
                    callback(mNative)
                } else
                    callback(null)
            }
            .build()
        adLoader.loadAd(AdRequest.Builder().build())
        // True only means a request was started; the ad itself, or null, arrives later through the
        // callback.
        return true
    }

}
