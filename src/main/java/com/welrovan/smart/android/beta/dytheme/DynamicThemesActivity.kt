/*
 * Hosts a three-page pager of theme, wallpaper and download fragments behind a loading overlay,
 * and routes referral links to detail screens or to a direct download and apply. onCreate reads
 * the stored dark-mode choice, shows the overlay and calls load(), which waits for the view model
 * to initialize and then resolves an ID/TYPE extra pair or a VIEW uri before building the pager,
 * or builds it at once. On a failed init it offers a retry or an exit dialog. onLoaded schedules
 * the overlay's reveal once per cycle, guarded by isViewVisible, and contentLoaded then hides the
 * overlay, recolors the status bar and calls the onLoadCompleted hook. The top-level closure
 * classes carry the callbacks used by load and handleReferrer.
 */
package com.welrovan.smart.android.beta.dytheme

import android.animation.Animator
import android.app.AlertDialog
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewAnimationUtils
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.akexorcist.localizationactivity.ui.LocalizationFragmentActivity
import com.welrovan.smart.android.beta.common.Crash
import com.welrovan.smart.android.beta.common.dip2px
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.dytheme.api.DyApiService
import com.welrovan.smart.android.beta.dytheme.db.entity.DyIconPackEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity
import com.welrovan.smart.android.beta.dytheme.fragment.DyThemeFragment
import com.welrovan.smart.android.beta.dytheme.fragment.DyWallpaperFragment
import com.welrovan.smart.android.beta.dytheme.fragment.IFragmentCallback
import com.welrovan.smart.android.beta.dytheme.fragmentx.DyDownloadFragment
import com.welrovan.smart.android.beta.dytheme.repository.DyIconPackRepository
import com.welrovan.smart.android.beta.dytheme.repository.DyThemeRepository
import com.welrovan.smart.android.beta.dytheme.repository.DyWallpaperRepository
import com.welrovan.smart.android.beta.dytheme.utils.ApplyWallpaper
import com.welrovan.smart.android.beta.dytheme.vm.DynamicVM
import com.welrovan.smart.android.beta.snakegame.R as SnakeR
import com.welrovan.smart.android.beta.theme.R as ThemeR
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils
import java.io.File
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.FunctionAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import me.ibrahimsn.lib.OnItemSelectedListener
import me.ibrahimsn.lib.SmoothBottomBar

open class DynamicThemesActivity : LocalizationFragmentActivity() {

    /**
     * Lazy lookups resolve on first access, so no view property may be read before setContentView
     * in onCreate.
     */
    private val mViewPager: ViewPager by lazy {
        findViewById<ViewPager>(R.id.view_pager)
    }
    private val smoothBottomBar: SmoothBottomBar by lazy {
        findViewById<SmoothBottomBar>(R.id.bottomBar)
    }
    private val progressBar: View by lazy {
        findViewById<View>(R.id.progress_dy)
    }

    /**
     * Scoped to this activity's ViewModelStore, so every access returns the same DynamicVM
     * instance.
     */
    private val viewModel: DynamicVM by lazy {
        ViewModelProvider(this).get(DynamicVM::class.java)
    }

    /**
     * Set once the reveal has been scheduled. A failed load or a true loadingState clears it, so
     * the next onLoaded may schedule the reveal again.
     */
    private val isViewVisible = AtomicBoolean(false)

    /**
     * getAndSet lets only the first caller through. For example, two calls in a row: the first
     * reads false, sets true and posts the reveal 1000 ms later on the overlay's handler, and the
     * second reads true and returns.
     */
    fun onLoaded() {
        if (isViewVisible.getAndSet(true)) return
        progressBar.postDelayed({
            animate()
        }, 1000)
    }

    /**
     * Requires a network, isPro equal to 1 and a loaded reward video. The base isRewardVideoLoaded
     * returns false, so this is false unless a subclass overrides it.
     */
    fun shouldShowWatchButton(theme: DyThemeEntity): Boolean {
        if (isNetworkAvailable(applicationContext)) {
            return theme.isPro == 1 && isRewardVideoLoaded()
        }
        return false
    }

    /**
     * Both intent branches hand the view model a closure that calls setupAdapter. A missing string
     * value for ID or TYPE is passed on as an empty string.
     */
    internal fun load() {
        viewModel.init(applicationContext) { success ->
            if (success) {
                if (intent.hasExtra("ID") && intent.hasExtra("TYPE")) {
                    viewModel.loadIntentByExtra(
                        this,
                        intent.getStringExtra("ID") ?: "",
                        intent.getStringExtra("TYPE") ?: "",
                        DynamicThemesActivityLoadClosure1x1(this)
                    )
                } else if (intent.action == Intent.ACTION_VIEW) {
                    val intent = intent
                    val uri = intent.data
                    if (uri != null) {
                        viewModel.loadIntent(this, uri, DynamicThemesActivityLoadClosure1x2x1(this))
                    } else {
                        setupAdapter()
                    }
                } else {
                    setupAdapter()
                }
            } else {
                // On failure the overlay comes back and the reveal guard is cleared, so a later
                // successful onLoaded can animate again.
                progressBar.visibility = View.VISIBLE
                isViewVisible.set(false)
                // With a network the user may retry, which reruns load in a lifecycleScope
                // coroutine, or leave. Without one, the dialog can't be cancelled and its only
                // button finishes the activity.
                if (isNetworkAvailable(this)) {
                    val activity = this
                    AlertDialog.Builder(this)
                        .setMessage(SnakeR.string.msg_theme_load_error)
                        .setPositiveButton(SnakeR.string.btn_retry) { _, _ ->
                            lifecycleScope.launch(block = DynamicThemesActivityLoadClosure1x3x1(activity))
                        }
                        .setNegativeButton(SnakeR.string.btn_later) { _, _ ->
                            finish()
                        }
                        .create().show()
                } else {
                    val activity = this
                    AlertDialog.Builder(this)
                        .setMessage(SnakeR.string.no_internet)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok) { _, _ ->
                            activity.finish()
                        }
                        .create().show()
                }
            }
        }
    }

    /**
     * Built once per activity instance. List order fixes the page positions (0 theme, 1 wallpaper,
     * 2 download), which are also the indices passed to and received from the bottom bar.
     */
    private val fragments = listOf(
        DyThemeFragment.newInstance(),
        DyWallpaperFragment.newInstance(),
        DyDownloadFragment.newInstance()
    )

    /**
     * Once an adapter is attached, instantiateItem returns the fragment the pager actually holds
     * for that position, which can be a restored instance rather than the list entry. Without an
     * adapter, or for a non-Fragment result, it falls back to the list.
     */
    private fun pageFragment(position: Int): Fragment {
        val adapter = mViewPager.adapter as? FragmentStatePagerAdapter ?: return fragments[position]
        return adapter.instantiateItem(mViewPager, position) as? Fragment ?: fragments[position]
    }

    /**
     * The offscreen limit equals the page count, so with three pages every page stays attached
     * while only the current one is resumed (see the adapter's behavior flag). This also reveals
     * the bottom bar that onCreate hid.
     */
    internal fun setupAdapter() {
        val adapter = ViewPagerAdapter(supportFragmentManager)
        try {
            mViewPager.adapter = adapter
            mViewPager.offscreenPageLimit = fragments.size
            smoothBottomBar.visibility = View.VISIBLE
            mViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                // Keeps the bar in step with swipes, then tells the new page it is visible and
                // logs a screen view tagged "ThemesTabChange". An IllegalStateException from the
                // lookup is ignored.
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    smoothBottomBar.setItemActiveIndex(position)
                    try {
                        val fragment = pageFragment(position)
                        if (fragment is IFragmentCallback) {
                            fragment.onVisible()
                            Crash.logScreenView(
                                fragment.getScreenName(),
                                "ThemesTabChange",
                                fragment.javaClass
                            )
                        }
                    } catch (e: IllegalStateException) {

                    }
                }
            })
            // Bar taps drive the pager, and the pager's listener above drives the bar back.
            smoothBottomBar.setOnItemSelectedListener(object : OnItemSelectedListener {
                override fun onItemSelect(position: Int): Boolean {
                    mViewPager.currentItem = position
                    return true
                }
            })
            mViewPager.currentItem = 0
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    /**
     * Only a fresh start logs the first tab's screen view. It reads the list entry directly
     * because the pager may not have an adapter yet.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        if (savedInstanceState != null) {
            return
        }
        try {
            val fragment = fragments[0]
            if (fragment is IFragmentCallback) {
                Crash.logScreenView(fragment.getScreenName(), "ThemesTabChange", fragment.javaClass)
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    /**
     * Inner so it can read the activity's fragments list. getItem hands back the same instances
     * each time rather than creating new ones.
     */
    private inner class ViewPagerAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }
    }

    /**
     * Resolves a theme attribute to a color, with 0 when the attribute has no color. The
     * TypedArray must be recycled after use.
     */
    open fun getAttrColor(resId: Int): Int {
        val array = obtainStyledAttributes(intArrayOf(resId))
        val color = array.getColor(0, 0)
        array.recycle()
        return color
    }

    /**
     * Only on API 23 and up. The status bar takes the primary color, and in light mode the
     * LIGHT_STATUS_BAR flag is added so its icons are dark. Dark mode returns before touching the
     * flag.
     */
    protected open fun updateStatusColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val primaryDark = getAttrColor(ThemeR.attr.app_colorPrimary)
            window.statusBarColor = primaryDark
            if (ThemeUtils.isDark) return
            val decor = window.decorView
            decor.systemUiVisibility =
                decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    /**
     * Reads the system night bits. For example, uiMode 0x21 masked with 0x30 gives 0x20, which
     * equals UI_MODE_NIGHT_YES, so the result is true.
     */
    private fun isIsDark(): Boolean {
        return resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
    }

    /**
     * Does nothing when the mode is unchanged. commit() writes synchronously before recreate(), so
     * the recreated onCreate reads the new value.
     */
    fun switchTheme(dark: Boolean) {
        if (ThemeUtils.isDark == dark) {
            return
        }
        ThemeUtils.isDark = dark
        applicationContext.getSharedPreferences("UserConfig", MODE_PRIVATE)
            .edit().putBoolean("dark", ThemeUtils.isDark)
            .commit()
        recreate()
    }

    /**
     * The theme must be chosen before super.onCreate and setContentView so views inflate with it.
     * When no "dark" preference is stored, the system night mode is used.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        ThemeUtils.isDark =
            applicationContext.getSharedPreferences("UserConfig", MODE_PRIVATE).getBoolean(
                "dark",
                isIsDark()
            )
        setTheme(if (ThemeUtils.isDark) ThemeR.style.ThemeListLightMain else ThemeR.style.ThemeListLightMain_Light)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dy_themes)

        // The flag lives in the companion and so outlives this instance. It is reset only on a
        // fresh start, which means a recreated activity keeps its earlier value.
        if (savedInstanceState == null) {
            hasInitializedBefore = false
        }
        // The overlay covers the content and the bar stays hidden until setupAdapter shows it.
        progressBar.visibility = View.VISIBLE
        smoothBottomBar.visibility = View.INVISIBLE

        load()

        // Only true matters: the overlay is shown again and the guard is reset. False and null are
        // ignored.
        viewModel.loadingState.observe(this, DynamicThemesActivitySamAndroidxLifecycleObserverClosure0 {
            if (it == true) {
                progressBar.visibility = View.VISIBLE
                isViewVisible.set(false)
            }
        })

        // Lifts the bar by 3 dp of elevation plus 6 dp of translationZ, both converted to pixels.
        ViewCompat.setElevation(smoothBottomBar, dip2px(applicationContext, 3f).toFloat())
        ViewCompat.setTranslationZ(smoothBottomBar, dip2px(applicationContext, 6f).toFloat())
    }

    companion object {

        /**
         * Process-wide. When true, animate skips the reveal, and its value is passed to
         * onLoadCompleted.
         */
        var hasInitializedBefore = false

        // Opens the detail screen of the referred item, or downloads / applies it
        // when the campaign is "apply" or "download".
        suspend fun handleReferrer(
            activity: FragmentActivity,
            term: String,
            content: String,
            campaign: String,
            source: String = ""
        ) {
            // If the API service is not ready, this tries to initialize it with the activity and
            // on success repeats the whole call. If initialization fails, the referral is dropped
            // silently.
            if (!DyApiService.isInitialized()) {
                if (DyApiService.initAct(activity)) {
                    handleReferrer(activity, term, content, campaign, source)
                }
                return
            }

            //Handle applying or downloading stuff for deeplinks
            if (campaign == "apply" || campaign == "download") {
                // The term is lowercased with Locale.ROOT, so "Theme" and "THEME" match too. Any
                // other term falls through to the return below and does nothing.
                when (term.lowercase(Locale.ROOT)) {
                    "wallpaper" -> {
                        // An unknown wallpaper ends the call silently.
                        val wallpaper: DyWallpaperEntity =
                            DyWallpaperRepository.getInstance().getItem(
                                activity.applicationContext, content, ""
                            ) ?: return
                        // An item is applied directly only when it is already downloaded and the
                        // campaign is "apply". Otherwise it is downloaded, and Closure7 then
                        // applies it or opens its detail screen.
                        if (wallpaper.isDownloaded && campaign == "apply") {
                            ApplyWallpaper.setWallpaper(
                                activity,
                                wallpaper,
                                callback = DynamicThemesActivityCompanionHandleReferrerClosure5
                            )
                        } else {
                            DyWallpaperRepository.getInstance().download(
                                activity.applicationContext,
                                wallpaper,
                                false,
                                DynamicThemesActivityCompanionHandleReferrerClosure6,
                                DynamicThemesActivityCompanionHandleReferrerClosure7(
                                    activity,
                                    campaign,
                                    wallpaper,
                                    content,
                                    source
                                )
                            )
                        }
                    }
                    "theme" -> {
                        val theme =
                            DyThemeRepository.getInstance().getItem(activity.applicationContext, content, "") ?: return

                        // Same rule for themes: apply the downloaded package directly, or download
                        // first and let Closure4 finish the job.
                        if (theme.isDownloaded && campaign == "apply") {
                            ThemeUtils.applyDIYTheme(activity, theme.packageName)
                            return
                        }

                        DyThemeRepository.getInstance().download(
                            activity.applicationContext,
                            theme,
                            true,
                            DynamicThemesActivityCompanionHandleReferrerClosure3,
                            DynamicThemesActivityCompanionHandleReferrerClosure4(
                                activity,
                                campaign,
                                theme,
                                content,
                                source
                            )
                        )
                    }
                    "iconpack", "icon" -> {
                        val iconPack = DyIconPackRepository.getInstance()
                            .getItem(activity.applicationContext, content, "") ?: return
                        // Same rule for icon packs, with Closure9 running after the download.
                        if (iconPack.isDownloaded && campaign == "apply") {
                            ThemeUtils.applyDIYIconPack(activity, iconPack.uuid)
                            return
                        }

                        DyIconPackRepository.getInstance().download(
                            activity,
                            iconPack,
                            true,
                            DynamicThemesActivityCompanionHandleReferrerClosure8,
                            DynamicThemesActivityCompanionHandleReferrerClosure9(
                                activity,
                                campaign,
                                iconPack,
                                content,
                                source
                            )
                        )
                    }
                }
                return
            }
            // Any other campaign opens the matching detail screen with content and source passed
            // through. An unknown term opens nothing.
            when (term.lowercase(Locale.ROOT)) {
                "wallpaper" -> {
                    DyWallpaperDetailActivity.start(activity, content, source)
                }
                "theme" -> {
                    DyThemeDetailActivity.start(activity, content, source)
                }
                "iconpack", "icon" -> {
                    DyIconPackDetailActivity.start(activity, content, source)
                }
            }
        }
    }

    /**
     * Finishes directly instead of running the default back handling.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * When already initialized, the overlay is dismissed without animation. Otherwise it shrinks
     * in a circle from its larger side to zero around its center. For a 1080×1920 overlay, the
     * center is (540, 960) and the start radius is 1920.
     */
    fun animate() {
        if (hasInitializedBefore) {
            contentLoaded()
            return
        }
        try {
            val x = progressBar.width / 2
            val y = progressBar.height / 2
            val startRadius: Float = progressBar.width.coerceAtLeast(progressBar.height).toFloat()
            val endRadius = 0.0f
            val anim: Animator = ViewAnimationUtils.createCircularReveal(
                progressBar, x, y, startRadius, endRadius
            )
            anim.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
                // End and cancel both finish loading, but only while the activity is alive, so a
                // destroyed activity never touches its views.
                override fun onAnimationCancel(animation: Animator) {

                    if (!isDestroyed && !isFinishing) {
                        contentLoaded()
                    }
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (!isDestroyed && !isFinishing) {
                        contentLoaded()
                    }
                }
            })
            anim.duration = 400
            anim.start()
        } catch (e: Exception) {
            e.printStackTrace()
            contentLoaded()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 11 refreshes the current page and dismisses the overlay.
        if (requestCode == 11) {
            val idx = mViewPager.currentItem
            if (idx >= 0) {
                val fragment = pageFragment(idx)
                if (fragment is IFragmentCallback) {
                    fragment.onVisible()
                }
            }
            contentLoaded()
        }
    }

    /**
     * Runs on each reveal end or cancel, on the skipped reveal and on request code 11, so
     * overrides must cope with repeated calls.
     */
    protected open fun contentLoaded() {
        progressBar.visibility = View.GONE
        updateStatusColor()
        onLoadCompleted(hasInitializedBefore)
    }

    /**
     * Empty hooks for subclasses. startWatch ignores its callback here, so that callback is never
     * invoked.
     */
    protected open fun onLoadCompleted(result: Boolean) {}

    protected open fun cancelRewardCallback() {}

    protected open fun isRewardVideoLoaded(): Boolean {
        return false
    }

    open fun startWatch(callback: (Boolean) -> Unit) {

    }

    /**
     * Runs on every destroy, including the one caused by recreate() in switchTheme.
     */
    override fun onDestroy() {
        DyThemeRepository.getInstance().dispose()
        DyWallpaperRepository.getInstance().dispose()
        super.onDestroy()
    }

    /**
     * If the reveal has run, it only tells the current page it is visible and swallows any error.
     * Otherwise, or when no page is selected, it loads from scratch.
     */
    fun reload() {
        if (isViewVisible.get()) {
            try {
                val idx = mViewPager.currentItem
                if (idx >= 0) {
                    val fragment = pageFragment(idx)
                    if (fragment is IFragmentCallback) {
                        fragment.onVisible()
                    }
                } else {
                    load()
                }
            } catch (e: Exception) {
                //ALL SAFE
            }

        } else {
            load()
        }
    }
}

/**
 * Adapts a lambda to a LiveData Observer. Equality and hash follow the wrapped function, so two
 * wrappers of the same lambda compare equal.
 */
class DynamicThemesActivitySamAndroidxLifecycleObserverClosure0(private val function: (Any?) -> Unit) :
    Observer<Any?>, FunctionAdapter {

    override fun onChanged(t: Any?) { function(t) }

    override fun getFunctionDelegate(): Function<*> = function

    override fun equals(other: Any?): Boolean {
        return if (other is Observer<*> && other is FunctionAdapter) {
            getFunctionDelegate() == other.getFunctionDelegate()
        } else {
            false
        }
    }

    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}

/**
 * The completion callback for loadIntentByExtra. It builds the pager once the item from the extras
 * has been handled.
 */
class DynamicThemesActivityLoadClosure1x1(private val activity: DynamicThemesActivity) : () -> Unit {

    override fun invoke() {
        activity.setupAdapter()
    }
}

/**
 * The completion callback for loadIntent with a VIEW uri, and it also builds the pager.
 */
class DynamicThemesActivityLoadClosure1x2x1(private val activity: DynamicThemesActivity) : () -> Unit {

    override fun invoke() {
        activity.setupAdapter()
    }
}

/**
 * Body of the retry coroutine. It ignores the scope and reruns load from the start.
 */
class DynamicThemesActivityLoadClosure1x3x1(private val activity: DynamicThemesActivity) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.load()
    }
}

/**
 * Download progress callback for themes, which only logs.
 */
object DynamicThemesActivityCompanionHandleReferrerClosure3 : (Int) -> Unit {

    override fun invoke(percent: Int) {
        Log.e("TAG", "Downloading percent -> $percent %")
    }
}

/**
 * Checks that the activity is alive before launching on its lifecycleScope, so the work is dropped
 * once it is destroyed. A failed download (done false) does nothing.
 */
class DynamicThemesActivityCompanionHandleReferrerClosure4(
    private val activity: FragmentActivity,
    private val campaign: String,
    private val item: DyThemeEntity,
    private val content: String,
    private val source: String
) : (Boolean, File?) -> Unit {

    override fun invoke(done: Boolean, file: File?) {
        if (!activity.isDestroyed && !activity.isFinishing) {
            activity.lifecycleScope.launch {
                if (done) {
                    if (campaign == "apply") {
                        ThemeUtils.applyDIYTheme(activity, item.packageName)
                    } else {
                        DyThemeDetailActivity.start(activity, content, source)
                    }
                }
            }
        }
    }
}

/**
 * A no-op result callback for applying an already downloaded wallpaper.
 */
object DynamicThemesActivityCompanionHandleReferrerClosure5 : (Boolean) -> Unit {

    override fun invoke(isSuccess: Boolean) {}
}

object DynamicThemesActivityCompanionHandleReferrerClosure6 : (Int) -> Unit {

    override fun invoke(percent: Int) {
        Log.d("TAG", "Downloading percent -> $percent %")
    }
}

/**
 * After a successful download, this applies the wallpaper or opens its detail screen, but only
 * while the activity is alive.
 */
class DynamicThemesActivityCompanionHandleReferrerClosure7(
    private val activity: FragmentActivity,
    private val campaign: String,
    private val item: DyWallpaperEntity,
    private val content: String,
    private val source: String
) : (Boolean, File?) -> Unit {

    override fun invoke(done: Boolean, file: File?) {
        if (done) {
            if (!activity.isDestroyed && !activity.isFinishing) {
                activity.lifecycleScope.launch {
                    if (campaign == "apply") {
                        ApplyWallpaper.setWallpaper(activity, item) { }
                    } else {
                        DyWallpaperDetailActivity.start(activity, content, source)
                    }
                }
            }
        }
    }
}

object DynamicThemesActivityCompanionHandleReferrerClosure8 : (Int) -> Unit {

    override fun invoke(percent: Int) {
        Log.d("TAG", "Downloading percent -> $percent %")
    }
}

/**
 * Icon pack counterpart of Closure4: after a successful download it applies the pack by uuid or
 * opens its detail screen.
 */
class DynamicThemesActivityCompanionHandleReferrerClosure9(
    private val activity: FragmentActivity,
    private val campaign: String,
    private val item: DyIconPackEntity,
    private val content: String,
    private val source: String
) : (Boolean, File?) -> Unit {

    override fun invoke(done: Boolean, file: File?) {
        if (!activity.isDestroyed && !activity.isFinishing) {
            activity.lifecycleScope.launch {
                if (done) {
                    if (campaign == "apply") {
                        ThemeUtils.applyDIYIconPack(activity, item.uuid)
                    } else {
                        DyIconPackDetailActivity.start(activity, content, source)
                    }
                }
            }
        }
    }
}
