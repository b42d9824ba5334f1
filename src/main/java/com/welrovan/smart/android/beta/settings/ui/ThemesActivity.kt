/*
 * Adds ads on top of the theme screen from DynamicThemesActivity. On start it may ask the
 * application to show an app-open ad. The first time content finishes loading, it runs the consent
 * flow and then loads banner, interstitial and rewarded ads. Banners and interstitials try AdMob
 * first and fall back to InMobi when AdMob is switched off, still inside its backoff window, or
 * fails to load. The companion keeps process-wide timestamps that space out AdMob requests: 2
 * minutes after a success, 5 minutes after an error. Interstitials are offered from
 * onActivityResult, and ad callbacks update the activity's ad fields, mostly on the UI thread.
 */
package com.welrovan.smart.android.beta.settings.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Display
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.listeners.BannerAdEventListener
import com.inmobi.sdk.InMobiSdk
import com.welrovan.smart.android.beta.BuildConfig
import com.welrovan.smart.android.beta.LauncherApplication
import com.welrovan.smart.android.beta.SharedValues
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.dytheme.DynamicThemesActivity
import com.welrovan.smart.android.beta.utils.ConsentHelper
import com.welrovan.smart.android.beta.utils.InMobiManager
import com.welrovan.smart.android.beta.utils.OnAdDismissListener
import com.welrovan.smart.android.beta.utils.PermissionUtils
import com.welrovan.smart.android.beta.widget.R
import java.util.ArrayList
import java.util.TreeSet
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.roundToInt

class ThemesActivity : DynamicThemesActivity() {
    protected val TAG: String = "TAG"

    companion object {
        const val TAG: String = "ThemesActivity "
        /**
         * These live in the companion, so every instance of the activity shares them. At 0 the
         * first check passes because the current time minus 0 is far above 120000.
         */
        private var lastAdMobInterstitialAdTime: Long = 0L
        private var lastAdMobInterstitialAdTimeError: Long = 0L
        /**
         * Example: an error at time t, then a call at t + 200 s, gives 200000 < 300000, so false.
         * Once a success clears the error time, the next request waits 120000 ms from that success
         * instead.
         */
        fun shouldLoadAdMobInterstitial(): Boolean {
            return if (lastAdMobInterstitialAdTimeError > 0) {
                System.currentTimeMillis() - lastAdMobInterstitialAdTimeError > 300000L
            } else {
                System.currentTimeMillis() - lastAdMobInterstitialAdTime > 120000L
            }
        }

        /**
         * Clearing the error time moves shouldLoadAdMobInterstitial back to the shorter success
         * interval.
         */
        fun setAdMobInterstitialLoaded() {
            lastAdMobInterstitialAdTimeError = 0L
            lastAdMobInterstitialAdTime = System.currentTimeMillis()
        }

        /**
         * Only the error time is set, and the last success time is kept. While this is non-zero it
         * alone decides the wait.
         */
        fun setAdMobInterstitialError() {
            lastAdMobInterstitialAdTimeError = System.currentTimeMillis()
        }

        private var lastAdMobBannerAdTime: Long = 0L
        private var lastAdMobBannerAdTimeError: Long = 0L
        /**
         * Uses the same two-interval rule as interstitials, with its own timestamps, so banner
         * failures do not delay interstitial loads.
         */
        fun shouldShowAdMobBanner(): Boolean {
            return if (lastAdMobBannerAdTimeError > 0) {
                System.currentTimeMillis() - lastAdMobBannerAdTimeError > 300000L
            } else {
                System.currentTimeMillis() - lastAdMobBannerAdTime > 120000L
            }
        }

        fun setAdMobBannerLoaded() {
            lastAdMobBannerAdTime = System.currentTimeMillis()
            lastAdMobBannerAdTimeError = 0L
        }

        fun setAdMobBannerError() {
            lastAdMobBannerAdTimeError = System.currentTimeMillis()
        }

        /**
         * Shared by all instances. showInterstitials refuses to show again within 30 seconds of
         * this value, and only the AdMob path updates it.
         */
        var lastInterstitialTime: Long = 0
    }

    private var mBannerInMobi: InMobiBanner? = null
    private var mBannerAdmob: AdView? = null
    /**
     * Set when an AdMob interstitial loads and nulled after it is dismissed, so a non-null value
     * means one is ready to show.
     */
    internal var mInterstitialAdMob: InterstitialAd? = null

    /**
     * Becomes true after the first AdMob interstitial is dismissed, and no method here sets it
     * back. After that, showInterstitials always skips AdMob and goes to InMobiManager.
     */
    internal var isAdMobClosed = false
    private var bannerParentLayout: FrameLayout? = null
    var bannerCounter = 0
    /**
     * Lazy, so the preferences are opened only when onLoadCompleted first reads them, when
     * applicationContext is available.
     */
    private val mPreferences: SharedPreferences by lazy {
        applicationContext.getSharedPreferences(
            "UserConfig", Context.MODE_PRIVATE
        )
    }

    /**
     * Every returned result, whatever its request or result code, counts toward the next
     * interstitial.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        maybeShowInterstitialAd()
    }

    /**
     * Number of results seen since the last InMobi interstitial; only a successful InMobi show
     * resets it to 0.
     */
    var count = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stays null if the layout has no ad_parent view. In that case loadBanner returns at once
        // and no app-open ad is requested.
        bannerParentLayout = findViewById(R.id.ad_parent)
    }

    override fun onDestroy() {
        // Banners are destroyed before super.onDestroy, while the views still belong to a live
        // activity.
        destroyAd()
        (application as? LauncherApplication)?.dismissOpenAd()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // Screens opened with the from_theme extra skip the app-open ad; onLoadCompleted makes the
        // same check.
        if (intent.hasExtra("from_theme")) {
            return
        }
        if (SharedValues.SHOW_ADMOB()) initSplashAd()
    }

    private fun initSplashAd() {
        if (!SharedValues.SHOW_ADMOB()) {
            return
        }
        // getAndSet makes the body run at most once per instance, even though both onStart and
        // contentLoaded call it.
        if (isSplashInitializeCalled.getAndSet(true)) return
        bannerParentLayout?.apply {
            (application as? LauncherApplication)?.showOpenAd(object : OnAdDismissListener {
                override fun onAdDismissed() {
                    contentLoaded()
                }

                // When no ad is shown, content loading goes on at once. When one is shown, it
                // waits for onAdDismissed, which also calls contentLoaded.
                override fun adShowed(showed: Boolean) {
                    openAdShowing = showed
                    if (!showed) contentLoaded()

                }

                override val activity: Activity
                    get() = this@ThemesActivity
            })
        }
    }

    private fun initAds() {

        // All three loads start together. Each one checks its own flags, so any of them may return
        // without doing anything.
        loadBanner()
        loadInterstitials()
        loadReward()
    }

    private fun maybeShowInterstitialAd() {
        // For 2 minutes after a rewarded ad appears, results are not counted at all, so the user
        // does not get a rewarded ad followed by an interstitial.
        if (System.currentTimeMillis() - lastRewardedShowTime < 120 * 1000L) return
        count++
        if ((count >= 3) && (isNetworkAvailable(applicationContext))) {
            showInterstitials()
        }
    }

    private fun loadBanner() {
        val parentLayout = bannerParentLayout ?: return
        // Clears any earlier banner, so repeated calls never stack two banners in the layout.
        parentLayout.removeAllViews()

        // The counter goes up only when ads are enabled, whichever network then serves the banner.
        if (!SharedValues.LAUNCHER_SHOW_ADS()) return
        bannerCounter += 1

        if (SharedValues.SHOW_ADMOB() && shouldShowAdMobBanner()) {
            try {
                mBannerAdmob = AdView(this@ThemesActivity).apply {
                    val padding = dpToPx(16)
                    val adSize = this@ThemesActivity.getAdSize()
                    setAdSize(adSize)
                    adUnitId = "ca-app-pub-0000000000000000/0000000002"
                    // Adds 16 dp of top padding above the AdMob banner only.
                    parentLayout.setPadding(0, padding, 0, 0)
                    parentLayout.addView(
                        this,
                        FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            Gravity.CENTER_HORIZONTAL
                        )
                    )
                    adListener = object : AdListener() {
                        override fun onAdLoaded() {
                            super.onAdLoaded()
                            setAdMobBannerLoaded()
                        }

                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            super.onAdFailedToLoad(loadAdError)
                            // Recording the error starts the 5-minute wait, so the next loadBanner
                            // goes straight to InMobi.
                            setAdMobBannerError()
                            // Fall back to the InMobi banner when AdMob fails
                            runOnUiThread {
                                parentLayout.removeAllViews()
                                mBannerAdmob?.destroy()
                                mBannerAdmob = null
                                loadInMobiBanner()
                            }
                        }
                    }
                    loadAd(AdRequest.Builder().build())
                }

                // Returning here keeps InMobi out once the AdMob request is sent. Only an
                // exception thrown while building the view falls through to InMobi.
                return
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
        loadInMobiBanner()
    }

    private fun loadInMobiBanner() {
        // No banner is created until the InMobi SDK has been initialized; the layout is also left
        // as it is.
        if (!InMobiSdk.isSDKInitialized()) {
            return
        }
        bannerParentLayout?.apply {

            this.removeAllViews()
        }
        // The placement id comes from the build config as a string and is turned into a Long, so
        // it must hold only digits.
        mBannerInMobi = InMobiBanner(this, BuildConfig.PLACEMENT_ID_BANNER.toLong())
        mBannerInMobi?.apply {

            setListener(object : BannerAdEventListener() {
                override fun onAdLoadFailed(
                    inMobiBanner: InMobiBanner,
                    inMobiAdRequestStatus: InMobiAdRequestStatus
                ) {
                    super.onAdLoadFailed(inMobiBanner, inMobiAdRequestStatus)
                    // On failure the slot is cleared and the banner destroyed, with no further
                    // fallback.
                    runOnUiThread {
                        bannerParentLayout?.apply {

                            this.removeAllViews()
                        }
                        mBannerInMobi?.destroy()
                        mBannerInMobi = null
                    }

                }


            })
            val display: Display = windowManager.defaultDisplay
            val metrics = DisplayMetrics()
            display.getMetrics(metrics)

            // Scale the 320x50 banner to the screen width
            val density: Float = (metrics.widthPixels / 320f)

            val width = (320f * density).toInt()
            val height = (density * 50f).toInt()

            setBannerSize(width, height)

            val layoutParams = FrameLayout.LayoutParams(width, height)
            bannerParentLayout?.apply {

                this.addView(
                    this@ThemesActivity.mBannerInMobi,
                    layoutParams
                )
            }

            // load is called after the banner is attached to the layout.
            load()
        }
    }

    var rewardEarned: Boolean = false


    internal var mRewardedAd: RewardedAd? = null


    internal var hasRewardVideoLoaded: Boolean = false

    /**
     * Needs both the flag and the ad object. The flag is cleared when the reward is earned and
     * when showing fails, even if the object is still set.
     */
    override fun isRewardVideoLoaded(): Boolean =
        (hasRewardVideoLoaded && mRewardedAd != null)


    var lastRewardedShowTime = 0L

    /**
     * The callback gets true right away when AdMob is off, rewardEarned after dismissal, and false
     * if showing fails. When no ad is ready it is never called.
     */
    override fun startWatch(callback: ((Boolean) -> Unit)) {
        if (!SharedValues.SHOW_ADMOB()) {
            callback.invoke(true)
            return
        }

        mRewardedAd?.apply {
            fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent()
                    Log.d(ThemesActivity.TAG, "onAdDismissedFullScreenContent")
                    callback.invoke(rewardEarned)
                    hasRewardVideoLoaded = false
                    mRewardedAd = null
                    // The used ad is dropped and a new one requested, so a later startWatch can
                    // show again.
                    loadReward()

                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    super.onAdFailedToShowFullScreenContent(adError)
                    callback.invoke(false)
                    hasRewardVideoLoaded = false
                    mRewardedAd = null
                    Log.d(ThemesActivity.TAG, "onAdFailedToShowFullScreenContent")
                    loadReward()
                }

                override fun onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent()
                    // Feeds the 2-minute pause in maybeShowInterstitialAd.
                    lastRewardedShowTime = System.currentTimeMillis()
                    Log.d(ThemesActivity.TAG, "onAdShowedFullScreenContent")
                }
            }
        }
        if (mRewardedAd != null) {
            // Reset before every show, so an earlier reward cannot count for this viewing.
            rewardEarned = false
            mRewardedAd?.show(this) {
                hasRewardVideoLoaded = false
                rewardEarned = true
                Log.d(ThemesActivity.TAG, "The user earned the reward.")
            }
        } else {
            hasRewardVideoLoaded = false
            Log.d(TAG, "The rewarded ad wasn't ready yet. loading =$loadingRewarded")
        }
    }

    private var loadingRewarded = false
    internal fun loadReward() {
        if (!SharedValues.SHOW_ADMOB()) {
            return
        }
        val adRequest = AdRequest.Builder().build()
        // The result only sets the fields. A caller learns about it by reading
        // isRewardVideoLoaded, not through a callback.
        RewardedAd.load(this, "ca-app-pub-0000000000000000/0000000001",
            adRequest, object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    mRewardedAd = null
                    hasRewardVideoLoaded = false
                }

                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    Log.d(TAG, "Rewarded Ad was loaded.")
                    mRewardedAd = rewardedAd
                    hasRewardVideoLoaded = true
                }
            })
    }


    private fun loadInterstitials() {
        if (!SharedValues.LAUNCHER_SHOW_ADS()) return

        // If AdMob is off or still in its backoff window, the else branch goes straight to
        // InMobiManager.
        if (SharedValues.SHOW_ADMOB() && shouldLoadAdMobInterstitial()) {
            val adRequest: AdRequest = AdRequest.Builder().build()
            InterstitialAd.load(this,
                "ca-app-pub-0000000000000000/0000000003",
                adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        super.onAdLoaded(interstitialAd)
                        setAdMobInterstitialLoaded()
                        mInterstitialAdMob = interstitialAd
                        mInterstitialAdMob?.fullScreenContentCallback =
                            object : FullScreenContentCallback() {
                                override fun onAdDismissedFullScreenContent() {
                                    super.onAdDismissedFullScreenContent()
                                    // Marking the ad closed and then loading the InMobi
                                    // interstitial moves later shows to InMobi.
                                    isAdMobClosed = true
                                    try {
                                        runOnUiThread {
                                            if (!isFinishing) {
                                                loadOtherInterstitial()
                                            }
                                        }
                                        // Runs right after the load is posted, so the shown ad is
                                        // released whether or not the activity is finishing.
                                        mInterstitialAdMob = null
                                    } catch (_: Exception) {
                                    }
                                }
                            }
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        super.onAdFailedToLoad(loadAdError)
                        setAdMobInterstitialError()
                        try {
                            runOnUiThread {
                                if (!isFinishing) {
                                    loadOtherInterstitial()
                                }
                            }
                        } catch (_: Exception) {
                        }
                    }
                })
        } else loadOtherInterstitial()
    }

    internal fun loadOtherInterstitial() {
        if (!SharedValues.LAUNCHER_SHOW_ADS()) return
        InMobiManager.instance().init(this)
    }
    
    /**
     * Returns whether an ad was shown. The 30-second gate uses the shared lastInterstitialTime.
     * AdMob takes priority while it has an unclosed ad; otherwise InMobiManager decides.
     */
    private fun showInterstitials(): Boolean {
        if (!SharedValues.LAUNCHER_SHOW_ADS()) return false
        if (System.currentTimeMillis() - lastInterstitialTime < 30 * 1000L) return false
        if (!isAdMobClosed && mInterstitialAdMob != null) {
            mInterstitialAdMob?.show(this)
            lastInterstitialTime = System.currentTimeMillis()

            return true
        }
        if (InMobiManager.instance().show(this)) {
            // Only an InMobi show resets count, so after an AdMob show the next result can try
            // again once 30 seconds have passed.
            count = 0
            return true
        }
        return false
    }

    private fun destroyAd() {
        if (!SharedValues.LAUNCHER_SHOW_ADS()) return
        // The flags are read again at destroy time, so a banner is destroyed only if its network
        // is still switched on then.
        if (SharedValues.SHOW_INMOBI()) mBannerInMobi?.apply { destroy() }
        if (SharedValues.SHOW_ADMOB()) mBannerAdmob?.apply { destroy() }
    }

    /**
     * Passes the screen width in dp. Example: 1080 px at density 2.625 gives 411 dp, and AdMob
     * picks an anchored banner height for that width.
     */
    private fun getAdSize(): AdSize {
        val display = resources.displayMetrics
        val adWidthPixels = display.widthPixels.toFloat()
        val density = display.density
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    private fun dpToPx(dp: Int): Int {
        // Example: 16 dp at density 2.625 is 42 px after rounding.
        return (dp * resources.displayMetrics.density).roundToInt()
    }


    private val isSplashInitializeCalled = AtomicBoolean(false)
    private var openAdShowing = false
    override fun contentLoaded() {
        // Only the first call runs the consent form. super.contentLoaded then runs inside its
        // callback, after the consent result, and later calls go straight to super.
        if (!hasInitializedBefore) {
            hasInitializedBefore = true
            ConsentHelper.initConsentForm(this@ThemesActivity) {
                // Ads, the app-open ad and the notification permission request are started only
                // when the consent callback reports true.
                if (it) {
                    initAds()
                    initSplashAd()
                    PermissionUtils.onApplyPostNotificationPermission(this@ThemesActivity)
                }
                super.contentLoaded()
            }
        } else {
            super.contentLoaded()
        }
    }

    override fun onLoadCompleted(hasError: Boolean) {
        if (intent.hasExtra("from_theme")) {
            return
        }
        if (isDestroyed || isFinishing) return
        // A value of 0 means no timestamp has been stored yet. The first load only saves the
        // current time and returns.
        val lastTime: Long = mPreferences.getLong("time_theme_dialog", 0L)
        if (lastTime == 0L) {
            mPreferences.edit().putLong("time_theme_dialog", System.currentTimeMillis()).apply()
            return
        }
        // Goes on only when more than 24 hours (86400000 ms) have passed since the stored time and
        // a network is available.
        if ((System.currentTimeMillis() - lastTime) > 86400000L && isNetworkAvailable(applicationContext)) {
            val packages = ArrayList(
                mPreferences.getStringSet(
                    "packages_recommeded", TreeSet<String>()
                ) as Collection<String>
            )
        }
    }
}
