/*
 * Hosts the app drawer. It builds one alphabetical app list from an AllAppsStore and binds it to a
 * recycler view with a fast scroller and a floating header. It shows either that vertical list or
 * a paged grid, depending on the horizontal flag. The constructor inflates the content, then
 * setupHeader and updateDrawer decide whether the list or the pager is visible, and setDrawerMode
 * re-runs that choice later. Window insets and device profile changes are written into the
 * AdapterHolder's padding rect, which applyPadding copies onto the recycler view. Store updates
 * trigger a background fetch of recent apps that feeds predictions to the pager, the header and
 * the search view.
 */
package com.welrovan.smart.androidx.apps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.AppFilter;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.DragSource;
import com.android.launcher3.DropTarget;
import com.android.launcher3.Insettable;
import com.android.launcher3.InsettableFrameLayout;
import com.android.launcher3.Launcher;
import com.android.launcher3.R;
import com.android.launcher3.allapps.AllAppsGridAdapter;
import com.android.launcher3.allapps.AllAppsRecyclerView;
import com.android.launcher3.allapps.AllAppsStore;
import com.android.launcher3.allapps.AllAppsTransitionController;
import com.android.launcher3.allapps.AlphabeticalAppsList;
import com.android.launcher3.allapps.BaseAllAppsAdapter;
import com.android.launcher3.keyboard.FocusedItemDecorator;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.util.Themes;
import com.android.launcher3.views.ActivityContext;
import com.android.launcher3.views.BaseDragLayer;
import com.android.launcher3.views.RecyclerViewFastScroller;
import com.android.launcher3.views.SpringRelativeLayout;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.theme.api.AppExecutors;
import com.welrovan.smart.androidx.CMMAppFilter;
import com.welrovan.smart.androidx.NexusLauncherActivity;
import com.welrovan.smart.androidx.utils.LeanSettings;
import com.welrovan.smart.androidx.view.ScrimView;
import com.util.function.Predicate;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public class ActivityAllAppsContainerView<T extends Context & ActivityContext>
        extends SpringRelativeLayout implements DragSource, Insettable,
        DeviceProfile.OnDeviceProfileChangeListener {

    /**
     * Scales raw pull distances in onPull before they reach the spring edge effect, so a 100px
     * pull becomes 2.
     */
    public static final float PULL_MULTIPLIER = .02f;
    /**
     * Multiplies the velocity derived in addSpringFromFlingUpdateListener before it is absorbed as
     * a swipe-up.
     */
    public static final float FLING_VELOCITY_MULTIPLIER = 1200f;

    protected final T mActivityContext;

    protected AdapterHolder mMainAdapterHolder;
    /**
     * The scrollbar that owns the current touch sequence. It is chosen on ACTION_DOWN and set to
     * null when the touch misses the scrollbar or the drawer is horizontal.
     */
    protected RecyclerViewFastScroller mTouchHandler;
    protected RecyclerViewFastScroller mFastScroller;
    protected View mSearchContainer;
    protected FloatingHeaderView mHeader;
    protected final float mHeaderThreshold;
    protected final int mScrimColor;
    /**
     * Filled by the scrollbar hit test on ACTION_DOWN and reused for every later event forwarded
     * to the same scrollbar.
     */
    protected final Point mFastScrollerOffset = new Point();

    private final AllAppsStore mAllAppsStore;
    private final Rect mInsets = new Rect();

    /**
     * Assigned only when the context is a Launcher, since only that layout contains the pager;
     * otherwise it stays null.
     */
    private AppsPagedView mAppsPagedView;
    private RelativeLayout mAppsPagedFrame;

    private final Paint mNavBarScrimPaint;
    /**
     * Height of the strip painted at the bottom in dispatchDraw. It stays 0 unless
     * computeNavBarScrimHeight is overridden to return more.
     */
    private int mNavBarScrimHeight = 0;
    /**
     * Set by updateDrawer from settings. The nav bar strip is drawn only when this is true and the
     * scrim height is positive.
     */
    private boolean shouldDrawNav = false;
    private ScrimView mScrimView;
    /**
     * True when the paged grid is shown instead of the vertical list. While it is true,
     * fast-scroller touch handling is switched off.
     */
    private boolean horizontal;

    public ActivityAllAppsContainerView(Context context) {
        this(context, null);
    }

    public ActivityAllAppsContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActivityAllAppsContainerView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mActivityContext = ActivityContext.lookupContext(context);
        mAllAppsStore = new AllAppsStore(context);
        mScrimColor = Themes.getAttrColor(context, R.attr.allAppsScrimColor);
        mHeaderThreshold = getResources().getDimensionPixelSize(
                R.dimen.dynamic_grid_cell_border_spacing);
        mNavBarScrimPaint = new Paint();
        mNavBarScrimPaint.setColor(Themes.getNavBarScrimColor(mActivityContext));

        // The mode is read before initContent runs, so the updateDrawer call at the end of
        // setupHeader already applies it.
        horizontal = LeanSettings.isDrawerHorizontal(mActivityContext);

        // Any change to the store's apps refreshes the predicted apps through onAppsUpdated.
        mAllAppsStore.addUpdateListener(this::onAppsUpdated);
        // Focus given to the container is handed on to the list, so keyboard navigation starts
        // inside the list.
        setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && getActiveRecyclerView() != null) {
                getActiveRecyclerView().requestFocus();
            }
        });
        initContent();
    }

    /**
     * Inflates the content views and binds the apps list.
     */
    protected void initContent() {
        // Runs from the superclass constructor. An overriding createAdapter or inflateSearchBox in
        // a subclass therefore runs before that subclass's own field initializers.
        mMainAdapterHolder = new AdapterHolder(new AlphabeticalAppsList<T>(mActivityContext, mAllAppsStore));

        // Launcher contexts inflate the layout that contains the pager. Other contexts inflate the
        // secondary layout, and the pager fields stay null.
        if (mActivityContext instanceof Launcher) {
            getLayoutInflater().inflate(R.layout.all_apps_content, this);
        } else {
            getLayoutInflater().inflate(R.layout.all_apps_content_secondary, this);
        }

        mHeader = findViewById(R.id.all_apps_header);
        mFastScroller = findViewById(R.id.fast_scroller);
        mFastScroller.setPopupView(findViewById(R.id.fast_scroller_popup));

        if (mActivityContext instanceof Launcher) {
            mAppsPagedFrame = findViewById(R.id.apps_pager_layout);
            mAppsPagedView = findViewById(R.id.apps_paged_view);
            mAppsPagedView.initParentViews(mAppsPagedFrame);
            mAppsPagedView.setAppStore(mAllAppsStore);
        }

        AppFilter filter = new CMMAppFilter(mActivityContext);
        // Items without a component key are hidden. All other items are shown only when
        // CMMAppFilter accepts their component name and user.
        Predicate<ItemInfo> matcher = (info) -> {
            if (info == null || info.getComponentKey() == null) return false;
            return filter.shouldShowApp(info.getComponentKey().componentName,
                    info.getComponentKey().user);
        };

        // The search box is inflated detached and then added as a child, so the layout rules set
        // later can align the header and the list to it.
        mSearchContainer = inflateSearchBox();
        addView(mSearchContainer);
        View scroller = findViewById(R.id.apps_list_view);
        // The list must be bound before setupHeader, which hands the recycler view to the header
        // and sizes its top padding.
        mMainAdapterHolder.setup(scroller, matcher);
        layoutBelowSearchContainer(scroller);
        setupHeader();
        mAllAppsStore.registerIconContainer(mMainAdapterHolder.mRecyclerView);
    }

    /**
     * Applies the new mode's visibility at once, then resets scroll position, pager page and
     * header without animating.
     */
    public void setDrawerMode(boolean in_horizontal) {
        this.horizontal = in_horizontal;
        updateDrawer();
        reset(false);
    }

    private void updateDrawer() {
        // Does nothing until both the pager frame and the list exist, so non-Launcher contexts
        // always keep the vertical list.
        if (mAppsPagedFrame != null && getActiveRecyclerView() != null) {
            shouldDrawNav = !AppSettings.get().isTransparentNavigationOnAddDrawer();
            // Horizontal mode shows the pager. The list, fast scroller and header become INVISIBLE
            // rather than GONE, so they keep their layout space.
            if (horizontal) {
                mAppsPagedFrame.setVisibility(View.VISIBLE);
                if (mMainAdapterHolder.mRecyclerView != null) {
                    mMainAdapterHolder.mRecyclerView.setVisibility(View.INVISIBLE);
                }
                if (mFastScroller != null) {
                    mFastScroller.setVisibility(View.INVISIBLE);
                }
                if (mHeader != null) {
                    mHeader.setVisibility(View.INVISIBLE);
                }
            } else {
                mAppsPagedFrame.setVisibility(View.INVISIBLE);
                mHeader.setVisibility(View.VISIBLE);
                if (mMainAdapterHolder.mRecyclerView != null) {
                    mMainAdapterHolder.mRecyclerView.setVisibility(View.VISIBLE);
                }
                if (mFastScroller != null) {
                    // The fast scroller stays hidden when the list has no sections, for example
                    // when no apps pass the filter.
                    mFastScroller.setVisibility(mMainAdapterHolder.mAppsList.getFastScrollerSections().isEmpty() ?
                            View.INVISIBLE : View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mActivityContext.addOnDeviceProfileChangeListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mActivityContext.removeOnDeviceProfileChangeListener(this);
    }

    /**
     * Returns whether the container should receive touch events to scroll the container
     * (as opposed to the rv).
     */
    public boolean shouldContainerScroll(MotionEvent ev) {
        // IF the MotionEvent is inside the search box, and the container keeps on receiving
        // touch input, container should move down.

        final BaseDragLayer dl = mActivityContext.getDragLayer();
        // A touch over the search box always moves the container, even when the list could scroll.
        if (dl.isEventOverView(mSearchContainer, ev)) {
            return true;
        }

        // In overview mode the pager keeps the gesture, so the container does not move.
        if (mAppsPagedView != null && mAppsPagedView.isInOverviewMode()) {
            return false;
        }

        AllAppsRecyclerView rv = getActiveRecyclerView();
        // Without a list there is nothing to scroll, so the container takes the gesture.
        if (rv == null) {
            return true;
        }

        // IF the MotionEvent is inside the thumb of the scrollbar, and the rv is scrollable,
        // container should not move.
        if (rv.getScrollbar() != null) {
            // A non-negative thumb offset means a thumb is being shown. A touch on that thumb
            // belongs to the scrollbar.
            if (rv.getScrollbar().getThumbOffsetY() >= 0
                    && dl.isEventOverView(rv.getScrollbar(), ev)) {
                return false;
            }
        }

        // IF the MotionEvent is outside this view, the container should move.
        if (!dl.isEventOverView(this, ev)) {
            return true;
        }

        // IF the container's touchable region is consuming the event, IF the rv can scroll,
        // scroll the rv. IF the rv cannot scroll, container should move.
        return rv.shouldContainerScroll(ev, dl);
    }

    /**
     * Resets the state of AllAppsContainerView.
     * @param animate Whether or not we should animate the header during the reset.
     */
    public void reset(boolean animate) {
        // The list is always scrolled to the top. The pager returns to its first page unless the
        // setting to remember its position is on.
        mMainAdapterHolder.mRecyclerView.scrollToTop();
        if (mAppsPagedView != null && !AppSettings.get().getPagerRememberPosition()) {
            mAppsPagedView.resetToFirst();
        }
        if (mTouchHandler != null) {
            mTouchHandler.endFastScrolling();
        }
        // The header is reset only while it is visible, so in horizontal mode it is left
        // untouched.
        if (mHeader != null && mHeader.getVisibility() == View.VISIBLE) {
            mHeader.reset(animate);
        }
    }

    public String getDescription() {
        return getContext().getString(R.string.all_apps_button_label);
    }

    /**
     * Updates the header layout.
     */
    public void updateHeader() {
        // The header is made visible so it can be set up and measured, then hidden again at the
        // end when horizontal. Unlike setupHeader, this method does not run updateDrawer.
        mHeader.setVisibility(View.VISIBLE);
        mHeader.setup(mMainAdapterHolder.mRecyclerView);
        // The list's top padding equals the header's maximum translation, so the first row starts
        // below the fully shown header.
        mMainAdapterHolder.mPadding.top = mHeader.getMaxTranslation();
        mMainAdapterHolder.applyPadding();

        if (mMainAdapterHolder.mRecyclerView != null) {
            mMainAdapterHolder.mRecyclerView.scrollToTop();
        }
        // Earlier vertical rules are removed first, so the header is not left with conflicting
        // rules after it is aligned to the search box.
        removeCustomRules(mHeader);
        layoutBelowSearchContainer(mHeader);

        if (horizontal) {
            mHeader.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets up the header padding and layout rules.
     */
    void setupHeader() {
        mHeader.setVisibility(View.VISIBLE);
        mHeader.setup(mMainAdapterHolder.mRecyclerView);
        int maxTranslation = mHeader.getMaxTranslation();
        mMainAdapterHolder.mPadding.top = maxTranslation;
        mMainAdapterHolder.applyPadding();

        if (mMainAdapterHolder.mRecyclerView != null) {
            mMainAdapterHolder.mRecyclerView.scrollToTop();
        }
        removeCustomRules(mHeader);
        layoutBelowSearchContainer(mHeader);

        // The visibility pass runs last, so in horizontal mode it hides the header that was made
        // visible at the start.
        updateDrawer();
    }

    /**
     * Arrange the all apps layout to place the header below the search bar.
     */
    private void layoutBelowSearchContainer(View content) {
        // Views whose layout params are not RelativeLayout params are left unchanged.
        if (!(content.getLayoutParams() instanceof RelativeLayout.LayoutParams)) return;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) content.getLayoutParams();
        // The view's top edge is aligned with the search container, then pushed down by the header
        // top margin dimension.
        params.addRule(ALIGN_TOP, R.id.search_container_all_apps);
        params.topMargin = getContext().getResources().getDimensionPixelSize(
                R.dimen.all_apps_header_top_margin);
    }

    private void removeCustomRules(View content) {
        if (!(content.getLayoutParams() instanceof RelativeLayout.LayoutParams)) return;

        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) content.getLayoutParams();
        params.removeRule(ABOVE);
        params.removeRule(ALIGN_TOP);
        params.removeRule(ALIGN_PARENT_TOP);
    }

    /**
     * Called from the AdapterHolder constructor during initContent. Subclasses can return a
     * different adapter for the same apps list.
     */
    protected BaseAllAppsAdapter<T> createAdapter(AlphabeticalAppsList<T> appsList) {
        return new AllAppsGridAdapter<>(mActivityContext, getLayoutInflater(), appsList);
    }

    /**
     * Inflated with the container as its parent for layout params but not attached; initContent
     * adds it afterwards.
     */
    protected View inflateSearchBox() {
        return getLayoutInflater().inflate(
                R.layout.search_container_all_apps_fake, this, false);
    }

    @Override
    public void onDropCompleted(View target, DropTarget.DragObject d, boolean success) {}

    public void setOnIconLongClickListener(View.OnLongClickListener listener) {
        mMainAdapterHolder.mAdapter.setOnIconLongClickListener(listener);
    }

    public AllAppsStore getAppsStore() {
        return mAllAppsStore;
    }

    @Override
    public void onDeviceProfileChanged(DeviceProfile dp) {
        // The new column count goes to the adapter. Swapping the adapter for itself, with views
        // removed and recycled, and clearing the pool makes every row rebind at the new width
        // instead of reusing stale holders.
        mMainAdapterHolder.mAdapter.setAppsPerRow(dp.numShownAllAppsColumns);
        if (mMainAdapterHolder.mRecyclerView != null) {
            mMainAdapterHolder.mRecyclerView.swapAdapter(mMainAdapterHolder.mRecyclerView.getAdapter(), true);
            mMainAdapterHolder.mRecyclerView.getRecycledViewPool().clear();
        }
        // The nav bar scrim color is read again on each profile change, and the view is redrawn
        // only when the color actually differs.
        int color = Themes.getNavBarScrimColor(mActivityContext);
        if (mNavBarScrimPaint.getColor() != color) {
            mNavBarScrimPaint.setColor(color);
            invalidate();
        }
    }

    public void setAllAppsTransitionController(AllAppsTransitionController transitionController) {

    }

    private void onAppsUpdated() {
        try {
            // Errors while refreshing predictions are printed and swallowed, so a store update
            // never propagates an exception.
            updateSuggestions();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isInAllApps() {
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // In horizontal mode the gesture is never intercepted, and any scrollbar that owned an
        // earlier gesture is dropped.
        if (!isInAllApps() || horizontal) {
            mTouchHandler = null;
            return false;
        }

        // The owning scrollbar is chosen only on ACTION_DOWN. Later events of the same gesture go
        // to whichever scrollbar was hit then.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Find the fast scroller touch handler that will process this touch sequence
            AllAppsRecyclerView rv = getActiveRecyclerView();
            if (rv != null && rv.getScrollbar() != null &&
                    rv.getScrollbar().isHitInParent(ev.getX(), ev.getY(), mFastScrollerOffset)) {
                mTouchHandler = rv.getScrollbar();
            } else {
                mTouchHandler = null;
            }
        }

        if (mTouchHandler != null) {
            // The gesture is taken from the children only when the scrollbar reports that it
            // handled the event.
            return mTouchHandler.handleTouchEvent(ev, mFastScrollerOffset);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isInAllApps() || horizontal) return false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Find the fast scroller touch handler that will process this touch sequence
            AllAppsRecyclerView rv = getActiveRecyclerView();
            if (rv != null && rv.getScrollbar() != null &&
                    rv.getScrollbar().isHitInParent(ev.getX(), ev.getY(), mFastScrollerOffset)) {
                mTouchHandler = rv.getScrollbar();
            } else {
                mTouchHandler = null;
            }
        }
        // Unlike interception, once a scrollbar owns the gesture every event is consumed, whatever
        // handleTouchEvent returns.
        if (mTouchHandler != null) {
            mTouchHandler.handleTouchEvent(ev, mFastScrollerOffset);
            return true;
        }
        return false;
    }

    public AllAppsRecyclerView getActiveRecyclerView() {
        return mMainAdapterHolder.mRecyclerView;
    }

    public AppsPagedView getPagedView() {
        return mAppsPagedView;
    }

    public LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(getContext());
    }

    @Override
    public void setInsets(Rect insets) {
        mInsets.set(insets);
        DeviceProfile grid = mActivityContext.getDeviceProfile();

        applyAdapterSideAndBottomPaddings(grid);

        // Expects MarginLayoutParams. The left and right insets become margins of this view, not
        // padding.
        MarginLayoutParams mlp = (MarginLayoutParams) getLayoutParams();
        mlp.leftMargin = insets.left;
        mlp.rightMargin = insets.right;
        setLayoutParams(mlp);

        // In a vertical bar layout, the workspace's side padding is used with no top padding.
        // Otherwise allAppsTopPadding is used on top with equal side margins.
        if (grid.isVerticalBarLayout()) {
            setPadding(grid.workspacePadding.left, 0, grid.workspacePadding.right, 0);
        } else {
            final int padding = grid.allAppsTopPadding;
            setPadding(grid.allAppsLeftRightMargin, padding,
                    grid.allAppsLeftRightMargin, 0);
        }
        // Passes the same insets on to children that accept them.
        InsettableFrameLayout.dispatchInsets(this, insets);
    }

    public int getNavBarScrimHeight() {
        return mNavBarScrimHeight;
    }

    @Override
    public WindowInsets dispatchApplyWindowInsets(WindowInsets insets) {
        // The scrim height is computed before the paddings are reapplied, so the list's bottom
        // padding can account for it.
        mNavBarScrimHeight = computeNavBarScrimHeight(insets);
        DeviceProfile grid = mActivityContext.getDeviceProfile();
        applyAdapterSideAndBottomPaddings(grid);
        return super.dispatchApplyWindowInsets(insets);
    }

    protected int computeNavBarScrimHeight(WindowInsets insets) {
        return 0;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mNavBarScrimHeight > 0 && shouldDrawNav) {
            canvas.drawRect(0, getHeight() - mNavBarScrimHeight, getWidth(), getHeight(),
                    mNavBarScrimPaint);
        }
    }

    private void applyAdapterSideAndBottomPaddings(DeviceProfile grid) {
        // The bottom padding is the larger of the bottom inset and the scrim height; an inset of
        // 48 with a scrim of 0 gives 48. The pager frame gets the same bottom padding.
        int bottomPadding = Math.max(mInsets.bottom, mNavBarScrimHeight);
        mMainAdapterHolder.mPadding.bottom = bottomPadding;
        mMainAdapterHolder.mPadding.left  = grid.allAppsLeftRightPadding;
        mMainAdapterHolder.mPadding.right = grid.allAppsLeftRightPadding;
        mMainAdapterHolder.applyPadding();
        if (mAppsPagedFrame != null) {
            mAppsPagedFrame.setPadding(0, grid.allAppsTopPadding, 0, bottomPadding);
        }
    }

    public void addSpringFromFlingUpdateListener(final ValueAnimator animator,
                                                 final float velocity, final float progress) {
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // With velocity -2, progress 0.5, height 2000 and duration 300: 0.5 * 2000 / 510 ≈
                // 1.96, so velocityY ≈ -0.04. Scaled by 1200 that is about -47, whose absolute
                // value 47 is raised to the floor of 1000. Positive sums are clamped to 0 first
                // and also end at 1000.
                float velocityY = velocity + (1f - progress) * getHeight()
                        / (animation.getDuration() * 1.7f);
                velocityY = Math.min(0f, velocityY);
                absorbSwipeUpVelocity(Math.max(1000, Math.abs(Math.round(
                        velocityY * FLING_VELOCITY_MULTIPLIER))));
            }
        });
    }

    public void onPull(float deltaDistanceX, float deltaDistanceY) {
        absorbPullDeltaDistance(deltaDistanceX * PULL_MULTIPLIER, deltaDistanceY * PULL_MULTIPLIER);
    }

    @Override
    public void getDrawingRect(Rect outRect) {
        super.getDrawingRect(outRect);
        // The drawing rect is shifted by the current vertical translation, so it matches where the
        // content is actually drawn.
        int up = (int) getTranslationY();
        outRect.offset(0, up);
    }

    @Override
    public void setTranslationY(float translationY) {
        super.setTranslationY(translationY);
        // Every change of translation invalidates the scrim view, if one has been set.
        invalidateHeader();
    }

    public void setScrimView(ScrimView scrimView) {
        mScrimView = scrimView;
    }

    public void invalidateHeader() {
        if (mScrimView != null) {
            mScrimView.invalidate();
        }
    }

    public int getHeaderBottom() {
        // Bottom of the visible header in this view's parent coordinates: translation plus the
        // header's top plus its clip top.
        return (int) getTranslationY() + mHeader.getClipTop() + mHeader.getTop();
    }

    public void updateSuggestions() {
        // Only NexusLauncherActivity contexts get predictions. Recent apps are read on the IO
        // thread, and the pager, header and search view are updated back on the main thread.
        if (mActivityContext instanceof NexusLauncherActivity) {
            final NexusLauncherActivity activity = (NexusLauncherActivity) mActivityContext;
            mAppsPagedView.onVisible();
            AppExecutors.INSTANCE.executeOnIoThread(() -> {
                List recentsList = activity.getRecentAppsList();
                AppExecutors.INSTANCE.executeOnMainThread(() -> {
                    Pair pair = mAppsPagedView.setPredictedApps(recentsList);

                    // The pair's second value decides whether the predicted list in its first
                    // value is passed on to the header and the search view.
                    if ((Boolean) pair.second) {
                        mHeader.setPredictionApps((List) pair.first);

                        if (activity.getSearchView() != null) {
                            activity.getSearchView().updateAppSuggestion((List) pair.first);
                        }
                    }
                });
            });
        }
    }

    public ScrimView getScrimView() {
        return mScrimView;
    }

    public boolean isInOverviewMode() {
        // Without a pager, the drawer is never in overview mode.
        if (mAppsPagedView == null) return false;
        return mAppsPagedView.isInOverviewMode();
    }

    public void enterOverviewMode() {
        if (mActivityContext instanceof NexusLauncherActivity) {
            NexusLauncherActivity activity = (NexusLauncherActivity) mActivityContext;
            mAppsPagedView.enterOverviewMode();
        }
    }

    public void exitOverviewMode(boolean animated) {
        if (mAppsPagedView != null) mAppsPagedView.exitOverviewMode(animated);
    }

    /**
     * Owns the apps list, its adapter, the layout manager and the padding rect. The recycler view
     * is assigned only in setup, so padding applied before setup is stored but not yet shown.
     */
    public class AdapterHolder {

        public final BaseAllAppsAdapter<T> mAdapter;
        final AlphabeticalAppsList<T> mAppsList;
        final Rect mPadding = new Rect();
        AllAppsRecyclerView mRecyclerView;
        final RecyclerView.LayoutManager mLayoutManager;

        AdapterHolder(AlphabeticalAppsList<T> list) {
            mAppsList = list;
            mAdapter = createAdapter(list);
            list.setAdapter(mAdapter);
            // The layout manager comes from the adapter and is installed on the recycler view in
            // setup.
            mLayoutManager = mAdapter.getLayoutManager();
        }

        void setup(View rv, Predicate<ItemInfo> matcher) {
            // The visibility filter is applied to the list before it is handed to the recycler
            // view.
            mAppsList.updateItemFilter(matcher);
            mRecyclerView = (AllAppsRecyclerView) rv;
            mRecyclerView.bindFastScrollbar(mFastScroller);
            mRecyclerView.setEdgeEffectFactory(createEdgeEffectFactory());
            mRecyclerView.setApps(mAppsList);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setHasFixedSize(true);
            // No animations will occur when changes occur to the items in this RecyclerView.
            mRecyclerView.setItemAnimator(null);
            // The decorator and the adapter's icon focus listener are linked, so focus changes on
            // icons reach the decorator attached to this list.
            FocusedItemDecorator focusedItemDecorator = new FocusedItemDecorator(mRecyclerView);
            mRecyclerView.addItemDecoration(focusedItemDecorator);
            mAdapter.setIconFocusListener(focusedItemDecorator.getFocusListener());
            applyPadding();
        }

        void applyPadding() {
            if (mRecyclerView != null) {
                // The top padding comes from the header. The sides and bottom come from the device
                // profile and the insets in applyAdapterSideAndBottomPaddings.
                mRecyclerView.setPadding(mPadding.left, mPadding.top,
                        mPadding.right, mPadding.bottom + 0);
            }
        }

    }
}
