/*
 * Hosts the search panel: a results list, a query bar and the adapter they share, all wired
 * together once the layout is inflated. After inflation it gives the list and adapter to the query
 * bar and registers a local broadcast receiver. That receiver turns the loading indicator on,
 * refreshes contacts, and hands the fully loaded data to the adapter. Attaching to a window
 * connects every search provider through the factory singleton, and detaching disconnects them.
 * Show, hide, reset and destroy calls from the host are forwarded to the adapter and query bar.
 * Most methods read the list or query bar found in onFinishInflate, so they must not run before
 * it.
 */
package com.welrovan.smart.androidx.search;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Insettable;
import com.android.launcher3.R;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.views.ActivityContext;
import com.android.launcher3.views.SpringRelativeLayout;
import com.welrovan.smart.android.beta.utils.PermissionUtils;
import com.welrovan.smart.androidx.qsb.MainQsbLayout;
import com.welrovan.smart.androidx.search.utils.SearchFactory;

import java.util.List;

/**
 * The type parameter makes the host both a Context and an ActivityContext, so the device profile
 * and the context come from one object.
 */
public class ActivitySearchContainerView<T extends Context & ActivityContext> extends SpringRelativeLayout implements Insettable {
    /**
     * Scales raw pull displacement before it reaches the spring, so a 50 px pull is absorbed as
     * 1.0.
     */
    public static final float PULL_MULTIPLIER = .02f;
    /**
     * Scales the adjusted fling velocity before rounding, in addSpringFromFlingUpdateListener.
     */
    public static final float FLING_VELOCITY_MULTIPLIER = 1200f;

    private final T mActivityContext;
    private final SearchRecyclerAdapter<T> mAdapter;
    private RecyclerView mRecyclerView;
    private MainQsbLayout mSearchUiManager;
    /**
     * Kept in a field so destroy() can unregister the same receiver.
     */
    private BroadcastReceiver mReceiver;

    public ActivitySearchContainerView(Context context) {
        this(context, null);
    }

    public ActivitySearchContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActivitySearchContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The adapter is built here, before inflation, because onFinishInflate hands it to the
        // list and the query bar.
        mActivityContext = (T) ActivityContext.lookupContext(context);
        mAdapter = new SearchRecyclerAdapter<>(mActivityContext);
    }

    public View getVisibleContainerView() {
        return this;
    }

    @Override
    public void setInsets(Rect insets) {
        // Side padding comes from the device profile and bottom padding from the insets, so the
        // last rows can scroll clear of the bottom inset; top padding is kept. This reads
        // mRecyclerView, so it must run after onFinishInflate.
        DeviceProfile deviceProfile = mActivityContext.getDeviceProfile();
        mRecyclerView.setPadding(deviceProfile.allAppsLeftRightPadding, mRecyclerView.getPaddingTop(),
                deviceProfile.allAppsLeftRightPadding, insets.bottom);
        if (deviceProfile.isVerticalBarLayout()) {
            // In vertical bar layout the whole panel is moved in from the left, top and right
            // insets; the bottom margin is left as it is.
            MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
            lp.leftMargin = insets.left;
            lp.topMargin = insets.top;
            lp.rightMargin = insets.right;
            setLayoutParams(lp);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRecyclerView = findViewById(R.id.search_list_view);
        // The adapter and its grid manager are set before the query bar is initialized with the
        // same list and adapter.
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(mAdapter.getGridLayoutMgr());

        final MainQsbLayout mSearchContainer = (MainQsbLayout) findViewById(R.id.search_container_main);
        this.mSearchUiManager = mSearchContainer;
        mSearchContainer.initialize(mRecyclerView, mAdapter);
        mAdapter.onInit();

        // These three actions must match the strings checked in onReceive below.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welrovan.smart.android.beta.search.loader.START_LOAD");
        filter.addAction("com.welrovan.smart.android.beta.search.loader.LOAD_OVER");
        filter.addAction("com.welrovan.smart.android.beta.search.loader.FULL_LOAD_OVER");

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Intents with no action are ignored.
                if (action == null) {
                    return;
                }
                if (action.equalsIgnoreCase("com.welrovan.smart.android.beta.search.loader.START_LOAD")) {
                    mSearchContainer.updateLoading(true);
                } else if (action.equalsIgnoreCase("com.welrovan.smart.android.beta.search.loader.LOAD_OVER")) {
                    // Only a LOAD_OVER whose CLASS extra equals ContactsProvider, ignoring case,
                    // refreshes the contacts section; other providers' LOAD_OVER does nothing
                    // here.
                    if (intent.hasExtra("CLASS")) {
                        Bundle bundle = intent.getExtras();
                        String className = bundle.getString("CLASS");
                        if (className.equalsIgnoreCase("ContactsProvider")) {
                            mAdapter.resetContactsSection();
                        }
                    }
                } else if (action.equalsIgnoreCase("com.welrovan.smart.android.beta.search.loader.FULL_LOAD_OVER")) {
                    // The full load ends the loading indicator and copies all loaded data into the
                    // adapter through onLoadFinished.
                    System.gc();
                    onLoadFinished();
                }
            }
        };
        // LocalBroadcastManager.getInstance gives one instance per application, so destroy() can
        // unregister through the application context.
        LocalBroadcastManager.getInstance(mActivityContext).registerReceiver(mReceiver, filter);

        ViewGroup.LayoutParams lp = mSearchContainer.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)lp;
            // Pushes the query bar down by the offset computed below, which includes the status
            // bar height in portrait.
            marginLayoutParams.topMargin = getAllAppsQsbTopOffset(getContext());
            mSearchContainer.setLayoutParams(marginLayoutParams);
        }
    }

    /**
     * Hides the loading indicator before the adapter refreshes its sections from the loaded data.
     */
    private void onLoadFinished() {
        this.mSearchUiManager.updateLoading(false);
        mAdapter.onLoadFinished();
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform status bar dimension by name; if it is not found the result stays
        // 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * Worked example: a 16 px offset with a 24 px status bar gives 40 in portrait and 16 in
     * landscape.
     */
    public int getAllAppsQsbTopOffset(Context context) {
        int height = getStatusBarHeight();
        int allAppsQsbTopOffset = context.getResources().getDimensionPixelOffset(R.dimen.all_apps_qsb_top_offset);
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            allAppsQsbTopOffset += height;
        }
        return allAppsQsbTopOffset;
    }

    /**
     * Provider connections follow the window: connected on attach here, disconnected on detach
     * below.
     */
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SearchFactory.Companion.getInstance(getContext()).connectAll();
    }

    protected void onDetachedFromWindow() {
        SearchFactory.Companion.getInstance(getContext()).disconnectAll();
        super.onDetachedFromWindow();
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    public void drawOnScrimWithScale(Canvas canvas, float f) {
    }

    public RecyclerView getActiveRecyclerView() {
        return this.mRecyclerView;
    }

    /**
     * True only when the adapter reports zero items across all of its sections.
     */
    public boolean isEmpty() {
        return mAdapter.getItemCount() == 0;
    }

    /**
     * The adapter reloads providers that need it, the query bar is shown, and the list returns to
     * the top.
     */
    public void onVisible() {
        if (this.mAdapter != null) {
            this.mAdapter.onVisible();
        }
        mSearchUiManager.onShown();
        mRecyclerView.scrollToPosition(0);
    }

    /**
     * Clearing the input means the next time the panel is shown it starts with an empty query.
     */
    public void onHidden() {
        mAdapter.onHidden();
        mSearchUiManager.clearInput();
        hideKeyboard();
    }

    /**
     * Same as resetSearch, but the list is also scrolled back to the top.
     */
    public void reset() {
        mRecyclerView.scrollToPosition(0);
        mSearchUiManager.resetSearch();
    }

    public void resetSearch() {
        this.mSearchUiManager.resetSearch();
    }

    public void resetBuildUI() {
        this.mSearchUiManager.resetBuildUI();
    }

    /**
     * Receiver removal is skipped when no receiver was registered.
     */
    public void destroy() {
        if (getContext() != null) {
            if (mReceiver != null) {
                LocalBroadcastManager.getInstance(getContext().getApplicationContext()).unregisterReceiver(mReceiver);
            }
        }
        if (mAdapter != null) {
            mAdapter.onDestroy();
        }
    }

    public void reloadContacts() {
        if (this.mAdapter != null) {
            this.mAdapter.reloadContacts();
        }
    }

    /**
     * Guarded because this can be called before inflation has set the query bar.
     */
    public void onResume() {
        if (this.mSearchUiManager != null) {
            this.mSearchUiManager.clearInput();
        }
    }

    public void onPull(float displacement, float displacementX) {
        absorbPullDeltaDistance(displacement * PULL_MULTIPLIER,
                displacementX * PULL_MULTIPLIER);
    }

    /**
     * The adjusted velocity is capped at 0 and the absorbed magnitude is at least 1000. Example:
     * velocity -2, distanceToTop 0.5, height 1000 and duration 250 give -2 + 500/425 = -0.824.
     * Times 1200 that rounds to -989, whose magnitude 989 is raised to 1000.
     */
    public void addSpringFromFlingUpdateListener(ValueAnimator animator, final float velocity, final float distanceToTop) {
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Increase the fling's magnitude
                float minFlingVelocity = 0;
                float finalVelocity = Math.min(minFlingVelocity, velocity + (1 - distanceToTop) * getHeight()
                        / (animation.getDuration() * 1.7f));
                int velocity = Math.max(1000,
                        Math.abs(Math.round(finalVelocity * FLING_VELOCITY_MULTIPLIER)));
                absorbSwipeUpVelocity(velocity);
            }
        });
    }

    /**
     * Contacts are reloaded only once READ_CONTACTS is actually granted.
     */
    public void onRequestPermissionsResultHandle() {
        if (PermissionUtils.hasPermission(mActivityContext, Manifest.permission.READ_CONTACTS)) {
            reloadContacts();
        }
    }

    public void hideKeyboard() {
        this.mSearchUiManager.hideKeyboard();
    }

    /**
     * Forwards the predicted apps to the apps section through the adapter.
     */
    public void updateAppSuggestion(List<AppInfo> predictSet) {
        this.mAdapter.autoUpdatePredictionApps(predictSet);
    }
}
