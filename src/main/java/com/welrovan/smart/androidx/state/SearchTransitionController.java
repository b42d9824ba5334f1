/*
 * Moves the search container view in step with launcher state changes. A progress value is
 * animated between states and passed to the launcher's onAllAppsTransition as 1 − progress. Two
 * alpha slots, one for progress and one for pull-back, show or hide the view. A separate animated
 * scale shrinks the view during predictive back and grows it back afterwards. setupViews must run
 * before any state callback, because mSearchView and its alpha slots are only created there.
 * Animated transitions happen only when leaving SEARCH or entering it from ALL_APPS or NORMAL.
 */
package com.welrovan.smart.androidx.state;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.HapticFeedbackConstants;
import android.view.animation.Interpolator;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAnimUtils;
import com.android.launcher3.LauncherState;
import com.android.launcher3.anim.AnimatedFloat;
import com.android.launcher3.anim.AnimatorListeners;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.anim.PropertySetter;
import com.android.launcher3.config.FeatureFlags;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.states.StateAnimationConfig;
import com.android.launcher3.util.MultiPropertyFactory;
import com.android.launcher3.util.MultiValueAlpha;
import com.welrovan.smart.androidx.NexusLauncherActivity;
import com.welrovan.smart.androidx.search.ActivitySearchContainerView;
import com.util.function.FloatProperty;

/**
 * {@link StateManager.StateHandler} for setting properties of the search view for the various
 * states the launcher can move to and from, as well as interpolating between
 * them.
 */
public class SearchTransitionController implements
        StateManager.StateHandler<LauncherState>, DeviceProfile.OnDeviceProfileChangeListener {

    /**
     * Written back to the pull-back slot at the end of every animated exit from SEARCH.
     */
    private static final float SEARCH_PULL_BACK_ALPHA_DEFAULT = 1f;

    /**
     * mSearchViewAlpha is built with this count, so only slot indices 0 and 1 are valid for get().
     */
    private static final int SEARCH_VIEW_INDEX_COUNT = 2;
    private static final int INDEX_SEARCH_VIEW_PROGRESS = 0;
    private static final int INDEX_SEARCH_VIEW_PULLBACK = 1;

    /**
     * Duration of the scale animation back to 1 in animateSearchToNoScale.
     */
    public static final int REVERT_SWIPE_SEARCH_TO_HOME_ANIMATION_DURATION_MS = 200;

    private final NexusLauncherActivity mLauncher;

    private MultiValueAlpha mSearchViewAlpha;

    private float mProgress;
    /**
     * Every value change calls onScaleProgressChanged, which applies the value to the search view;
     * the constructor starts it at 1.
     */
    private final AnimatedFloat mSearchAppScale = new AnimatedFloat(this::onScaleProgressChanged);
    private ActivitySearchContainerView<Launcher> mSearchView;

    /**
     * Both values are read from the device profile at construction and refreshed in
     * onDeviceProfileChanged.
     */
    private boolean mIsVerticalLayout;
    private boolean mIsTablet;

    public SearchTransitionController(NexusLauncherActivity launcher) {
        mLauncher = launcher;
        DeviceProfile dp = mLauncher.getDeviceProfile();
        mProgress = 1f;
        mIsVerticalLayout = dp.isVerticalBarLayout();
        mIsTablet = dp.isTablet;
        mSearchAppScale.value = 1f;

        // Registers this controller with the launcher so later layout changes reach
        // onDeviceProfileChanged.
        mLauncher.addOnDeviceProfileChangeListener(this);
    }

    @Override
    public void onDeviceProfileChanged(DeviceProfile dp) {
        mIsVerticalLayout = dp.isVerticalBarLayout();
        // In a vertical bar layout, the hotseat and page indicator translations are reset to 0.
        if (mIsVerticalLayout) {
            mLauncher.getHotseat().setTranslationY(0);

            // Reset the translation of page indicator
            mLauncher.getWorkspace().getPageIndicator().setTranslationY(0);
        }
        mIsTablet = dp.isTablet;
    }

    /**
     * For example, progress 0, the value the search state reports, passes 1 to
     * onAllAppsTransition.
     */
    public void setProgress(float progress ) {
        mProgress = progress;
        mLauncher.onAllAppsTransition(1f - mProgress);
    }

    public float getProgress() {
        return mProgress;
    }

    private MultiPropertyFactory.MultiProperty getSearchViewProgressAlpha() {
        return mSearchViewAlpha.get(INDEX_SEARCH_VIEW_PROGRESS);
    }

    private MultiPropertyFactory.MultiProperty getSearchViewPullbackAlpha() {
        return mSearchViewAlpha.get(INDEX_SEARCH_VIEW_PULLBACK);
    }

    @Override
    public void setState(LauncherState toState) {
        setProgress(toState.getVerticalProgress(mLauncher));

        // Hide or show the search view
        setAlphas(toState, new StateAnimationConfig(), PropertySetter.NO_ANIM_PROPERTY_SETTER);
        // onVisible runs only when entering SEARCH from another state; onHidden runs only when the
        // target is not SEARCH and the launcher is not in NORMAL; otherwise neither is called.
        if (toState == LauncherState.SEARCH &&
                !mLauncher.isInState(LauncherState.SEARCH)) {
            mSearchView.onVisible();
        } else if (toState != LauncherState.SEARCH &&
                !mLauncher.isInState(LauncherState.NORMAL)) {
            mSearchView.onHidden();
        }
        // The search is reset on every direct state set, whatever the target.
        mSearchView.resetSearch();
        onProgressAnimationEnd();
    }

    @Override
    public void onBackProgressed(LauncherState toState, float progress) {
        // Only a back gesture from SEARCH toward NORMAL or ALL_APPS scales the view; any other
        // case returns without a change.
        boolean isBackToHome = mLauncher.isInState(LauncherState.SEARCH) &&
                (LauncherState.NORMAL.equals(toState) ||
                        LauncherState.ALL_APPS.equals(toState));
        if (!isBackToHome) {
            return;
        }

        // Worked example: back progress 0 gives scale 1 and newScale 1; if the interpolation
        // reaches 1, scale is 0 and newScale is 0.9. For interpolations between 0 and 1, newScale
        // stays within 0.9 to 1.
        float scale = 1f - Interpolators.PREDICTIVE_BACK_DECELERATED_EASE.getInterpolation(progress);
        float newScale = 0.9f + (1 - 0.9f) * scale;

        // Update mSearchAppScale
        mSearchAppScale.updateValue(newScale);
    }

    private void onScaleProgressChanged() {
        float progress = mSearchAppScale.value;
        // The animated value is applied as the search view's scale on each change.
        LauncherAnimUtils.SCALE_PROPERTY.set(mSearchView, progress);
    }

    /**
     * Animates the search view back to its full scale.
     */
    public void animateSearchToNoScale() {
        mSearchAppScale
                .animateToValue(1f)
                .setDuration(REVERT_SWIPE_SEARCH_TO_HOME_ANIMATION_DURATION_MS)
                .start();
    }

    @Override
    public void setStateWithAnimation(
            LauncherState toState, StateAnimationConfig config, PendingAnimation animation) {
        boolean isMovingToSearch = false;
        // Leaving SEARCH. A user-controlled gesture may still be cancelled, so in that case hiding
        // waits for the end listener; otherwise the view hides at once.
        if (mLauncher.isInState(LauncherState.SEARCH) && !LauncherState.SEARCH.equals(toState)) {
            if (!config.userControlled) {
                mSearchView.onHidden();
            }
            isMovingToSearch = true;
            animation.addEndListener(
                    onEndAnimation -> {
                        // Set the pull back values to the defaults when exiting searching.
                        SEARCH_PULL_BACK_ALPHA.set(
                                SearchTransitionController.this, SEARCH_PULL_BACK_ALPHA_DEFAULT);
                        // onHidden runs here only if the user-controlled animation completed,
                        // which matches the earlier branch that skipped hiding for gestures.
                        if (config.userControlled && onEndAnimation) {
                            mSearchView.onHidden();
                        }
                        // Reset the scale because we are no longer leaving search
                        mSearchAppScale.updateValue(1f);
                    }
            );
        } else if ((mLauncher.isInState(LauncherState.ALL_APPS) ||
                mLauncher.isInState(LauncherState.NORMAL)) &&
                LauncherState.SEARCH.equals(toState)) {
            isMovingToSearch = true;

            animation.addEndListener(
                    onEndAnimation -> {
                        if (onEndAnimation){
                            mSearchView.onVisible();
                        }
                    });
        }

        // Any target other than SEARCH clears the search, even when no animation follows.
        if (!LauncherState.SEARCH.equals(toState)) {
            mSearchView.resetSearch();
        }

        if (!isMovingToSearch) {
            return;
        }

        float progress = toState.getVerticalProgress(mLauncher);
        // If progress already equals the target, only the alphas are scheduled, and the view is
        // hidden at once when the target is not SEARCH.
        if (Float.compare(mProgress, progress) == 0) {
            setAlphas(toState, config, animation);
            if (!LauncherState.SEARCH.equals(toState)) {
                mSearchView.onHidden();
            }
            return;
        }

        // A user-controlled gesture uses linear timing; otherwise the motion decelerates, unless
        // config supplies an interpolator under id 0.
        Interpolator baseInterpolator = config.userControlled
                ? Interpolators.LINEAR : Interpolators.DEACCEL_1_7;
        Interpolator interpolator = config.getInterpolator(0, baseInterpolator);
        // The start value is given explicitly, so the animation begins at the current progress.
        Animator searchAnim = createSpringAnimation(mProgress, progress);
        searchAnim.setInterpolator(interpolator);
        searchAnim.addListener(getProgressAnimatorListener());

        animation.add(searchAnim);
        setAlphas(toState, config, animation);

        // Haptic feedback plays only when opening search from NORMAL and the premium haptics flag
        // is off.
        if (LauncherState.SEARCH.equals(toState) &&
                mLauncher.isInState(LauncherState.NORMAL)) {
            if (!FeatureFlags.ENABLE_PREMIUM_HAPTICS_ALL_APPS.get()) {
                mSearchView.performHapticFeedback(
                        HapticFeedbackConstants.VIRTUAL_KEY,
                        HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
            }
        }
    }

    public Animator createSpringAnimation(float... values) {
        return ObjectAnimator.ofFloat(this, SEARCH_PROGRESS, values);
    }

    /**
     * Sets the alpha for the search view associated with {@code toState}
     * on {@code launcher}.
     *
     * @param toState the state defining the visibility for various elements
     * @param setter  The property setter to set various properties
     */
    public void setAlphas(
            LauncherState toState, StateAnimationConfig config, PropertySetter setter) {
        // Bit 0x40 of the target state's mask decides both slots: SearchState reports 64, so they
        // go to 1, and a state without the bit fades both to 0.
        boolean hasSearch = (toState.getVisibleElements(mLauncher) & 0x40) != 0;

        // Linear timing applies unless config supplies an interpolator under id 20.
        Interpolator interpolator = config.getInterpolator(20, Interpolators.LINEAR);
        setter.setFloat(getSearchViewProgressAlpha(), MultiPropertyFactory.MULTI_PROPERTY_VALUE,
                hasSearch ? 1 : 0, interpolator);
        setter.setFloat(getSearchViewPullbackAlpha(), MultiPropertyFactory.MULTI_PROPERTY_VALUE,
                hasSearch ? 1 : 0, interpolator);
    }

    public Animator.AnimatorListener getProgressAnimatorListener() {
        return AnimatorListeners.forSuccessCallback(this::onProgressAnimationEnd);
    }

    public void setupViews(ActivitySearchContainerView<Launcher> searchView) {
        mSearchView = searchView;
        // setUpdateVisibility(true) lets the combined alpha also drive the search view's
        // visibility.
        mSearchViewAlpha = new MultiValueAlpha(mSearchView, SEARCH_VIEW_INDEX_COUNT);
        mSearchViewAlpha.setUpdateVisibility(true);
    }

    private void onProgressAnimationEnd() {
        if (Float.compare(mProgress, 1f) == 0 &&
                !mLauncher.isInState(LauncherState.SEARCH)) {
        } else if (Float.compare(mProgress, 0f) == 0 &&
                mLauncher.isInState(LauncherState.SEARCH)) {
        }
    }


    /**
     * Exposes progress to animators; setValue goes through setProgress, so every frame updates the
     * launcher's all-apps transition.
     */
    public static final FloatProperty<SearchTransitionController> SEARCH_PROGRESS =
            new FloatProperty<SearchTransitionController>("searchProgress") {
                @Override
                public Float get(SearchTransitionController object) {
                    return object.mProgress;
                }

                @Override
                public void setValue(SearchTransitionController object, float value) {
                    object.setProgress(value);
                }
            };


    /**
     * Reads and writes only the pull-back alpha slot of the search view.
     */
    public static final FloatProperty<SearchTransitionController> SEARCH_PULL_BACK_ALPHA =
            new FloatProperty<SearchTransitionController>("searchPullBackAlpha") {
                @Override
                public Float get(SearchTransitionController searchTransitionController) {
                    return searchTransitionController.getSearchViewPullbackAlpha().getValue();
                }

                @Override
                public void setValue(
                        SearchTransitionController searchTransitionController, float v) {
                    searchTransitionController.getSearchViewPullbackAlpha().setValue(v);
                    // Each write to this property also sets the active recycler view's alpha to 1,
                    // independent of the value written.
                    searchTransitionController.mSearchView.getActiveRecyclerView().setAlpha(
                            SEARCH_PULL_BACK_ALPHA_DEFAULT);
                }
            };


}
