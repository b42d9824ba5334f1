/*
 * Extends the launcher with this app's gestures, option-menu actions, app-drawer and desktop
 * effects, and a custom left page, and ties them to the activity lifecycle. onCreate may hand off
 * to a splash screen and set isSkip, which later callbacks check before doing anything. A local
 * broadcast receiver and the companion flag wallpaperLoadingPending carry wallpaper and icon-pack
 * changes into the activity, and SharedValues.mShouldRestart makes onResume and onNewIntent
 * restart instead. Menu-button handlers first leave OPTION_MENU and then run their action, and the
 * launcher state (NORMAL, ALL_APPS, SEARCH, EDIT_MODE, OPTION_MENU) decides how back, home and
 * gestures behave.
 */
package com.welrovan.smart.androidx

import android.Manifest
import android.app.Activity
import android.app.WallpaperColors
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.service.notification.NotificationListenerService
import android.util.Log
import android.view.View

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.DropTarget
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState.ALL_APPS
import com.android.launcher3.LauncherState.EDIT_MODE
import com.android.launcher3.LauncherState.NORMAL
import com.android.launcher3.LauncherState.OPTION_MENU
import com.android.launcher3.LauncherState.SEARCH
import com.android.launcher3.R
import com.android.launcher3.Workspace
import com.android.launcher3.allapps.AllAppsStore
import com.android.launcher3.allapps.LauncherAllAppsContainerView
import com.android.launcher3.anim.AnimatorListeners.forSuccessCallback
import com.android.launcher3.config.FeatureFlags
import com.android.launcher3.folder.Folder
import com.android.launcher3.folder.FolderIcon
import com.android.launcher3.model.ModelDelegate
import com.android.launcher3.model.data.AppInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.util.ComponentKey
import com.android.launcher3.util.IntArray
import com.android.launcher3.util.PackageUserKey
import com.android.launcher3.util.TouchController
import com.android.launcher3.views.OptionsPopupView
import com.android.launcher3.widget.picker.WidgetsFullSheet
import com.welrovan.smart.android.beta.SharedValues
import com.welrovan.smart.android.beta.common.Crash
import com.welrovan.smart.android.beta.config.HomeUtils
import com.welrovan.smart.android.beta.screenlock.ScreenRecieverService
import com.welrovan.smart.android.beta.settings.AppSettings
import com.welrovan.smart.android.beta.settings.LauncherAction
import com.welrovan.smart.android.beta.settings.LockSetting
import com.welrovan.smart.android.beta.settings.ThemeSettings
import com.welrovan.smart.android.beta.theme.ThemeInterface
import com.welrovan.smart.android.beta.theme.api.AppExecutors
import com.welrovan.smart.android.beta.theme.blur.BlurImageTask
import com.welrovan.smart.android.beta.theme.blur.ImageUtils
import com.welrovan.smart.android.beta.utils.ConsentHelper
import com.welrovan.smart.android.beta.utils.PermissionUtils
import com.welrovan.smart.android.beta.utils.Tool
import com.welrovan.smart.android.beta.weather.WeatherActivity
import com.welrovan.smart.android.beta.widget.ContentLeftPage
import com.welrovan.smart.android.beta.widget.IContentLeftPage
import com.welrovan.smart.android.beta.wizard.CleanWizard
import com.welrovan.smart.android.beta.wizard.CustomToast
import com.welrovan.smart.android.beta.wizard.DialogUtils
import com.welrovan.smart.android.beta.wizard.WelcomeWizard
import com.welrovan.smart.androidx.apps.ActivityAllAppsContainerView
import com.welrovan.smart.androidx.apps.AppsPagedView
import com.welrovan.smart.androidx.callbacks.CustomContentCallbacks
import com.welrovan.smart.androidx.search.ActivitySearchContainerView
import com.welrovan.smart.androidx.search.LauncherSearchContainerView
import com.welrovan.smart.androidx.state.OptionStateHandler
import com.welrovan.smart.androidx.state.SearchTransitionController
import com.welrovan.smart.androidx.themepack.CustomIconUtils
import com.welrovan.smart.androidx.themepack.ThemeFactory
import com.welrovan.smart.androidx.touch.GestureSwipeController
import com.welrovan.smart.androidx.utils.AddFolderItemsTask
import com.welrovan.smart.androidx.view.BackgroundView
import com.welrovan.smart.androidx.view.MenuOverviewLayout
import com.welrovan.smart.androidx.widget.BoosterView

import java.lang.ref.WeakReference

/**
 * Abstract: subclasses supply the notification listener class, the hidden-apps screen and drawer
 * settings. The gesture callback interface lets LauncherAction call back into this activity.
 */
abstract class NexusLauncherActivity : Launcher(),
    LauncherAction.LauncherGestureCallback {

    companion object {

        /**
         * Set when the blurred background and scrim bitmaps still need refreshing
         */
        var wallpaperLoadingPending = false

        /**
         * Holds the activity only through a WeakReference, so the registered receiver does not
         * keep a destroyed activity from being collected. Each branch checks for a null referent.
         */
        private class ThemeRestartReceiver(
            var launcherRef: WeakReference<NexusLauncherActivity>
        ) : BroadcastReceiver() {

            /**
             * Handles two local actions: an icon-pack reset, and a theme wallpaper change.
             */
            override fun onReceive(context: Context, intent: Intent) {
                if ("com.dy.theme.action.ACTION_RESET_LAUNCHER" == intent.action) {
                    // Resets the icon pack to the app's own package and sets the restart flag,
                    // which onResume and onNewIntent then act on.
                    AppSettings.get(context).iconPack = "com.welrovan.smart.android.beta"
                    SharedValues.mShouldRestart = true
                    try {
                        val launcherActivity = launcherRef.get()
                        if (launcherActivity != null) {
                            // The app list and drawer header are rebuilt in a runnable posted to
                            // the main thread.
                            AppExecutors.executeOnMainThread(Runnable {
                                val view = launcherActivity.appsView
                                view?.pagedView?.resetAppList(true)
                                val container = launcherActivity.appsView
                                container?.updateHeader()
                            })
                        }
                        // The async callback sets the restart flag again once the pack has been
                        // applied.
                        CustomIconUtils.applyIconPackAsync(context) { SharedValues.mShouldRestart = true }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else if (intent.action != null && "com.welrovan.smart.android.beta.action.ACTION_THEME_WALLPAPER_CHANGED" == intent.action) {
                    // The flag is set before the activity lookup. If the activity is gone it stays
                    // set, and the next onResume refreshes the bitmaps. If the activity is alive,
                    // it is cleared and the refresh happens here.
                    wallpaperLoadingPending = true
                    val launcherActivity = launcherRef.get()
                    if (launcherActivity != null) {
                        wallpaperLoadingPending = false
                        launcherActivity.background?.updateBitmap()
                        launcherActivity.scrimView?.updateBitmap()
                        launcherActivity.leftPage?.resetColor(launcherActivity)
                    }
                }
            }
        }
    }

    /**
     * Assigned in setupViews, so it is null before that runs and on the splash hand-off path.
     */
    var searchView: ActivitySearchContainerView<Launcher>? = null
        protected set

    /**
     * Set only when the left page is enabled and bindScreens creates the custom content page.
     * Otherwise it stays null and every use is null-safe.
     */
    private var leftPage: IContentLeftPage? = null
    /**
     * Set through setAllAppsButton and read by getStartViewForAllAppsRevealAnimation.
     */
    private var mAllAppsButton: View? = null
    /**
     * Lazy, so the same receiver instance is registered in onCreate and unregistered in onDestroy.
     */
    private val themeRestart by lazy { ThemeRestartReceiver(WeakReference(this)) }

    /**
     * Shared by the drawer and desktop effect pickers. setDrawerMode switches the mode and returns
     * the position to scroll to.
     */
    private val mEffectAdapter by lazy { EffectAdapter(this) }

    /**
     * Fed by addToLog on each item launch, and read by getRecentAppsList.
     */
    private val appPredictor by lazy { AppPredictor(this) }

    /**
     * Empty hook, so nothing happens when it is called.
     */
    fun onAddItemToFolder(v: View?) {}
    abstract fun getNotificationClass(): Class<out NotificationListenerService?>?
    abstract fun openHiddenApps(source: String)
    abstract fun openDrawerSettings()

    override fun activity(): Activity {
        return this
    }

    /**
     * Opens the notification-access settings screen. The result comes back through
     * onActivityResult with the given request code, and a failure to start is ignored.
     */
    override fun onNotificationAccess(requestCode: Int) {
        try {
            startActivityForResult(
                PermissionUtils.getIntentForNotificationAccess(this)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), requestCode
            )
        } catch (e: Exception) {

        }
    }

    /**
     * Returns true whenever the launcher is not idle on the home pages: any non-NORMAL state, the
     * drawer in overview mode, the workspace on or moving to the left page, or the workspace
     * switching state. Example: NORMAL while scrolling to the left page gives true.
     */
    override fun isInOverviewMode(): Boolean {
        if (!isInState(NORMAL)) {
            return true
        }
        if (appsView != null && appsView!!.isInOverviewMode) {
            return true
        }
        return if (workspace != null && workspace!!.isOnOrMovingToCustomContent) {
            true
        } else workspace != null && workspace!!.isSwitchingState
    }

    /**
     * Only sends a local broadcast. Any receiver registered for BoosterView.ACTION_BOOST does the
     * actual boost.
     */
    override fun boost(source: String?) {
        Crash.logScreenView(Crash.Screens.Boost, source ?: "unknown", Launcher::class.java)
        LocalBroadcastManager.getInstance(this)
            .sendBroadcast(Intent(BoosterView.ACTION_BOOST))
    }

    override fun startSettings() {
        Crash.logScreenView(Crash.Screens.SystemSettings, "MenuScreen", Launcher::class.java)
        startSafeActivity(Intent(Settings.ACTION_SETTINGS))
    }

    /**
     * True when onCreate handed off to the splash screen.
     */
    override fun shouldSkip(): Boolean {
        return isSkip
    }

    /**
     * A setting of 0 means no home-tap action, so nothing runs.
     */
    override fun handleHomeTap() {
        if (AppSettings.get().gestureHomeAction != 0) {
            LauncherAction.onAction(AppSettings.get().gestureHomeAction, this)
        }
    }

    /**
     * The gesture controller is placed ahead of the base launcher's controllers in the returned
     * array.
     */
    override fun createTouchControllers(): Array<TouchController> {
        val controllers = arrayOf<TouchController>(GestureSwipeController(this))
        return controllers + super.createTouchControllers()
    }

    /**
     * Back is checked in this order: exit drawer overview mode, leave EDIT_MODE, return from the
     * left page to the default screen, and otherwise use the base behaviour. On the skip path,
     * back is swallowed.
     */
    override fun handleBackPressed() {
        if (shouldSkip()) {
            return
        }
        if (stateManager == null) {
            return
        }

        if (isInState(ALL_APPS) && appsView != null && appsView!!.isInOverviewMode) {
            appsView?.exitOverviewMode(true)
        } else if (isInState(EDIT_MODE)) {
            stateManager?.goToState(NORMAL)
        } else if (isInState(NORMAL) && workspace != null && workspace!!.isOnOrMovingToCustomContent) {
            workspace?.moveToDefaultScreen()
        } else {
            super.handleBackPressed()
        }
    }

    /**
     * Opens the drawer only from NORMAL, after the model is loaded, while the workspace is not
     * loading and icons accept touches. Floating views such as folders are closed first.
     */
    override fun onClickAllAppsButton(v: View) {
        if (isInState(NORMAL) && ModelDelegate.modelLoaded && !isWorkspaceLoading && workspace != null
            && workspace!!.canTouchIcons()
        ) {
            AbstractFloatingView.closeAllOpenViews(this)
            Crash.logScreenView(Crash.Screens.AllAppsButton, "AllApps", Launcher::class.java)
            stateManager?.goToState(ALL_APPS, true)
        }
    }

    override fun openSearchFromDrawer(view: View?) {
        if (isInState(ALL_APPS)) {
            stateManager?.goToState(SEARCH)
            Crash.logScreenView(Crash.Screens.Search, "AppDrawerMenu", LauncherSearchContainerView::class.java)
        }
    }

    /**
     * When the option menu is showing, the launcher goes back to NORMAL first. The widget sheet
     * opens in forSuccessCallback, which runs only if that transition finishes without being
     * cancelled. The handlers below follow the same pattern.
     */
    override fun onClickWidgetButton(v: View?) {
        if (isInState(OPTION_MENU)) {
            stateManager?.goToState(
                NORMAL, true, forSuccessCallback {
                    Crash.logScreenView(
                        Crash.Screens.Widgets,
                        "MenuScreen",
                        WidgetsFullSheet::class.java
                    )
                    OptionsPopupView.openWidgets(this)
                }
            )
        } else {
            OptionsPopupView.openWidgets(this)
            Crash.logScreenView(Crash.Screens.Widgets, "MenuScreen", WidgetsFullSheet::class.java)
        }
    }

    /**
     * Same pattern: from the option menu, the wallpaper picker starts only after the return to
     * NORMAL completes.
     */
    override fun onClickWallpaper(v: View?) {
        if (isInState(OPTION_MENU)) {
            stateManager?.goToState(
                NORMAL, true, forSuccessCallback { startWallpaper("MenuScreen") }
            )
        } else {
            startWallpaper("MenuScreen")
        }
    }

    override fun onClickHiddenApps(v: View?) {
        if (isInState(OPTION_MENU)) {
            stateManager?.goToState(
                NORMAL, true, forSuccessCallback {
                    openHiddenApps("MenuScreen")
                })
        } else {
            openHiddenApps("MenuScreen")
        }
    }

    /**
     * The desktop effect needs NORMAL and an idle workspace, so the transition must complete
     * before openDesktopEffect runs.
     */
    override fun onClickDesktopEffect(v: View?) {
        if (isInState(OPTION_MENU)) {
            stateManager?.goToState(
                NORMAL, true, forSuccessCallback { openDesktopEffect() }
            )
        } else {
            openDesktopEffect()
        }
    }

    override fun onClickThemeButton(v: View?) {
        if (isInState(OPTION_MENU)) {
            stateManager?.goToState(
                NORMAL, true, forSuccessCallback { startThemesActivity("MenuScreen") }
            )
        } else {
            startThemesActivity("MenuScreen")
        }
    }

    override fun onClickSettingButton(v: View?) {
        if (isInState(OPTION_MENU)) {
            stateManager?.goToState(
                NORMAL, true, forSuccessCallback { startLauncherSettings("MenuScreen") }
            )
        } else {
            startLauncherSettings("MenuScreen")
        }
    }

    override fun onClickSystemSettings(v: View?) {
        if (isInState(OPTION_MENU)) {
            stateManager?.goToState(
                NORMAL, true, forSuccessCallback { startSettings() }
            )
        } else {
            startSettings()
        }
    }

    override fun onClickManageAppsButton(v: View?) {
        if (isInState(OPTION_MENU)) {
            stateManager?.goToState(
                NORMAL, true, forSuccessCallback { openManageApps() }
            )
        } else {
            openManageApps()
        }
    }

    /**
     * Shared by the menu button path. Failures to open settings are caught by startSafeActivity.
     */
    private fun openManageApps() {
        Crash.logScreenView(Crash.Screens.ManageApps, "MenuScreen", Launcher::class.java)
        startSafeActivity(Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS))
    }

    /**
     * true selects the Pager drawer type and false selects Drawer. The setting is saved either
     * way, but only an ActivityAllAppsContainerView is switched live.
     */
    fun changeDrawerStyle(style: Boolean) {
        AppSettings.get().setDrawerStyle(if (style) AppSettings.DrawerType.Pager else AppSettings.DrawerType.Drawer)
        val container: Any? = appsView
        if (container is ActivityAllAppsContainerView<*>) {
            container.setDrawerMode(style)
        }
    }

    /**
     * Drops each given app onto the icon of the folder that is currently open, using a DragObject
     * whose source is the apps view. It does nothing when no folder is open or the folder has no
     * info.
     */
    fun addItemsToFolder(hidden: List<AppInfo>) {
        val folder = AbstractFloatingView.getOpenView(this, AbstractFloatingView.TYPE_FOLDER) as Folder?
        if (folder != null) {
            if (folder.mInfo == null) return
            val icon = folder.folderIcon as FolderIcon
            for (info in hidden) {
                val dragObject = DropTarget.DragObject(applicationContext)
                dragObject.dragInfo = info
                dragObject.dragSource = appsView
                icon.onDrop(dragObject, false)
            }
        }
    }

    /**
     * When the screen turns off, search is reset and the drawer leaves overview mode with false
     * passed, so it is already closed when the user returns.
     */
    override fun onScreenOnChange(isOn: Boolean) {
        super.onScreenOnChange(isOn)
        if (!isOn) {
            searchView?.reset()
            if (appsView != null && appsView!!.isInOverviewMode) {
                appsView?.exitOverviewMode(false)
            }
        }
    }

    /**
     * Set only in onCreate, before super.onCreate, so base-class callbacks made during creation
     * can already see it.
     */
    private var isSkip = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Hand off to the splash screen until first-launch setup and storage access are done
        if (AppSettings.get(applicationContext).isAppFirstLaunch ||
            Build.VERSION.SDK_INT < 33 && !PermissionUtils.hasPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        ) {
            // On the first launch, or below API 33 without storage read permission, the splash
            // activity is started and this task is finished.
            isSkip = true
            val intent = Intent(this, splashActivity)
            intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
            startActivity(intent)
            finishAffinity()
        }
        // Theme settings are initialised on both paths and before super.onCreate.
        if (ThemeSettings.get() == null) {
            ThemeSettings.init(applicationContext, ThemeFactory.get(applicationContext).theme as ThemeInterface)
        }
        super.onCreate(savedInstanceState)
        // On the skip path, the lock-screen service, receiver registration and effect layout are
        // all skipped.
        if (isSkip) return
        if (LockSetting.get().isLockScreenEnable) {
            ScreenRecieverService.startService(applicationContext)
        }
        val filter = IntentFilter()
        filter.addAction("com.welrovan.smart.android.beta.action.ACTION_THEME_WALLPAPER_CHANGED")
        filter.addAction("com.dy.theme.action.ACTION_RESET_LAUNCHER")
        // Registered with the application context's local broadcast manager and paired with the
        // unregister call in onDestroy.
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(themeRestart, filter)
        initEffectLayout()
    }

    /**
     * While a wallpaper blur is in progress, only the pending flag is set and onResume refreshes
     * later. Otherwise, on API 27 and above, the colours go straight to the background and scrim.
     */
    override fun onWallpaperColorsChanged(wallpaperColors: WallpaperColors?) {
        val isWallpaperDynamic = ImageUtils.isWallpaperBlurInProgress
        if (isWallpaperDynamic) {
            wallpaperLoadingPending = true
        } else if (Build.VERSION.SDK_INT >= 27) {
            background?.onWallpaperColorsChanged(wallpaperColors)
            scrimView?.onWallpaperColorsChanged(wallpaperColors)
        }
    }

    /**
     * Builds the search transition controller and the option-menu handler after the base views
     * exist. The option layout is made visible here, and the search theme button is optional.
     */
    override fun setupViews() {
        super.setupViews()
        mSearchTransitionController = SearchTransitionController(this)
        searchView = findViewById(R.id.search_view)
        mSearchTransitionController.setupViews(searchView)
        mOptionStateHandler = OptionStateHandler(this)
        val layout = findViewById<MenuOverviewLayout>(R.id.option_view)
        mOptionStateHandler.setupView(layout)
        layout.visibility = View.VISIBLE
        findViewById<View>(R.id.search_theme)?.setOnClickListener { startThemesActivity("AppDrawer") }
    }

    /**
     * The package names are not used. Suggestions refresh at once, and the search UI is rebuilt
     * 800 ms later.
     */
    override fun updateSearchQuery(vararg packages: String) {
        appsView!!.updateSuggestions()
        searchView?.postDelayed({ searchView?.resetBuildUI() }, 800L)
    }

    /**
     * Maps the predictor's recent keys to installed apps, skipping keys with no app and duplicates
     * while keeping order. Example: keys A, B, A, C with C uninstalled give A, B. The result is
     * empty before the apps view or store exists.
     */
    fun getRecentAppsList(): List<AppInfo> {
        val list = ArrayList<AppInfo>()
        if (appsView != null && appsView!!.appsStore != null) {
            val appsStore: AllAppsStore = appsView!!.appsStore
            val recentApps = appPredictor.recentApps
            for (key: ComponentKey in recentApps) {
                val app = appsStore.getApp(key)
                if (app == null || list.contains(app)) {
                    continue
                }
                list.add(app)
            }
            Log.e("NexusLauncher", "getRecentAppsList:" + list.size + " from:" + recentApps.size)
        }
        return list
    }

    /**
     * Drives the scrim with the drawer transition progress.
     */
    override fun onAllAppsTransition(progress: Float) {
        scrimView.setProgress(progress)
    }

    /**
     * Looked up on every call, so it returns null if the layout has no such view.
     */
    override fun getBackground(): BackgroundView? {
        return findViewById<BackgroundView>(R.id.background_blur_view)
    }

    /**
     * The adapter is put in drawer mode and scrolled to its current position, then the drawer
     * enters overview mode. Back or screen-off leaves it.
     */
    fun openDrawerEffect() {
        Crash.logScreenView(Crash.Screens.AppDrawerEffect, "AppDrawerMenu", AppsPagedView::class.java)
        val index = mEffectAdapter.setDrawerMode(true)
        findViewById<RecyclerView>(R.id.recycler_view_effects).smoothScrollToPosition(index)
        appsView!!.enterOverviewMode()
    }

    fun exitEffect() {
        mEffectAdapter.removeAnimate()
    }

    /**
     * Only from an idle NORMAL home screen. The adapter is put in desktop mode and the launcher
     * enters EDIT_MODE, which back and onNewIntent return to NORMAL.
     */
    private fun openDesktopEffect() {
        if (this.isInState(NORMAL) && !getWorkspace().isSwitchingState() && !getWorkspace().isOnOrMovingToCustomContent()) {
            val index = mEffectAdapter.setDrawerMode(false)
            findViewById<RecyclerView>(R.id.recycler_view_effects).smoothScrollToPosition(index)
            stateManager?.goToState(EDIT_MODE)
            Crash.logScreenView(Crash.Screens.DesktopEffect, "MenuScreen", Workspace::class.java)
        }
    }

    private fun hasCustomContentToLeft(): Boolean {
        return AppSettings.get().isShowLeftPage
    }

    /**
     * After the model loads: jump to the default page, load smart folders, refresh the wallpaper
     * blur, then run consent. The welcome wizard or default-launcher dialog is shown from the
     * consent callback on the main thread.
     */
    override fun onLoadCompleted() {
        moveToDefault()
        AddFolderItemsTask.loadSmartFoldersIfNotLoaded(this, model)
        BlurImageTask.fetchAndUpdateWallpaper(this)
        ConsentHelper.initConsentForm(this) {
            AppExecutors.executeOnMainThread {
                if (!WelcomeWizard.onLoadComplete(this)) {
                    DialogUtils.showDefaultFirstDialog(this, activityClass)
                }
            }
        }
    }

    /**
     * Posted with runOnUiThread, so it can be called from any thread.
     */
    private fun moveToDefault() {
        runOnUiThread { workspace!!.moveToDefaultScreenNoAmin() }
    }

    /**
     * The left page is created only after the screens are bound, and only when the setting is on.
     */
    override fun bindScreens(orderedScreenIds: IntArray) {
        super.bindScreens(orderedScreenIds)
        if (hasCustomContentToLeft()) {
            populateCustomContentContainer()
        }
    }

    /**
     * On show, the background progress is 1. On hide, the page scroll is reset and the progress is
     * 0. While scrolling, progress follows only in NORMAL. Scrolling is blocked while the left
     * page reports a game playing.
     */
    private fun populateCustomContentContainer() {
        workspace!!.createCustomContentContainer()
        addToCustomContentPage(object : CustomContentCallbacks {
            override fun onShow(fromResume: Boolean) {
                Crash.logScreenView(
                    Crash.Screens.LeftPage,
                    "Desktop",
                    ContentLeftPage::class.java
                )
                leftPage?.onShow()
                background?.setProgress(1f)
            }

            override fun onHide() {
                leftPage?.resetScroll()
                leftPage?.onHide()
                background?.setProgress(0f)
            }

            override fun onScrollProgressChanged(progress: Float) {
                if (this@NexusLauncherActivity.isInState(NORMAL)) {
                    background?.setProgress(progress)
                }
            }

            override fun isScrollingAllowed(): Boolean {
                return !(leftPage != null && leftPage!!.isGamePlaying)
            }
        }, "custom")
    }

    /**
     * The page returned by the workspace becomes leftPage and receives onCreate at once.
     */
    private fun addToCustomContentPage(callbacks: CustomContentCallbacks, description: String) {
        leftPage = workspace!!.addToCustomContentPage(callbacks, description)
        leftPage?.onCreate(this)
    }

    /**
     * Every logged launch is recorded by the predictor, whatever the view.
     */
    override fun addToLog(v: View?, info: ItemInfo?) {
        appPredictor.addToRecent(info)
    }

    /**
     * Shared handling runs first. Search permissions go back to the search view. A granted
     * location permission marks weather as changed, broadcasts an update to this package and opens
     * the weather screen.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: kotlin.IntArray
    ) {
        PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
        if (requestCode == PermissionUtils.IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_SEARCH) {
            searchView?.onRequestPermissionsResultHandle()
        } else if (requestCode == PermissionUtils.IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_LOCATION) {
            if (PermissionUtils.hasPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
                WeatherActivity.isWeatherChanged = true
                LocalBroadcastManager.getInstance(applicationContext)
                    .sendBroadcast(
                        Intent("com.welrovan.smart.android.beta.action.UPDATE_WEATHER").setPackage(
                            packageName
                        )
                    )
                startSafeActivity(Intent(this, WeatherActivity::class.java))
            }
        }
    }

    /**
     * The skip and restart checks come before any other work. A pending wallpaper refresh is
     * applied once. Notification dots are updated only for keys matching this app's package.
     */
    override fun onResume() {
        super.onResume()
        if (isSkip) return
        if (shouldRestart()) return
        if (wallpaperLoadingPending) {
            wallpaperLoadingPending = false
            background?.updateBitmap()
            scrimView?.updateBitmap()
        }
        leftPage?.onResume()
        LocalBroadcastManager.getInstance(applicationContext)
            .sendBroadcast(Intent("com.welrovan.smart.android.beta.action.ON_RESUME"))
        if (workspace != null) {
            workspace!!.updateNotificationDots { key: PackageUserKey ->
                key.mPackageName == packageName
            }
        }
        val rateThemePackage = DialogUtils.getRateThemePackage(this)
        if (rateThemePackage != null) {
            DialogUtils.showThemeRateDialog(this, rateThemePackage)
            Crash.logScreenView(Crash.Screens.ThemeRateDialog, "AppDrawerMenu", Launcher::class.java)
        }
        // Runs on every resume, after any theme rate dialog.
        WelcomeWizard.showNotification(this, activityClass)
    }

    /**
     * Home pressed again while running: offer the home chooser on request, leave EDIT_MODE, close
     * drawer overview, return from the left page, and otherwise use the base behaviour. The early
     * returns stop later steps.
     */
    override fun onNewIntent(intent: Intent) {
        if (shouldSkip()) {
            super.onNewIntent(intent)
            return
        }
        if (shouldRestart()) return
        if (intent.hasExtra("setDefault")) {
            showHomeChooser()
            return
        }
        if (isInState(EDIT_MODE)) {
            stateManager?.goToState(NORMAL)
            return
        }
        if (appsView != null && appsView!!.isInOverviewMode) {
            appsView?.exitOverviewMode(false)
        }
        if (isInState(NORMAL) && workspace != null && workspace!!.isOnOrMovingToCustomContent) {
            workspace?.moveToDefaultScreen()
            return
        }
        super.onNewIntent(intent)
    }

    /**
     * The chooser is offered only when this launcher is not yet the default home.
     */
    private fun showHomeChooser() {
        if (!HomeUtils.isDefaultSet(this)) {
            HomeUtils.selectHome(activity(), activityClass, ComponentName(this, activityClass))
        }
    }

    /**
     * When the shared flag is set, a restart starts and true tells the caller to stop its own
     * work.
     */
    private fun shouldRestart(): Boolean {
        if (SharedValues.mShouldRestart) {
            restart()
            return true
        }
        return false
    }

    private fun restart() {
        try {
            // The flag is cleared first, so a restart request is acted on once.
            SharedValues.mShouldRestart = false
            if (workspace != null) workspace!!.resetTouchState()
            android.os.Process.killProcess(android.os.Process.myPid())
            finish()
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The same lazily created receiver is unregistered before search and left-page teardown.
     */
    override fun onDestroy() {
        LocalBroadcastManager.getInstance(
            applicationContext
        ).unregisterReceiver(themeRestart)
        searchView?.destroy()
        leftPage?.destroy()
        super.onDestroy()
    }

    /**
     * Both notification request codes enable the matching lock setting only if drawing over the
     * lock screen is allowed, and neither reaches the base handler.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == PermissionUtils.IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_NOTIFICATION) {
            if (PermissionUtils.canDrawLock(this)) {
                LockSetting.get().setNotificationEnabled(true)
            }
            return
        } else if (requestCode == PermissionUtils.IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_NOTIFICATION_LOCK) {
            if (PermissionUtils.canDrawLock(this)) {
                LockSetting.get().isLockScreenEnable = true
            }
            return
        }
        // 222 is the code used by startSafeActivityForResult, so returning from such a screen goes
        // back to NORMAL without animation.
        if (requestCode == 222) {
            stateManager?.goToState(NORMAL, false)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Any exception from startActivity, such as no activity handling the intent, is caught and
     * ignored.
     */
    protected fun startSafeActivity(intent: Intent) {
        try {
            startActivity(intent)
        } catch (e: Exception) {

        }
    }

    protected fun startSafeActivityForResult(intent: Intent) {
        try {
            startActivityForResult(intent, 222)
        } catch (e: Exception) {

        }
    }

    /**
     * Logged as a gesture and ignored when the drawer is already open.
     */
    override fun showAppDrawer() {
        if (!isInState(ALL_APPS)) {
            Crash.logScreenView(Crash.Screens.AllApps, "Gesture", LauncherAllAppsContainerView::class.java)
            stateManager?.goToState(ALL_APPS)
        }
    }

    /**
     * The source only chooses which screen event is logged, and a null source is logged as
     * "unknown". Nothing happens when search is already open.
     */
    override fun openSearch(source: String?) {
        if (!isInState(SEARCH)) {
            when (source) {
                "Gesture" -> {
                    Crash.logScreenView(Crash.Screens.SearchByGesture, source, LauncherSearchContainerView::class.java)
                }
                "LeftPage" -> {
                    Crash.logScreenView(Crash.Screens.SearchByLeftPage, source, LauncherSearchContainerView::class.java)
                }
                else -> {
                    Crash.logScreenView(Crash.Screens.Search, source ?: "unknown", LauncherSearchContainerView::class.java)
                }
            }
            stateManager?.goToState(SEARCH)
        }
    }

    /**
     * The menu opens only from NORMAL, with icons touchable and away from the left page.
     */
    override fun showMenu(source: String?) {
        if (isInState(NORMAL) && workspace != null && workspace!!.canTouchIcons() && !workspace!!.isOnOrMovingToCustomContent) {
            Crash.logScreenView(Crash.Screens.MenuScreen, source ?: "unknown", MenuOverviewLayout::class.java)
            stateManager?.goToState(OPTION_MENU)
        }
    }

    /**
     * The touch position is not used, and a long press opens the option menu.
     */
    override fun showDefaultOptions(x: Float, y: Float) {
        showMenu("Long Press")
    }

    /**
     * The list is vertical for a vertical-bar device layout and horizontal otherwise. The back
     * button reuses back handling, which leaves effect modes.
     */
    private fun initEffectLayout() {
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view_effects)
        val llmHorizontal = LinearLayoutManager(
            this, if (mDeviceProfile!!.isVerticalBarLayout()) LinearLayoutManager.VERTICAL else LinearLayoutManager.HORIZONTAL, false
        )
        findViewById<View>(R.id.tv_ef_back).setOnClickListener { onBackPressed() }
        recyclerView.layoutManager = llmHorizontal
        recyclerView.adapter = mEffectAdapter
        scrimView?.updateBitmap()
        background?.updateBitmap()
    }

    /**
     * Starts at 2, so the first completed boost can show the full result.
     */
    private var boostAd = 2

    /**
     * Counts boosts. In NORMAL with network, the result view is shown once the count exceeds 1,
     * and the count then resets to 0. Example: 2→3 shows the result and resets, 0→1 shows a toast,
     * 1→2 shows the result. Other cases show a toast.
     */
    fun onBoostCompleted(message: String?, s: Boolean) {
        boostAd++
        if (isInState(NORMAL)) {
            if (Tool.isNetworkAvailable(applicationContext) && boostAd > 1) {
                CleanWizard.showBoostResult(
                    this, findViewById<View>(R.id.booster_result), message, s
                )
                boostAd = 0
            } else {
                CustomToast.Builder(this)
                    .setMessage(message)
                    .setIcon(com.welrovan.smart.android.beta.widget.R.drawable.ic_cleaner_done)
                    .setTop()
                    .show()
            }
        } else {
            CustomToast.Builder(this)
                .setMessage(message)
                .setIcon(com.welrovan.smart.android.beta.widget.R.drawable.ic_cleaner_done)
                .setTop()
                .show()
        }
    }

    /**
     * Goes to NORMAL only if not already there. The flag is passed as the transition's animate
     * argument.
     */
    fun showWorkspace(b: Boolean) {
        if (!isInState(NORMAL)) {
            stateManager?.goToState(NORMAL, b)
        }
    }

    fun setAllAppsButton(allAppsButton: View?) {
        mAllAppsButton = allAppsButton
    }

    /**
     * Uses the page indicator when the no-all-apps-icon flag is on, and otherwise the button,
     * which must have been set through setAllAppsButton.
     */
    fun getStartViewForAllAppsRevealAnimation(): View {
        return if (FeatureFlags.NO_ALL_APPS_ICON.get()) workspace!!.getPageIndicator() else mAllAppsButton!!
    }
}
