/*
 * Fills two banner slots on the theme search screen when the base activity calls loadBanner: a
 * game image banner and an InMobi ad banner. The game banner shows only when the network is up, a
 * stored flag allows it and GameZopUtils.loadBanner returns true. The InMobi banner is built only
 * once the SDK is initialized and is scaled to the screen width. It is kept in mBannerInMobi so
 * that a failed load or onDestroy can tear it down.
 */
package com.welrovan.smart.android.beta.settings.ui

import android.content.Context
import android.util.Log
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.listeners.BannerAdEventListener
import com.inmobi.sdk.InMobiSdk
import com.welrovan.smart.android.beta.BuildConfig
import com.welrovan.smart.android.beta.common.Crash
import com.welrovan.smart.android.beta.common.GameZopUtils
import com.welrovan.smart.android.beta.dytheme.DySearchThemeActivity
import com.welrovan.smart.android.beta.dytheme.R
import com.welrovan.smart.android.beta.dytheme.utils.isNetworkAvailable
import com.welrovan.smart.android.news.FullNewsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SearchThemeActivity : DySearchThemeActivity() {

    private val fmBanner by lazy { findViewById<FrameLayout>(R.id.fm_banner) }
    private val bannerParent by lazy { findViewById<FrameLayout>(R.id.banner_parent) }
    private val imBanner by lazy { findViewById<ImageView>(R.id.im_game_banner) }
    private fun loadGameBanner(){
        fmBanner.isVisible = true
        // This overwrites the line above. The "enable" flag defaults to true when it is absent,
        // and the network check runs first so no image load is attempted offline.
        fmBanner.isVisible = isNetworkAvailable() && getSharedPreferences("UserRemoteConfig", Context.MODE_PRIVATE).getBoolean("enable", true) && GameZopUtils.loadBanner(imBanner)
        if (fmBanner.isVisible) {
            imBanner.setOnClickListener {
                // Uses the view's tag when it is a String, otherwise the default game URL.
                val gameUrl = it.tag as? String ?: GameZopUtils.getAppGameUrl()
                // Connectivity is checked again at tap time, since it may have dropped after the
                // banner was shown.
                if (isNetworkAvailable()) {
                    Crash.logScreenView(Crash.Screens.GameZopThemeSearch, "empty", DySearchThemeActivity::class.java)
                    FullNewsActivity.openGameZop(this, gameUrl)
                } else {
                    Toast.makeText(this, com.welrovan.smart.android.beta.snakegame.R.string.no_internet, Toast.LENGTH_SHORT).show()
                }
            }

        }
    }

    override fun loadBanner() {
        loadGameBanner()
        loadInMobiBanner()
    }

    /**
     * Holds the attached banner. It is set to null after a failed load so onDestroy skips it.
     */
    var mBannerInMobi: InMobiBanner? = null
    override fun onDestroy() {
        mBannerInMobi?.destroy()
        super.onDestroy()
    }
    private fun loadInMobiBanner() {
        if (!InMobiSdk.isSDKInitialized()) {
            return
        }
        bannerParent.isVisible = true
        // Drops any banner added by an earlier call before a new one is attached.
        bannerParent.removeAllViews()

        val bannerWidth = resources.displayMetrics.widthPixels
        //original width&height: 320x50
        val type320x50Multiplier = bannerWidth / 320F

        val inMobiBanner = InMobiBanner(this, BuildConfig.PLACEMENT_ID_BANNER)
        inMobiBanner
            .setListener(object : BannerAdEventListener() {
                override fun onAdLoadFailed(
                    inMobiBanner: InMobiBanner,
                    inMobiAdRequestStatus: InMobiAdRequestStatus
                ) {
                    super.onAdLoadFailed(inMobiBanner, inMobiAdRequestStatus)
                    val statusCode = inMobiAdRequestStatus.statusCode
                    val message = inMobiAdRequestStatus.message
                    Log.e("onAdLoadFailed", "inMobiAdRequestStatus:" + statusCode + ": " + message)
                    // The cleanup is launched on the main dispatcher because it changes views.
                    lifecycleScope.launch(Dispatchers.Main) {
                        bannerParent.removeAllViews()
                        mBannerInMobi?.destroy()
                        mBannerInMobi = null
                    }
                }
            })

        inMobiBanner.setBannerSize(
            (320 * type320x50Multiplier).toInt(),
            (50 * type320x50Multiplier).toInt()
        )

        val layoutParams = FrameLayout.LayoutParams(
            (320 * type320x50Multiplier).toInt(),
            (50 * type320x50Multiplier).toInt()
        )

        bannerParent.addView(inMobiBanner, layoutParams)

        //Must call load() method to start fetching ads
        inMobiBanner.load()
        mBannerInMobi = inMobiBanner
    }


}
