/*
 * Keeps at most one full-screen app-open ad cached and shows it on request. Construction starts a
 * load, and a loaded ad counts as usable for four hours. showOpenAd either reports adShowed(false)
 * at once and starts another load, or gives the ad a callback. That callback clears the cache,
 * notifies the stored listener and reloads when the ad is dismissed or fails to show. hideAd only
 * drops the listener, so later events reach no one.
 */
package com.welrovan.smart.android.beta.utils

import android.app.Application
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.welrovan.smart.android.beta.BuildConfig

class AppOpenManager(private val application: Application) {

    companion object {
        private const val TAG = "AppOpenManager"
        /**
         * Four hours in milliseconds: 4 × 3600 × 1000 = 14,400,000.
         */
        private const val AD_EXPIRY = 4 * 3600 * 1000L
    }

    private var appOpenAd: AppOpenAd? = null
    private var loadTime = 0L
    private var isLoadingAd = false
    private var isShowingAd = false
    private var listener: OnAdDismissListener? = null

    init {
        fetchAd()
    }

    private fun isAdAvailable(): Boolean {
        return appOpenAd != null && System.currentTimeMillis() - loadTime < AD_EXPIRY
    }

    private fun fetchAd() {
        // Skips a new request while one is in flight or a fresh ad is cached. An expired ad is
        // replaced by the next successful load.
        if (isLoadingAd || isAdAvailable()) return
        isLoadingAd = true
        AppOpenAd.load(application, BuildConfig.open_ads, AdRequest.Builder().build(),
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    appOpenAd = ad
                    loadTime = System.currentTimeMillis()
                    isLoadingAd = false
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    Log.d(TAG, "App open ad failed to load: " + loadAdError.message)
                    isLoadingAd = false
                }
            })
    }

    fun showOpenAd(listener: OnAdDismissListener) {
        val ad = appOpenAd
        // Any unusable state is reported to the caller as not shown, and a reload is started for a
        // later call.
        if (isShowingAd || ad == null || !isAdAvailable()) {
            listener.adShowed(false)
            fetchAd()
            return
        }
        this.listener = listener
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                appOpenAd = null
                isShowingAd = false
                this@AppOpenManager.listener?.onAdDismissed()
                this@AppOpenManager.listener = null
                fetchAd()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                appOpenAd = null
                isShowingAd = false
                // adShowed(true) was already sent before show(), so on this path the listener
                // receives true and then false.
                this@AppOpenManager.listener?.adShowed(false)
                this@AppOpenManager.listener = null
                fetchAd()
            }

            override fun onAdShowedFullScreenContent() {
                isShowingAd = true
            }
        }
        // The listener hears that the ad is showing before show() runs on the listener's own
        // activity.
        listener.adShowed(true)
        ad.show(listener.activity)
    }

    fun hideAd() {
        listener = null
    }
}
