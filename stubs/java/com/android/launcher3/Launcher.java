// Stand-in for Launcher3's Launcher activity (com.android.launcher3): the home screen.
package com.android.launcher3;

import android.app.Activity;
import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.launcher3.allapps.LauncherAllAppsContainerView;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.dot.DotInfo;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.states.StateAnimationConfig;
import com.android.launcher3.touch.ItemClickHandler;
import com.android.launcher3.touch.ItemLongClickListener;
import com.android.launcher3.util.ComponentKey;
import com.android.launcher3.util.IntArray;
import com.android.launcher3.util.TouchController;
import com.android.launcher3.views.ActivityContext;
import com.android.launcher3.views.OptionsPopupView;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.androidx.state.OptionStateHandler;
import com.welrovan.smart.androidx.utils.TransitionEffect;
import com.welrovan.smart.androidx.state.SearchTransitionController;
import com.welrovan.smart.androidx.view.ScrimView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class Launcher extends Activity implements ActivityContext, LauncherModel.Callbacks,
        StateManager.StateOwner<LauncherState> {

    public static final int WORKSPACE_FIRST_SCREEN_ID = 0;

    protected DeviceProfile mDeviceProfile;
    protected SearchTransitionController mSearchTransitionController;
    protected OptionStateHandler mOptionStateHandler;
    private LauncherModel mModel;
    private StateManager<LauncherState> mStateManager;
    private DragLayer mDragLayer;
    private Workspace<?> mWorkspace;
    private Hotseat mHotseat;
    private LauncherAllAppsContainerView mAllAppsView;
    private ScrimView mScrimView;
    private AppFilter mAppFilter;
    private boolean mWorkspaceLoading = true;
    private boolean mFirstBindDone;
    private final ArrayList<DeviceProfile.OnDeviceProfileChangeListener> mDPChangeListeners = new ArrayList<>();
    private final AccessibilityDelegate mAccessibilityDelegate = new AccessibilityDelegate();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private WallpaperManager.OnColorsChangedListener mColorsListener;

    private final BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onScreenOnChange(Intent.ACTION_SCREEN_ON.equals(intent.getAction()));
        }
    };

    private final java.util.function.Consumer<java.util.Set<com.android.launcher3.util.PackageUserKey>> mDotsListener =
            changed -> {
                mWorkspace.updateNotificationDots(changed::contains);
                mAllAppsView.getAppsStore().updateNotificationDots(changed::contains);
            };

    public static Launcher getLauncher(Context context) {
        Context c = context;
        while (c instanceof ContextWrapper) {
            if (c instanceof Launcher) {
                return (Launcher) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        throw new IllegalArgumentException("Cannot find Launcher in parent tree");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldSkip()) return;
        LauncherAppState app = LauncherAppState.getInstance(this);
        mModel = app.getModel();
        mDeviceProfile = app.getInvariantDeviceProfile().getDeviceProfile(this);
        mAppFilter = AppFilter.newInstance(this);
        mStateManager = new StateManager<>(this, LauncherState.NORMAL);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        setContentView(R.layout.launcher);
        setupViews();
        for (StateManager.StateHandler<LauncherState> handler : getStateHandlers()) {
            handler.setState(mStateManager.getState());
        }

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(mScreenReceiver, filter);
        WallpaperManager wm = WallpaperManager.getInstance(this);
        if (wm != null && Utilities.ATLEAST_O) {
            mColorsListener = (colors, which) -> onWallpaperColorsChanged(colors);
            wm.addOnColorsChangedListener(mColorsListener, mHandler);
        }

        DotInfo.addListener(mDotsListener);
        mModel.addCallbacks(this);
        mModel.startLoader();
        subscribeToPushService();
    }

    protected void setupViews() {
        mDragLayer = findViewById(R.id.drag_layer);
        mWorkspace = findViewById(R.id.workspace);
        mHotseat = findViewById(R.id.hotseat);
        mAllAppsView = findViewById(R.id.apps_view);
        mScrimView = findViewById(R.id.scrim_view);
        mAllAppsView.setScrimView(mScrimView);
        TransitionEffect.setFromString(mWorkspace, AppSettings.get(this).getDesktopEffect());
        mWorkspace.initParentViews(mDragLayer);
        mDragLayer.setTouchControllers(createTouchControllers());
    }

    protected TouchController[] createTouchControllers() {
        return new TouchController[]{new AllAppsSwipeController(this)};
    }

    public boolean shouldSkip() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (shouldSkip() || mWorkspace == null) return;
        if (Intent.ACTION_MAIN.equals(intent.getAction())) {
            boolean alreadyOnHome = hasWindowFocus();
            AbstractFloatingView.closeAllOpenViews(this, alreadyOnHome);
            if (!isInState(LauncherState.NORMAL)) {
                mStateManager.goToState(LauncherState.NORMAL, alreadyOnHome);
            } else if (alreadyOnHome) {
                if (mWorkspace.getNextPage() != mWorkspace.getDefaultPage()) {
                    mWorkspace.moveToDefaultScreen();
                } else {
                    handleHomeTap();
                }
            }
        }
    }

    public void handleHomeTap() {
    }

    @Override
    public void onBackPressed() {
        handleBackPressed();
    }

    public void handleBackPressed() {
        if (mStateManager == null) return;
        AbstractFloatingView topView = AbstractFloatingView.getTopOpenView(this);
        if (topView != null && topView.onBackPressed()) {
            return;
        }
        if (!isInState(LauncherState.NORMAL)) {
            LauncherState lastState = mStateManager.getLastState();
            mStateManager.goToState(lastState == getStateManager().getState() ? LauncherState.NORMAL : lastState);
        }
    }

    @Override
    protected void onDestroy() {
        if (mModel != null) {
            DotInfo.removeListener(mDotsListener);
            mModel.removeCallbacks(this);
            try {
                unregisterReceiver(mScreenReceiver);
            } catch (IllegalArgumentException ignored) {
            }
            if (mColorsListener != null) {
                WallpaperManager.getInstance(this).removeOnColorsChangedListener(mColorsListener);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDeviceProfile == null) return;
        mDeviceProfile = LauncherAppState.getIDP(this).getDeviceProfile(this);
        for (DeviceProfile.OnDeviceProfileChangeListener l : new ArrayList<>(mDPChangeListeners)) {
            l.onDeviceProfileChanged(mDeviceProfile);
        }
    }

    public void onScreenOnChange(boolean isOn) {
        if (!isOn && mStateManager != null && !isInState(LauncherState.NORMAL)) {
            mStateManager.goToState(LauncherState.NORMAL, false);
        }
    }

    public void onWallpaperColorsChanged(WallpaperColors wallpaperColors) {
    }

    // Model binding

    @Override
    public void bindAllApplications(List<AppInfo> apps, String[] changedPackages) {
        onAppsBound(apps);
        bindWorkspace(apps);
        if (!mFirstBindDone) {
            mFirstBindDone = true;
            mWorkspaceLoading = false;
            onLoadCompleted();
        } else if (changedPackages.length > 0) {
            updateSearchQuery(changedPackages);
        }
    }

    protected void onAppsBound(List<AppInfo> apps) {
        mAllAppsView.getAppsStore().setApps(apps);
    }

    /**
     * Launcher3 binds the workspace from items stored in its database. This stub instead rebuilds
     * every page from the filtered, sorted app list on each bind: picked hotseat apps leave the
     * list, saved folders take their members, and then folders and the remaining apps fill cells
     * row by row after any clock widget rows, spilling onto new pages.
     */
    private void bindWorkspace(List<AppInfo> allApps) {
        InvariantDeviceProfile idp = LauncherAppState.getIDP(this);
        ArrayList<AppInfo> apps = new ArrayList<>();
        for (AppInfo app : allApps) {
            if (mAppFilter.shouldShowApp(app.componentName, app.user)) {
                apps.add(app);
            }
        }
        apps.sort(new com.android.launcher3.allapps.AppInfoComparator(this));

        List<AppInfo> hotseatApps = pickHotseatApps(apps, idp.numHotseatIcons);
        apps.removeAll(hotseatApps);

        HashMap<ComponentKey, AppInfo> appsByKey = new HashMap<>();
        for (AppInfo app : apps) {
            appsByKey.put(app.getComponentKey(), app);
        }
        ArrayList<FolderInfo> folders = new ArrayList<>();
        for (LauncherModel.FolderData data : mModel.getFolders()) {
            FolderInfo folder = new FolderInfo(data.title);
            for (ComponentKey key : data.items) {
                AppInfo app = appsByKey.remove(key);
                if (app != null) {
                    folder.add(app.makeWorkspaceItem());
                    apps.remove(app);
                }
            }
            if (!folder.contents.isEmpty()) folders.add(folder);
        }

        View clock = inflateHomeWidget();
        int widgetRows = clock == null ? 0 : 2;
        int perPage = idp.numColumns * idp.numRows;
        int firstPageCount = perPage - widgetRows * idp.numColumns;
        int remaining = Math.max(0, folders.size() + apps.size() - firstPageCount);
        int pages = 1 + (remaining + perPage - 1) / perPage;
        IntArray screens = new IntArray();
        for (int i = 0; i < pages; i++) {
            screens.add(WORKSPACE_FIRST_SCREEN_ID + i);
        }
        int currentPage = mWorkspace.getCurrentPage();
        bindScreens(screens);

        if (clock != null) {
            mWorkspace.addInScreen(clock, WORKSPACE_FIRST_SCREEN_ID, 0, 0, idp.numColumns, widgetRows);
        }
        int screen = WORKSPACE_FIRST_SCREEN_ID;
        int cell = widgetRows * idp.numColumns;
        ArrayList<View> icons = new ArrayList<>();
        for (FolderInfo folder : folders) {
            icons.add(FolderIcon.fromXml(this, mWorkspace, folder));
        }
        for (AppInfo app : apps) {
            icons.add(createShortcut(app.makeWorkspaceItem(), mWorkspace));
        }
        for (View icon : icons) {
            if (cell >= perPage) {
                screen++;
                cell = 0;
            }
            mWorkspace.addInScreen(icon, screen, cell % idp.numColumns, cell / idp.numColumns, 1, 1);
            cell++;
        }

        mHotseat.removeAllViews();
        for (int i = 0; i < hotseatApps.size(); i++) {
            View icon = createShortcut(hotseatApps.get(i).makeWorkspaceItem(), mHotseat);
            mHotseat.addViewToCellLayout(icon, -1, View.generateViewId(),
                    new com.android.launcher3.celllayout.CellLayoutLayoutParams(i, 0, 1, 1), true);
        }
        if (mFirstBindDone) {
            mWorkspace.setCurrentPage(currentPage);
        }
    }

    private View inflateHomeWidget() {
        if (!AppSettings.get(this).isDesktopWidgetInfo()) return null;
        try {
            return LayoutInflater.from(this).inflate(R.layout.clock_weather_widget, mWorkspace, false);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Hotseat apps here are chosen by resolving dial, SMS, browser and camera intents, then topped
     * up from the sorted list; Launcher3 takes the hotseat from its default layout or saved items.
     */
    private List<AppInfo> pickHotseatApps(List<AppInfo> apps, int count) {
        Intent[] preferred = {
                new Intent(Intent.ACTION_DIAL),
                new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")),
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://")),
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        };
        ArrayList<AppInfo> result = new ArrayList<>();
        for (Intent intent : preferred) {
            if (result.size() >= count) break;
            ResolveInfo ri = getPackageManager().resolveActivity(intent, 0);
            if (ri == null || ri.activityInfo == null) continue;
            for (AppInfo app : apps) {
                if (app.componentName.getPackageName().equals(ri.activityInfo.packageName)
                        && !result.contains(app)) {
                    result.add(app);
                    break;
                }
            }
        }
        for (AppInfo app : apps) {
            if (result.size() >= count) break;
            if (!result.contains(app)) result.add(app);
        }
        return result;
    }

    public View createShortcut(WorkspaceItemInfo info, android.view.ViewGroup parent) {
        BubbleTextView icon = (BubbleTextView) LayoutInflater.from(this).inflate(R.layout.app_icon, parent, false);
        icon.applyFromWorkspaceItem(info);
        icon.setOnClickListener(getItemOnClickListener());
        icon.setOnLongClickListener(ItemLongClickListener.INSTANCE_WORKSPACE);
        icon.setOnFocusChangeListener(getFocusHandler());
        return icon;
    }

    public void bindScreens(IntArray orderedScreenIds) {
        mWorkspace.bindScreens(orderedScreenIds);
    }

    public void onLoadCompleted() {
    }

    public void updateSearchQuery(String... packages) {
    }

    public boolean isWorkspaceLoading() {
        return mWorkspaceLoading;
    }

    // Item clicks

    public boolean startActivitySafely(View v, Intent intent, ItemInfo item) {
        try {
            startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            addToLog(v, item);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    public void addToLog(View v, ItemInfo info) {
    }

    public View.OnClickListener getItemOnClickListener() {
        return ItemClickHandler.INSTANCE;
    }

    /**
     * Returns no focus listener, so icons get no focus indicator, unlike Launcher3, which hands
     * out a focus-highlight helper.
     */
    public View.OnFocusChangeListener getFocusHandler() {
        return null;
    }

    public AccessibilityDelegate getAccessibilityDelegate() {
        return mAccessibilityDelegate;
    }

    /**
     * Opens the widgets view directly and ignores the touch point, whereas Launcher3 shows an
     * options popup at that position.
     */
    public void showDefaultOptions(float x, float y) {
        OptionsPopupView.openWidgets(this);
    }

    public void onClickAllAppsButton(View v) {
        if (isInState(LauncherState.NORMAL)) {
            mStateManager.goToState(LauncherState.ALL_APPS, true);
        }
    }

    public void openSearchFromDrawer(View v) {
    }

    public void onClickWidgetButton(View v) {
        OptionsPopupView.openWidgets(this);
    }

    public void onClickWallpaper(View v) {
        try {
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), null));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    public void onClickHiddenApps(View v) {
    }

    public void onClickDesktopEffect(View v) {
    }

    public void onClickThemeButton(View v) {
        startActivity(new Intent(this, getThemesActivity()));
    }

    public void onClickSettingButton(View v) {
        startActivity(new Intent(this, getSettingsClass()));
    }

    public void onClickSystemSettings(View v) {
    }

    public void onClickManageAppsButton(View v) {
    }

    public void onAllAppsTransition(float progress) {
    }

    public View getBackground() {
        return null;
    }

    public abstract Class<? extends Activity> getThemesActivity();

    public abstract Class<? extends Activity> getSettingsClass();

    public abstract Class<? extends Activity> getSplashActivity();

    public void subscribeToPushService() {
    }

    // Accessors

    @Override
    public DeviceProfile getDeviceProfile() {
        return mDeviceProfile;
    }

    @Override
    public DragLayer getDragLayer() {
        return mDragLayer;
    }

    public Workspace<?> getWorkspace() {
        return mWorkspace;
    }

    @Override
    public LauncherAllAppsContainerView getAppsView() {
        return mAllAppsView;
    }

    public ScrimView getScrimView() {
        return mScrimView;
    }

    public Hotseat getHotseat() {
        return mHotseat;
    }

    public LauncherModel getModel() {
        return mModel;
    }

    public StateManager<LauncherState> getStateManager() {
        return mStateManager;
    }

    public boolean isInState(LauncherState state) {
        return mStateManager != null && mStateManager.getState() == state;
    }

    @Override
    public void addOnDeviceProfileChangeListener(DeviceProfile.OnDeviceProfileChangeListener listener) {
        mDPChangeListeners.add(listener);
    }

    @Override
    public void removeOnDeviceProfileChangeListener(DeviceProfile.OnDeviceProfileChangeListener listener) {
        mDPChangeListeners.remove(listener);
    }

    // States

    @SuppressWarnings("unchecked")
    @Override
    public StateManager.StateHandler<LauncherState>[] getStateHandlers() {
        ArrayList<StateManager.StateHandler<LauncherState>> handlers = new ArrayList<>();
        handlers.add(mHomeStateHandler);
        addStateHandlers(handlers);
        return handlers.toArray(new StateManager.StateHandler[0]);
    }

    protected void addStateHandlers(List<StateManager.StateHandler<LauncherState>> handlers) {
        if (mSearchTransitionController != null) handlers.add(mSearchTransitionController);
        if (mOptionStateHandler != null) handlers.add(mOptionStateHandler);
    }

    @Override
    public boolean shouldAnimateStateChange() {
        return hasWindowFocus();
    }

    @Override
    public long getTransitionDuration(LauncherState toState, LauncherState fromState) {
        return toState == LauncherState.NORMAL
                ? fromState.getTransitionDuration(this, false)
                : toState.getTransitionDuration(this, true);
    }

    @Override
    public void onLeavingState(LauncherState fromState, LauncherState toState) {
        fromState.onLeavingState(this, toState);
        mWorkspace.setSwitchingState(true);
        if (toState.hasFlag(LauncherState.FLAG_CLOSE_POPUPS)) {
            AbstractFloatingView.closeAllOpenViews(this, false);
        }
    }

    @Override
    public LauncherState getHistoryForState(LauncherState state, LauncherState previousState) {
        return state.getHistoryForState(previousState);
    }

    @Override
    public void onStateSet(LauncherState state) {
        mWorkspace.setSwitchingState(false);
    }

    private final StateManager.StateHandler<LauncherState> mHomeStateHandler =
            new StateManager.StateHandler<LauncherState>() {
                @Override
                public void setState(LauncherState state) {
                    int elements = state.getVisibleElements(Launcher.this);
                    LauncherState.ScaleAndTranslation st = state.getWorkspaceScaleAndTranslation(Launcher.this);
                    mWorkspace.setScaleX(st.scale);
                    mWorkspace.setScaleY(st.scale);
                    mWorkspace.setTranslationX(st.translationX);
                    mWorkspace.setTranslationY(st.translationY);
                    LauncherState.PageAlphaProvider alpha = state.getWorkspacePageAlphaProvider(Launcher.this);
                    float bgAlpha = state.getWorkspaceBackgroundAlpha(Launcher.this);
                    for (int i = 0; i < mWorkspace.getPageCount(); i++) {
                        View page = mWorkspace.getPageAt(i);
                        page.setAlpha(alpha.getPageAlpha(i));
                        if (page instanceof CellLayout) {
                            ((CellLayout) page).setBackgroundAlpha(bgAlpha);
                        }
                    }
                    boolean onCustomContent = mWorkspace.isOnOrMovingToCustomContent();
                    fadeHotseat((elements & LauncherState.HOTSEAT_ICONS) != 0 && !onCustomContent ? 1f : 0f);
                    if (mWorkspace.getPageIndicator() != null) {
                        setVisible(mWorkspace.getPageIndicator(),
                                (elements & LauncherState.WORKSPACE_PAGE_INDICATOR) != 0 && !onCustomContent);
                    }
                    View effects = findViewById(R.id.overview_effect);
                    if (effects != null && state != LauncherState.ALL_APPS) {
                        setVisible(effects, (elements & EFFECT_PANEL) != 0);
                    }
                    if (mAllAppsView != null) {
                        boolean allApps = (elements & LauncherState.ALL_APPS_CONTENT) != 0;
                        mAllAppsView.setTranslationY(allApps ? 0 : mDeviceProfile.allAppsShiftRange);
                        setVisible(mAllAppsView, allApps);
                        onAllAppsTransition(allApps ? 1f : 0f);
                    }
                }

                // Only the workspace's scale, vertical translation and page alpha are animated,
                // along with the all-apps panel. The hotseat, page backgrounds and horizontal
                // translation jump when the end listener calls setState, unlike in Launcher3's
                // workspace state animation.
                @Override
                public void setStateWithAnimation(LauncherState toState, StateAnimationConfig config,
                        PendingAnimation animation) {
                    int elements = toState.getVisibleElements(Launcher.this);
                    LauncherState.ScaleAndTranslation st = toState.getWorkspaceScaleAndTranslation(Launcher.this);
                    animation.setFloat(mWorkspace, View.SCALE_X, st.scale, null);
                    animation.setFloat(mWorkspace, View.SCALE_Y, st.scale, null);
                    animation.setFloat(mWorkspace, View.TRANSLATION_Y, st.translationY, null);
                    LauncherState.PageAlphaProvider alpha = toState.getWorkspacePageAlphaProvider(Launcher.this);
                    for (int i = 0; i < mWorkspace.getPageCount(); i++) {
                        animation.setFloat(mWorkspace.getPageAt(i), View.ALPHA, alpha.getPageAlpha(i), alpha.interpolator);
                    }
                    animation.addEndListener(success -> setState(toState));
                    if (mAllAppsView != null) {
                        boolean allApps = (elements & LauncherState.ALL_APPS_CONTENT) != 0;
                        if (allApps) mAllAppsView.setVisibility(View.VISIBLE);
                        animation.setFloat(mAllAppsView, View.TRANSLATION_Y,
                                allApps ? 0 : mDeviceProfile.allAppsShiftRange, null);
                        animation.setFloat(mAllAppsView, View.ALPHA, allApps ? 1 : 0, null);
                    }
                }
            };

    private static final int EFFECT_PANEL = 1 << 3;

    private static void setVisible(View v, boolean visible) {
        setVisible(v, visible ? 1f : 0f);
    }

    private static void setVisible(View v, float alpha) {
        v.setAlpha(alpha);
        v.setVisibility(alpha > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    void fadeHotseat(float alpha) {
        for (View v : new View[]{mHotseat, findViewById(R.id.search_container_hotseat), mWorkspace.getPageIndicator()}) {
            if (v != null) setVisible(v, alpha);
        }
    }

    public static class AccessibilityDelegate {
        /**
         * Always false in this stub; Launcher3's accessibility delegate reports true while an
         * accessibility-driven drag is in progress.
         */
        public boolean isInAccessibleDrag() {
            return false;
        }
    }

    private static class AllAppsSwipeController implements TouchController {

        private final Launcher mLauncher;
        private final int mTouchSlop;
        private float mDownX;
        private float mDownY;
        private boolean mDetected;

        AllAppsSwipeController(Launcher launcher) {
            mLauncher = launcher;
            mTouchSlop = android.view.ViewConfiguration.get(launcher).getScaledTouchSlop() * 2;
        }

        /**
         * The state changes once the vertical swipe passes twice the touch slop. There is no
         * finger-following progress or fling handling as in Launcher3's swipe controllers.
         */
        @Override
        public boolean onControllerInterceptTouchEvent(android.view.MotionEvent ev) {
            if (ev.getActionMasked() == android.view.MotionEvent.ACTION_DOWN) {
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDetected = false;
                return false;
            }
            if (ev.getActionMasked() != android.view.MotionEvent.ACTION_MOVE || mDetected) return mDetected;
            float dx = ev.getX() - mDownX;
            float dy = ev.getY() - mDownY;
            if (Math.abs(dy) < mTouchSlop || Math.abs(dy) < Math.abs(dx)) return false;
            if (dy < 0 && mLauncher.isInState(LauncherState.NORMAL) && mLauncher.getWorkspace().canTouchIcons()
                    && !mLauncher.getWorkspace().isOnOrMovingToCustomContent()) {
                mDetected = true;
                mLauncher.getStateManager().goToState(LauncherState.ALL_APPS, true);
            } else if (dy > 0 && mLauncher.isInState(LauncherState.ALL_APPS) && mLauncher.allAppsAtTop(ev)) {
                mDetected = true;
                mLauncher.getStateManager().goToState(LauncherState.NORMAL, true);
            }
            return mDetected;
        }

        @Override
        public boolean onControllerTouchEvent(android.view.MotionEvent ev) {
            return true;
        }
    }

    protected boolean allAppsAtTop(android.view.MotionEvent ev) {
        return mAllAppsView.shouldContainerScroll(ev);
    }
}
