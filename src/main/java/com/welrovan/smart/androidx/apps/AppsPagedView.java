/*
 * Shows the app drawer as horizontally paged grids, one CellLayout per page, and rebuilds those
 * pages whenever the app list, the predicted apps or the device profile changes. Apps come from an
 * AllAppsStore through onAppsUpdated or onVisible into setApps, which sorts them and calls
 * invalidatePageData; that call waits until the view has a size and apps exist, then syncPages
 * recreates the empty pages and syncAppsPageItems fills each one. Predicted apps take the first
 * row of the first page, which shifts every later page back by one row. The mIsDataReady and
 * mContentIsRefreshable flags carry a pending rebuild over to onLayout, and scrolling drives page
 * alpha, the transition effect and hardware layers, while overview mode scales the whole view.
 */
package com.welrovan.smart.androidx.apps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.DecelerateInterpolator;

import androidx.core.content.ContextCompat;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Insettable;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.PagedView;
import com.android.launcher3.R;
import com.android.launcher3.ShortcutAndWidgetContainer;
import com.android.launcher3.Utilities;
import com.android.launcher3.allapps.AllAppsStore;
import com.android.launcher3.allapps.AppInfoComparator;
import com.android.launcher3.anim.AlphaUpdateListener;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.anim.SpringProperty;
import com.android.launcher3.celllayout.CellLayoutLayoutParams;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.pageindicators.PageIndicatorDots;
import com.android.launcher3.touch.ItemLongClickListener;
import com.android.launcher3.util.PackageUserKey;
import com.welrovan.smart.android.beta.SharedValues;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.ThemeSettings;
import com.welrovan.smart.androidx.NexusLauncherActivity;
import com.welrovan.smart.androidx.utils.ListUtils;
import com.welrovan.smart.androidx.utils.TransitionEffect;
import com.util.function.Consumer;
import com.util.function.Predicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every child must be a CellLayout, as onViewAdded enforces, so the many casts of getChildAt and
 * getPageAt results below depend on that rule.
 */
public class AppsPagedView extends PagedView<PageIndicatorDots>
        implements Insettable, View.OnTouchListener, AllAppsStore.OnUpdateListener,
        DeviceProfile.OnDeviceProfileChangeListener {
    private static final String TAG = "AppsPagedView";
    private final LayoutInflater mLayoutInflater;
    private final AppInfoComparator mAppNameComparator;
    final Launcher mLauncher;
    protected final View.OnClickListener mOnIconClickListener;
    protected TransitionEffect mTransitionEffect;
    /**
     * Column and row counts stay 0 until syncPages copies them from SharedValues, so page and
     * index math before then has no grid to work with.
     */
    protected int mCellCountX = 0;
    protected int mCellCountY = 0;
    /**
     * Computed by updatePageCounts and used by syncPages as the number of pages to inflate.
     */
    protected int mNumAppsPages = 0;
    /**
     * While false, enableHwLayersOnVisiblePages does nothing; updateChildrenLayersEnabled flips it
     * and clears the layers on every page.
     */
    boolean mChildrenLayersEnabled = true;
    /**
     * True from onTransitionPrepare to onTransitionEnd; during that time updatePageAlphaValues
     * skips its work and isInOverviewMode reports true.
     */
    private boolean mIsSwitchingState = false;
    /**
     * When true, enableHwLayersOnVisiblePages widens the layered range to the pages on each side
     * of the current page.
     */
    private boolean mForceDrawAdjacentPages = false;
    /**
     * Sorted copy of the store's apps that syncAppsPageItems indexes into; it is filled only by
     * setApps and emptied by resetAppList.
     */
    private final List<AppInfo> mApps = new ArrayList<>();
    /**
     * Mirrors the size of mApps; a value of 0 marks the next setApps call as a first load that
     * targets page 0.
     */
    private int mNumAppsCount = 0;
    /**
     * Holds at most mCellCountX apps, because setPredictedApps trims its input to one row before
     * storing it.
     */
    private final List<AppInfo> predictedApps = new ArrayList<>();
    /**
     * One key object is refilled for each icon in updateNotificationDots instead of a new key per
     * icon.
     */
    private final PackageUserKey mTempKey = new PackageUserKey(null, null);
    private AllAppsStore mAppsStore;
    private boolean isSorted = false;
    /**
     * Set true by syncPages; it picks fading page contents over toggling their accessibility in
     * updatePageAlphaValues, and picks the page spacing rule in setInsets.
     */
    private boolean mWorkspaceFadeInAdjacentScreens;
    /**
     * True means the next invalidatePageData must rebuild all pages; it is cleared as soon as a
     * rebuild starts, and set again by anything that changes the content.
     */
    private boolean mContentIsRefreshable = true;
    protected View.OnLongClickListener mOnIconLongClickListener = ItemLongClickListener.INSTANCE_ALL_APPS;
    /**
     * Stays false until setApps or onLayout has apps to show; invalidatePageData does nothing
     * before then.
     */
    private boolean mIsDataReady = false;
    protected State mState = State.NORMAL;
    protected final ZoomInInterpolator mZoomInInterpolator = new ZoomInInterpolator();

    public AppsPagedView(Context context) {
        this(context, null);
    }

    public AppsPagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Registers for device profile changes so the grid is rebuilt when the profile changes, and
     * applies the transition effect chosen in settings.
     */
    public AppsPagedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLauncher = Launcher.getLauncher(context);
        mLayoutInflater = mLauncher.getLayoutInflater();
        mOnIconClickListener = mLauncher.getItemOnClickListener();
        mAppNameComparator = new AppInfoComparator(context);
        mLauncher.addOnDeviceProfileChangeListener(this);
        initEdgeEffect();
        initEffect();
    }

    /**
     * Reads the pager transition setting as a string and hands it, with this view, to
     * TransitionEffect.setFromString.
     */
    protected void initEffect() {
        TransitionEffect.setFromString(this, AppSettings.get().getPagerScreenTransition());
    }

    /**
     * Clears every transform that an earlier effect may have left on the pages, with the pivot at
     * the page center, so the new effect starts from upright, full-size and fully opaque pages.
     */
    @Override
    public void setTransitionEffect(TransitionEffect effect) {
        mTransitionEffect = effect;
        for (int i = 0; i < getChildCount(); i++) {
            final View v = getPageAt(i);
            if (v != null) {
                final int width = v.getMeasuredWidth();
                final int height = v.getMeasuredHeight();
                v.setPivotX(width * 0.5f);
                v.setPivotY(height * 0.5f);
                v.setRotation(0f);
                v.setRotationX(0f);
                v.setRotationY(0f);
                v.setScaleX(1f);
                v.setScaleY(1f);
                v.setTranslationX(0f);
                v.setTranslationY(0f);
                v.setVisibility(View.VISIBLE);
                v.setAlpha(1f);
                setChildAlpha(v, 1f);
            }
        }
    }

    /**
     * Precondition: syncPages has set both cell counts first, since their product is the divisor.
     * Example with a 7x5 grid (35 cells): 40 apps and no predictions give ceil(40/35) = 2 pages;
     * with predictions the extra row counts as 7 more items, so 64 apps give ceil(71/35) = 3
     * pages.
     */
    private void updatePageCounts() {
        if (!predictedApps.isEmpty()) {
            // the prediction row takes a whole row of the first page (see syncAppsPageItems)
            mNumAppsPages = (int) Math.ceil(
                    (float) (mNumAppsCount + mCellCountX) / (mCellCountX * mCellCountY));
        } else {
            mNumAppsPages = (int) Math.ceil((float) mNumAppsCount / (mCellCountX * mCellCountY));
        }
    }

    /**
     * Visits every BubbleTextView in every CellLayout page, last page first; other views in the
     * pages are skipped.
     */
    private void updateAllIcons(Consumer<BubbleTextView> consumer) {
        for (int k = getChildCount() - 1; k >= 0; --k) {
            if (getChildAt(k) instanceof CellLayout) {
                ShortcutAndWidgetContainer aws = ((CellLayout) getChildAt(k)).getShortcutsAndWidgets();
                for (int i = 0, count = aws.getChildCount(); i < count; ++i) {
                    View v = aws.getChildAt(i);
                    if (v instanceof BubbleTextView) {
                        consumer.accept((BubbleTextView) v);
                    }
                }
            }
        }
    }

    /**
     * Refreshes the dot only on icons whose tag is an ItemInfo, whose key can be filled from that
     * info, and whose key the given predicate accepts.
     */
    public void updateNotificationDots(Predicate<PackageUserKey> updatedDots) {
        updateAllIcons(child -> {
            Object tag = child.getTag();
            if (tag instanceof ItemInfo) {
                ItemInfo info = (ItemInfo) tag;
                if (mTempKey.updateFromItemInfo(info) && updatedDots.test(mTempKey)) {
                    child.applyDotState(info, true);
                }
            }
        });
    }

    /**
     * Clears each page's cells before removing the pages, then empties the app list and marks the
     * content as refreshable, so the next invalidatePageData rebuilds from scratch. Predicted apps
     * survive unless asked for, and mIsDataReady is left as it is.
     */
    public void resetAppList(boolean resetPredictedApps) {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof CellLayout) {
                ((CellLayout) v).removeAllViewsInLayout();
            }
        }
        removeAllViews();
        mApps.clear();
        mNumAppsPages = 0;
        if (resetPredictedApps) {
            predictedApps.clear();
        }
        mContentIsRefreshable = true;
        mNumAppsCount = 0;
    }

    /**
     * Reloads from the store when no apps are held or they are found out of order, forcing a full
     * rebuild. Otherwise it only records that the list is sorted, which lets later calls skip the
     * sort check. The reload path needs setAppStore to have been called.
     */
    public void onVisible() {
        if (!(!mApps.isEmpty() && (isSorted
                || ListUtils.INSTANCE.isAppsAlreadySorted(mApps, mAppNameComparator)))) {
            Log.e(TAG, "Apps was not sorted so reloading pages");
            List<AppInfo> apps = mAppsStore.getAllApps();
            if (!apps.isEmpty()) {
                setApps(apps, true);
            }
        } else {
            isSorted = true;
        }
    }

    /**
     * An empty list is ignored, which leaves the current pages in place. The given list is sorted
     * in place, so the caller's list is reordered.
     */
    private void setApps(List<AppInfo> list, boolean forceFullUpdate) {
        if (list.size() == 0) {
            return;
        }
        Collections.sort(list, mAppNameComparator);
        // Without force, an unchanged sorted list causes no rebuild at all.
        if (!forceFullUpdate && ListUtils.INSTANCE.isSameList(mApps, list)) {
            return;
        }
        // On a first load there is nothing to clear, so the reset runs only on later loads or when
        // forced; the rebuild then targets page 0 on a first load and the current page otherwise.
        boolean reconfigurePage = mNumAppsCount == 0;
        if (!reconfigurePage || forceFullUpdate) {
            resetAppList(false);
        }
        // Both flags are set before invalidatePageData so that it actually rebuilds; if the view
        // has no size yet, onLayout picks the rebuild up later.
        mContentIsRefreshable = true;
        mIsDataReady = true;
        mNumAppsCount = list.size();
        mApps.addAll(list);
        isSorted = ListUtils.INSTANCE.isAppsAlreadySorted(mApps, mAppNameComparator);
        invalidatePageData(reconfigurePage ? 0 : mCurrentPage, false);
    }

    /**
     * The page indicator is jumped straight to the first marker rather than animating along with
     * the snap; focus goes to the first page even when it is already showing.
     */
    public void moveToDefaultScreen(boolean animate) {
        if (getNextPage() != 0) {
            snapToPage(0, 50, animate);
            getPageIndicator().skipAnimationsToEnd();
            getPageIndicator().setActiveMarker(0);
        }

        View v = getChildAt(0);
        if (v != null) {
            v.requestFocus();
        }
    }

    /**
     * Stops any fling in progress; clearing mNextPage also drops a pending snap target, which the
     * page rebuild needs because the old target may no longer exist.
     */
    protected void forceFinishScroller(boolean resetNextPage) {
        mScroller.forceFinished(true);

        if (resetNextPage) {
            mNextPage = INVALID_PAGE;
        }
    }

    /**
     * Discards all pages and inflates mNumAppsPages empty CellLayouts sized to the current grid.
     * updateAppsViewNumCols runs first so the SharedValues counts read next are current. Each
     * addView goes through onViewAdded, which hooks up the touch listener.
     */
    public void syncPages() {
        removeAllViews();
        DeviceProfile grid = mLauncher.getDeviceProfile();

        grid.updateAppsViewNumCols();
        mWorkspaceFadeInAdjacentScreens = true;
        setPageSpacing(grid.edgeMarginPx);
        mCellCountX = SharedValues.allAppsNumCols;
        mCellCountY = SharedValues.allAppsNumRows;
        updatePageCounts();
        for (int i = 0; i < mNumAppsPages; i++) {
            CellLayout cl = (CellLayout) LayoutInflater.from(getContext()).inflate(
                    R.layout.app_drawer_screen, this, false /* attach */);
            cl.setPadding(grid.allAppsLeftRightPadding, 0, grid.allAppsLeftRightPadding, 0);
            cl.setInvertIfRtl(true);
            cl.setGridSize(mCellCountX, mCellCountY);
            addView(cl, -1, generateDefaultLayoutParams());
        }
    }

    /**
     * Applies one visibility value to each direct child of the given layout.
     */
    private void setVisibilityOnChildren(ViewGroup layout, int visibility) {
        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            layout.getChildAt(i).setVisibility(visibility);
        }
    }

    /**
     * Rebuilds every page when content is pending, keeping the requested page where possible. A
     * negative currentPage leaves the page index unchanged.
     */
    private void invalidatePageData(int currentPage, boolean immediateAndOnly) {
        Log.d(TAG,
                "invalidatePageData=> " + mNumAppsCount + " :" + mIsDataReady + " :" + mContentIsRefreshable);
        if (!mIsDataReady) {
            return;
        }
        if (mContentIsRefreshable) {

            // Leaving mContentIsRefreshable true here keeps the rebuild pending, so onLayout
            // retries it once the view has been measured.
            if (getMeasuredHeight() <= 0 || getMeasuredWidth() <= 0 || mNumAppsCount == 0) {
                Log.d(TAG, "syncPages=> Page is not ready =>" + mNumAppsCount +
                        " mIsLayoutValid:" + mIsLayoutValid);
                return;
            } else {
                Log.d(TAG,
                        "syncPages=> Page is ready =>" + mNumAppsCount + " : " + predictedApps.size());
            }

            // Cleared before rebuilding, so that a call made during or after the rebuild skips it
            // until the content changes again.
            mContentIsRefreshable = false;

            forceFinishScroller(true);
            syncPages();

            // Clamped to the new page count; for example, a request for page 4 when the rebuild
            // made 3 pages lands on page 2.
            if (currentPage > -1) {
                setCurrentPage(Math.min(getPageCount() - 1, currentPage));
            }
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                syncAppsPageItems(i, immediateAndOnly);
            }
            requestLayout();
        }

        // Runs even when nothing was rebuilt, so a page caught mid-transition settles onto a page
        // boundary.
        if (isPageInTransition()) {
            snapToDestination();
        }
    }

    /**
     * Fills one page; the page must already exist from syncPages. Example with a 5x4 grid (20
     * cells), 3 predicted apps and 30 apps: page 0 gets the divider and predictions in row 0, then
     * apps 0 to 14 in cells 5 to 19; page 1 starts at 20 - 5 = 15 and shows apps 15 to 29 in cells
     * 0 to 14.
     */
    public void syncAppsPageItems(int page, boolean immediate) {
        final boolean rtl = isLayoutRtl();
        final int numItemsPerPage = mCellCountX * mCellCountY;

        // We only load a subset of apps per-page; when predictions are shown the first page
        // loses one row to them, so the following pages are shifted back by one row
        int startIndex = page * numItemsPerPage;
        final boolean hasPredictedApps = predictedApps.size() > 0;
        if (page > 0 && hasPredictedApps) {
            startIndex -= mCellCountX;
        }
        // The end is clamped to the number of apps, so the last page may be only partly filled.
        final int pageEndIndex = startIndex + numItemsPerPage;
        int endIndex = Math.min(pageEndIndex, mNumAppsCount);

        DeviceProfile grid = mLauncher.getDeviceProfile();
        final CellLayout layout = (CellLayout) getPageAt(page);

        // Existing icons are removed, so calling this again for the same page replaces its
        // contents instead of stacking them.
        layout.removeAllViewsInLayout();
        final boolean isTwoLine = AppSettings.get().isDrawerTwoLineLabel();
        final int layoutResId = isTwoLine ? R.layout.all_apps_icon_twoline
                : R.layout.all_apps_icon;
        final int textHeight = Utilities.calculateTextHeight(grid.allAppsIconTextSizePx);
        final boolean hasPredictionRow;
        // Only page 0 can take this branch, because later pages with predictions start at a
        // shifted, nonzero index.
        if (startIndex == 0 && hasPredictedApps) {
            // Widened by one row, because on this page the index i counts the prediction row
            // before the apps.
            endIndex = Math.min(pageEndIndex, mNumAppsCount + mCellCountX);

            final int len = Math.min(predictedApps.size(), mCellCountX);

            // Divider spanning the whole prediction row
            View divider = mLayoutInflater.inflate(R.layout.all_apps_divider_large, layout, false);
            int color = ContextCompat.getColor(getContext(), R.color.all_apps_prediction_row_separator_dark);
            divider.findViewById(R.id.all_apps_divider).setBackgroundColor(color);

            // The divider starts at cell (0, 0) and spans all columns of row 0, the same row the
            // predicted icons use.
            final CellLayoutLayoutParams dividerParams = new CellLayoutLayoutParams(0, 0, mCellCountX, /*cellHSpan*/1 /*cellVSpan*/);

            layout.addViewToCellLayout(divider, -1, 0, dividerParams, false);

            // startIndex is 0 here, so predicted app k goes to cell k of row 0, for up to one full
            // row.
            for (int index = startIndex; index < len; ++index) {
                final AppInfo app = predictedApps.get(index);

                final BubbleTextView icon = (BubbleTextView) mLayoutInflater.inflate(layoutResId, layout, false);

                icon.setLongPressTimeoutFactor(1f);
                icon.setOnClickListener(mOnIconClickListener);
                icon.setOnLongClickListener(mOnIconLongClickListener);
                icon.setOnFocusChangeListener(mLauncher.getFocusHandler());
                icon.setTextColor(ThemeSettings.get().getPagerAppTextColor());

                // Insert the application item into the list of items in the grid
                int currentPos = index - startIndex;
                int x = currentPos % mCellCountX;
                int y = currentPos / mCellCountX;
                // Mirrors the column for right-to-left layouts; in a 5-column grid, column 0
                // becomes column 4.
                if (rtl) {
                    x = mCellCountX - x - 1;
                }
                CellLayoutLayoutParams lp = new CellLayoutLayoutParams(x, y, /*cellHSpan*/
                        1, /*cellVSpan*/
                        1);
                layout.addViewToCellLayout(icon, -1, index, lp, false);
                // A row is the drawer cell height, plus one more text line when labels are shown
                // on two lines.
                icon.getLayoutParams().height = grid.allAppsCellHeightPx;
                if (AppSettings.get().isDrawerTwoLineLabel()) {
                    icon.getLayoutParams().height += textHeight;
                }

                icon.reset();
                icon.applyFromApplicationInfo(app);
                icon.setTextVisibility(AppSettings.get().isDrawerShowLabel());
            }
            // After the predictions, the app loop starts at the second row; hasPredictionRow makes
            // it subtract one row again to find the index into mApps.
            startIndex = mCellCountX;
            hasPredictionRow = true;
        } else {
            hasPredictionRow = false;
        }

        for (int i = startIndex; i < endIndex; i++) {
            // Maps the cell index to an app index; with 5 columns, i = 5 reads app 0 on the first
            // page.
            int extraProfilePos = hasPredictionRow ? i - mCellCountX : i;

            // Guards against reading past the end of mApps.
            if (extraProfilePos >= mNumAppsCount) {
                // We are past the end of the current provider list.
                break;
            }

            final AppInfo app = mApps.get(extraProfilePos);

            final BubbleTextView icon = (BubbleTextView) mLayoutInflater.inflate(layoutResId, layout, false);

            icon.setLongPressTimeoutFactor(1f);
            icon.setOnClickListener(mOnIconClickListener);
            icon.setOnLongClickListener(mOnIconLongClickListener);
            icon.setOnFocusChangeListener(mLauncher.getFocusHandler());
            icon.setTextColor(ThemeSettings.get().getPagerAppTextColor());

            // Insert the application item into the list of items in the grid
            int currentPos = i - startIndex + (hasPredictionRow ? mCellCountX : 0);
            int x = currentPos % mCellCountX;
            int y = currentPos / mCellCountX;
            if (rtl) x = mCellCountX - x - 1;
            CellLayoutLayoutParams lp = new CellLayoutLayoutParams(x, y, /*cellHSpan*/
                    1, /*cellVSpan*/
                    1);
            layout.addViewToCellLayout(icon, -1, i, lp, false);
            icon.getLayoutParams().height = grid.allAppsCellHeightPx;
            if (AppSettings.get().isDrawerTwoLineLabel()) {
                icon.getLayoutParams().height += textHeight;
            }

            icon.reset();
            icon.applyFromApplicationInfo(app);
            icon.setTextVisibility(AppSettings.get().isDrawerShowLabel());
        }

        // Clipping is turned off so that icons may draw outside the page and its padding.
        layout.setClipChildren(false);
        layout.setClipToPadding(false);

        // Refreshes the hardware layers, since the page contents have just changed.
        enableHwLayersOnVisiblePages();
    }

    /**
     * Rejects any non-CellLayout child with an exception. The page itself is hidden from
     * accessibility, and its contents get their own flags in updateAccessibilityFlags.
     */
    @Override
    public void onViewAdded(View child) {
        if (!(child instanceof CellLayout)) {
            throw new IllegalArgumentException("A AppsPagedView can only have CellLayout children.");
        }

        ((CellLayout) child).setOnInterceptTouchListener(this);

        child.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);

        super.onViewAdded(child);
    }

    /**
     * Returning false lets every touch that a page intercepts go on to normal handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Layers are wanted only while switching state or while a page transition is running; when
     * that turns off, layers are removed from every page and not just the visible ones.
     */
    private void updateChildrenLayersEnabled() {
        boolean small = mIsSwitchingState || isPageInTransition();
        boolean enableChildrenLayers = small;

        if (enableChildrenLayers != mChildrenLayersEnabled) {
            mChildrenLayersEnabled = enableChildrenLayers;
            if (mChildrenLayersEnabled) {
                enableHwLayersOnVisiblePages();
            } else {
                for (int i = 0; i < getPageCount(); i++) {
                    ((CellLayout) getChildAt(i)).enableHardwareLayer(false);
                }
            }
        }
    }

    /**
     * Puts hardware layers on the visible pages and removes them from all others. When only one
     * page is visible the range grows by one: with 4 pages, [2,2] becomes [2,3], and [3,3] becomes
     * [2,3]. A single page stays at [0,0].
     */
    @Override
    protected void enableHwLayersOnVisiblePages() {
        if (mChildrenLayersEnabled) {
            int screenCount = getChildCount();

            int visibleScreens[] = getVisibleChildrenRange();
            int leftScreen = visibleScreens[0];
            int rightScreen = visibleScreens[1];
            if (mForceDrawAdjacentPages) {
                leftScreen = Utilities.boundToRange(getCurrentPage() - 1, 0, rightScreen);
                rightScreen = Utilities.boundToRange(getCurrentPage() + 1, leftScreen, getPageCount() - 1);
            }

            if (leftScreen == rightScreen) {
                // make sure we're caching at least two pages always
                if (rightScreen < screenCount - 1) {
                    rightScreen++;
                } else if (leftScreen > 0) {
                    leftScreen--;
                }
            }

            for (int i = 0; i < screenCount; i++) {
                final CellLayout layout = (CellLayout) getPageAt(i);
                final boolean layerNeeded = leftScreen <= i && i <= rightScreen;
                layout.enableHardwareLayer(layerNeeded);
            }
        }
    }

    /**
     * Each scroll step moves the indicator, reapplies page alpha and the transition effect, passes
     * the scroll progress to each page and moves the layers to the pages now visible.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        mPageIndicator.setScroll(l, mMaxScroll);
        updatePageAlphaValues(false);
        updatePageScrollValues();
        enableHwLayersOnVisiblePages();
    }

    /**
     * Retries a rebuild that invalidatePageData deferred for lack of a size. That happens only
     * while apps are held, and it always restarts at page 0. Once the content is built, each
     * layout pass just reapplies page alpha and the transition effect.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!mIsDataReady || mContentIsRefreshable) {
            if (!mApps.isEmpty()) {
                mIsDataReady = true;
                mContentIsRefreshable = true;
                invalidatePageData(0, false);
            }
        } else {
            updatePageAlphaValues(false);
        }
    }

    /**
     * Skipped while switching state, so the overview animation alone controls the pages then.
     * Alpha is 1 minus the size of the scroll progress: a page that is 0.3 of the way off screen
     * gets alpha 0.7, on either side. When draw is false the transition effect is also applied.
     */
    private void updatePageAlphaValues(boolean draw) {
        if (!mIsSwitchingState) {
            int screenCount = getChildCount();
            int halfScreenSize = getMeasuredWidth() / 2;
            for (int i = 0; i < screenCount; i++) {
                CellLayout layout = (CellLayout) getChildAt(i);
                if (layout != null) {
                    float scrollProgress = getScrollProgress(halfScreenSize + getScrollX(), layout, i);

                    final float alpha = 1 - Math.abs(scrollProgress);
                    if (mWorkspaceFadeInAdjacentScreens) {
                        layout.getShortcutsAndWidgets().setAlpha(alpha);
                    } else {
                        // Without fading, a page that is fully off screen (alpha 0) has its
                        // contents hidden from accessibility, and any page with some part showing
                        // is exposed.
                        layout.getShortcutsAndWidgets().setImportantForAccessibility(alpha > 0
                                ? IMPORTANT_FOR_ACCESSIBILITY_AUTO
                                : IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                    }
                    if (!draw)
                        pageScrolled(layout, i, scrollProgress);
                }
            }
        }
    }

    /**
     * Measures each page's progress from the center of the current viewport and stores it on that
     * page.
     */
    private void updatePageScrollValues() {
        int halfScreenSize = getMeasuredWidth() / 2;
        for (int i = 0; i < getChildCount(); i++) {
            CellLayout layout = (CellLayout) getChildAt(i);
            if (layout != null) {
                float scrollProgress = getScrollProgress(halfScreenSize + getScrollX(), layout, i);
                layout.setScrollProgress(scrollProgress);
            }
        }
    }

    /**
     * Does nothing until a transition effect has been set.
     */
    private void pageScrolled(View target, int viewId, float progress) {
        if (mTransitionEffect != null)
            mTransitionEffect.screenScrolled(target, viewId, progress);
    }

    /**
     * After the default child pass, visible pages are drawn once more through
     * dispatchDrawInternal.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        dispatchDrawInternal(canvas);
    }

    /**
     * Draws the pages in the visible range, from the last index down to the first, clipped to the
     * scrolled viewport; a range of -1 means nothing is visible and nothing is drawn.
     */
    protected void dispatchDrawInternal(Canvas canvas) {
        if (getChildCount() > 0) {
            long drawingTime = getDrawingTime();

            int[] visibleChildRange = getVisibleChildrenRange();
            int leftScreen = visibleChildRange[0];
            int rightScreen = visibleChildRange[1];

            if (leftScreen != -1 && rightScreen != -1) {
                canvas.save();
                canvas.clipRect(getScrollX(), getScrollY(), getScrollX() + getRight() - getLeft(),
                        getScrollY() + getBottom() - getTop());
                for (int i = getPageCount() - 1; i >= 0; i--) {
                    final View layout = getPageAt(i);
                    if (leftScreen <= i && i <= rightScreen && shouldDrawChild(layout)) {
                        drawChild(canvas, layout, drawingTime);
                    }
                }

                canvas.restore();
            }
        }

    }

    /**
     * Pages that are fully transparent or not VISIBLE are skipped.
     */
    protected boolean shouldDrawChild(View child) {
        return child.getAlpha() > 0 && child.getVisibility() == VISIBLE;
    }

    /**
     * Pads left, right and bottom by the drawer side padding and the top by the drawer top
     * padding. Without fading, the page spacing is the largest of the side insets, the edge margin
     * and the padding plus 1; for example, insets of 0 and 48, a margin of 16 and a padding of 24
     * give max(48, 16, 25) = 48.
     */
    @Override
    public void setInsets(Rect insets) {
        DeviceProfile grid = mLauncher.getDeviceProfile();

        int padding = grid.allAppsLeftRightPadding;
        setPadding(padding, grid.allAppsTopPadding, padding, padding);
        this.mInsets.set(insets);

        if (mWorkspaceFadeInAdjacentScreens) {
            setPageSpacing(grid.edgeMarginPx);
        } else {
            int insetPadding = Math.max(insets.left, insets.right);
            setPageSpacing(Math.max(insetPadding, Math.max(grid.edgeMarginPx, padding + 1)));
        }
    }

    /**
     * Returns a list and a flag. Without a launcher or with empty input, it returns the stored
     * list and false. With predictions turned off in settings, it clears the stored list,
     * rebuilding pages if any were shown, and returns the trimmed input with true. Otherwise the
     * flag says whether the stored list was replaced.
     */
    public Pair<List<AppInfo>, Boolean> setPredictedApps(List<AppInfo> list) {
        if (mLauncher == null || list.isEmpty()) {
            return Pair.create(predictedApps, false);
        }

        // Trimmed to one row; with 5 columns, 8 suggestions become the first 5. This is a subList
        // view of the caller's list, copied only by the addAll below.
        List<AppInfo> lastApps = list.subList(0, Math.min(mCellCountX, list.size()));
        boolean empty = predictedApps.isEmpty();
        if (!AppSettings.get().showPredictionApps()) {
            if (!empty) {
                predictedApps.clear();
                mContentIsRefreshable = true;
                if (!mApps.isEmpty()) {
                    invalidatePageData(mCurrentPage, false);
                }
            }
            return Pair.create(lastApps, true);
        }

        // empty is reused to mean that the stored list needs replacing: it is true when nothing is
        // stored yet or when the stored list differs from the new row.
        if (!empty) empty = !ListUtils.INSTANCE.isSameList(predictedApps, lastApps);
        if (empty) {
            predictedApps.clear();
            predictedApps.addAll(lastApps);
            mContentIsRefreshable = true;
            // Pages are rebuilt only when apps already exist; otherwise the new predictions show
            // up on the first later rebuild.
            if (!mApps.isEmpty()) {
                invalidatePageData(mCurrentPage, false);
            }
        }
        return Pair.create(predictedApps, empty);
    }

    /**
     * Returns the internal list itself, so callers see later changes to it.
     */
    public List<AppInfo> getPredictedApps() {
        return predictedApps;
    }

    protected enum State {NORMAL, OVERVIEW}

    /**
     * Besides storing the store, registers for its updates; onVisible and onAppsUpdated read the
     * apps from it.
     */
    public void setAppStore(AllAppsStore appsStore) {
        this.mAppsStore = appsStore;
        if (appsStore != null) {
            appsStore.addUpdateListener(this);
        }
    }

    /**
     * A full update is forced only when nothing is loaded yet; after that, setApps skips the
     * rebuild when the sorted list is unchanged.
     */
    @Override
    public void onAppsUpdated() {
        List<AppInfo> apps = mAppsStore.getAllApps();
        isSorted = false;
        if (!apps.isEmpty()) {
            setApps(apps, mApps.isEmpty());
        }
    }

    /**
     * Returns true only when the switch actually starts, which needs built pages, loaded data and
     * a current state other than OVERVIEW.
     */
    public boolean enterOverviewMode() {
        if (mState != State.OVERVIEW && getPageCount() > 0 && mIsDataReady) {
            enableOverviewMode(State.OVERVIEW, true);
            return true;
        }
        return false;
    }

    /**
     * Rebuilds from page 0, because syncPages reads the grid sizes again from the new profile.
     */
    @Override
    public void onDeviceProfileChanged(DeviceProfile dp) {
        if (!mApps.isEmpty()) {
            mIsDataReady = true;
            mContentIsRefreshable = true;
            invalidatePageData(0, false);
        }
    }

    /**
     * Calls the activity's exitEffect only when the launcher is a NexusLauncherActivity, then
     * switches to NORMAL.
     */
    public void exitOverviewMode(boolean animated) {
        if (mLauncher instanceof NexusLauncherActivity)
            ((NexusLauncherActivity) mLauncher).exitEffect();
        enableOverviewMode(State.NORMAL, animated);
    }

    protected void setState(State state) {
        mState = state;
    }

    protected void enableOverviewMode(State toState, boolean animated) {
        enableOverviewMode(toState, animated, null);
    }

    /**
     * A null animator means either that the state was already the target or that the values were
     * applied at once; in both cases onTransitionEnd runs immediately. Otherwise the switching
     * flag stays set until the animation ends.
     */
    protected void enableOverviewMode(State toState, boolean animated, Runnable onCompleteRunnable) {
        Animator animator = getChangeStateAnimation(toState, animated);

        if (animator != null) {
            onTransitionPrepare();
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    onTransitionEnd();
                }
            });
            animator.start();
        } else {
            onTransitionEnd();
        }
    }

    /**
     * Also reports true while a switch in either direction is still animating.
     */
    public boolean isInOverviewMode() {
        return mState == State.OVERVIEW || mIsSwitchingState;
    }

    /**
     * Marks the switch as started, which pauses the per-page alpha updates, and redraws with
     * hardware layers on the visible pages.
     */
    private void onTransitionPrepare() {
        mIsSwitchingState = true;
        invalidate();

        enableHwLayersOnVisiblePages();
    }

    /**
     * Clears the switching flag and then reapplies the accessibility flags for the new state.
     */
    private void onTransitionEnd() {
        mIsSwitchingState = false;

        updateAccessibilityFlags();
    }

    /**
     * mState is set to the target at once, before any animation runs. When the target is OVERVIEW
     * (wentToNormalMode, as named), the view scales to 0.8 and moves down by
     * getOverviewModeTranslationY(), page backgrounds become opaque, the search container and page
     * indicator fade to 0 and the overview_effect view fades in. Toward NORMAL each of these goes
     * back.
     */
    protected Animator getChangeStateAnimation(State toState, boolean animated) {
        if (mState == toState) {
            return null;
        }

        final boolean wasInOverviewMode = mState == State.OVERVIEW;
        setState(toState);
        final boolean wentToOverviewMode = toState == State.NORMAL;
        final boolean wentToNormalMode = toState == State.OVERVIEW;

        final float finalBackgroundAlpha = wentToNormalMode ? 1f : 0f;
        final float finalSearchAlpha = wentToNormalMode ? 0f : 1f;
        final float finalPageIndicatorAlpha = wentToNormalMode ? 0f : 1f;
        final float finalOverviewModeHelperAlpha = wentToNormalMode ? 1f : 0f;
        final float finalPageIndicatorTranslateY = wentToNormalMode ?
                getOverviewModeTranslationY() : 0f;
        // True only when going from OVERVIEW to NORMAL; then the overview_effect fade uses its own
        // decelerating curve.
        boolean playDecelerateInterpolator = wasInOverviewMode && wentToOverviewMode;

        final float finalScaleFactor = wentToNormalMode ? 0.8f : 1f;
        for (int j = 0; j < getChildCount(); j++) {
            CellLayout cl = (CellLayout) getChildAt(j);
            // When going to OVERVIEW, each page loses the transform the transition effect left on
            // it, so the pages appear square and full size inside the scaled view.
            if (wentToNormalMode) {
                cl.setVisibility(VISIBLE);
                cl.setTranslationX(0f);
                cl.setTranslationY(0f);

                cl.setPivotX(cl.getMeasuredWidth() * 0.5f);
                cl.setPivotY(cl.getMeasuredHeight() * 0.5f);
                cl.setRotation(0f);
                cl.setRotationY(0f);
                cl.setRotationX(0f);
                cl.setScaleX(1f);
                cl.setScaleY(1f);
            }
            cl.setBackgroundAlpha(finalBackgroundAlpha);
            cl.setChildAlpha(1f);
        }

        final View searchContainer = mLauncher.findViewById(R.id.search_container_all_apps);
        final View overviewEffect = mLauncher.findViewById(R.id.overview_effect);

        // Made visible on both paths before its alpha is set; AlphaUpdateListener updates its
        // visibility again from the final alpha.
        overviewEffect.setVisibility(VISIBLE);
        if (animated) {
            PendingAnimation pendingAnimation = new PendingAnimation(250);

            pendingAnimation.add(ObjectAnimator.ofFloat(this, SCALE_X, finalScaleFactor),
                    mZoomInInterpolator, SpringProperty.DEFAULT);
            pendingAnimation.add(ObjectAnimator.ofFloat(this, SCALE_Y, finalScaleFactor),
                    mZoomInInterpolator, SpringProperty.DEFAULT);
            pendingAnimation.add(ObjectAnimator.ofFloat(this, TRANSLATION_Y,
                    finalPageIndicatorTranslateY), mZoomInInterpolator, SpringProperty.DEFAULT);
            // Its only job is to call invalidate on each frame, so the view redraws throughout the
            // animation.
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.addUpdateListener((valueAnimator) -> invalidate());
            pendingAnimation.add(animator);

            if (searchContainer != null) {
                ObjectAnimator oa = ObjectAnimator.ofFloat(searchContainer, ALPHA,
                        finalSearchAlpha);
                oa.addListener(new AlphaUpdateListener(searchContainer));
                pendingAnimation.add(oa);
            }

            if (getPageIndicator() != null) {
                ObjectAnimator oa = ObjectAnimator.ofFloat(getPageIndicator(), ALPHA,
                        finalPageIndicatorAlpha);
                oa.addListener(new AlphaUpdateListener(getPageIndicator()));
                pendingAnimation.add(oa);
            }

            ObjectAnimator oa = ObjectAnimator.ofFloat(overviewEffect, ALPHA,
                    finalOverviewModeHelperAlpha);
            oa.addListener(new AlphaUpdateListener(overviewEffect));
            if (playDecelerateInterpolator) {
                oa.setInterpolator(new DecelerateInterpolator(2f));
            }
            pendingAnimation.add(oa);

            // The built animator is started by enableOverviewMode, which also handles the flags at
            // start and end.
            return pendingAnimation.buildAnim();
        } else {
            overviewEffect.setAlpha(finalOverviewModeHelperAlpha);
            AlphaUpdateListener.updateVisibility(overviewEffect);

            if (getPageIndicator() != null) {
                getPageIndicator().setAlpha(finalPageIndicatorAlpha);
                AlphaUpdateListener.updateVisibility(getPageIndicator());
            }

            if (searchContainer != null) {
                searchContainer.setAlpha(finalSearchAlpha);
                AlphaUpdateListener.updateVisibility(searchContainer);
            }
            setScaleX(finalScaleFactor);
            setScaleY(finalScaleFactor);
            setTranslationY(finalPageIndicatorTranslateY);


            // When leaving OVERVIEW without animation, overview_effect is hidden outright.
            if (wasInOverviewMode) {
                mLauncher.findViewById(R.id.overview_effect).setVisibility(GONE);
            }
            return null;
        }
    }

    /**
     * Jumps to page 0 with no scroll animation and stops the indicator's animations; it does
     * nothing when page 0 is already the target.
     */
    public void resetToFirst() {
        if (getNextPage() != 0) {
            getPageIndicator().setActiveMarker(0);
            getPageIndicator().stopAllAnimations();
            setCurrentPage(0);
        }
    }

    /**
     * The variable layoutDirection holds an accessibility importance value: OVERVIEW hides the
     * page contents, and other states expose them. Nothing changes while an accessible drag is in
     * progress.
     */
    public void updateAccessibilityFlags() {
        int layoutDirection = mState == State.OVERVIEW ? IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS : IMPORTANT_FOR_ACCESSIBILITY_AUTO;
        if (!mLauncher.getAccessibilityDelegate().isInAccessibleDrag()) {
            int count = getPageCount();
            for (int i = 0; i < count; i++) {
                CellLayout page = (CellLayout) getPageAt(i);
                updateAccessibilityFlags(layoutDirection, page);
            }
            setImportantForAccessibility(layoutDirection);
        }
    }

    @Override
    public AccessibilityNodeInfo createAccessibilityNodeInfo() {
        // When descendants are hidden, a blank node is returned, so none of this view's contents
        // appear to accessibility services.
        if (getImportantForAccessibility() == IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS) {
            return AccessibilityNodeInfo.obtain();
        } else {
            return super.createAccessibilityNodeInfo();
        }
    }

    /**
     * The page itself is never important for accessibility; only its icon container takes the
     * given value, and any description or delegate left on the page is cleared.
     */
    private void updateAccessibilityFlags(int layoutDirection, CellLayout page) {
        page.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        page.getShortcutsAndWidgets().setImportantForAccessibility(layoutDirection);
        page.setContentDescription(null);
        page.setAccessibilityDelegate(null);
    }

    /**
     * True whenever the launcher is in any state other than NORMAL.
     */
    private boolean workspaceInModalState() {
        return !mLauncher.isInState(LauncherState.NORMAL);
    }

    /**
     * Empty here; subclasses can override it.
     */
    protected void onDataReady() {}

    /**
     * Runs the input through the inverse Z curve with a focal value of 0.35, then through a
     * decelerate curve with a factor of 3; getChangeStateAnimation uses it for the scale and
     * translation in overview switches.
     */
    public static class ZoomInInterpolator implements TimeInterpolator {
        private final InverseZInterpolator inverseZInterpolator = new InverseZInterpolator(0.35f);
        private final DecelerateInterpolator decelerate = new DecelerateInterpolator(3.0f);

        @Override
        public float getInterpolation(float input) {
            return decelerate.getInterpolation(inverseZInterpolator.getInterpolation(input));
        }
    }

    public static class InverseZInterpolator implements TimeInterpolator {
        private final TransitionEffect.ZInterpolator zInterpolator;

        public InverseZInterpolator(float foc) {
            zInterpolator = new TransitionEffect.ZInterpolator(foc);
        }

        @Override
        public float getInterpolation(float input) {
            // Reflects the Z curve through the point (0.5, 0.5): input x gives 1 - z(1 - x).
            return 1 - zInterpolator.getInterpolation(1 - input);
        }
    }
}
