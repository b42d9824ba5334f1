/*
 * Moves the option menu view and the blurred background in step with launcher state changes. A
 * single progress value drives both: the background receives 1 − progress and the menu is
 * translated down by progress × shift range. MultiValueAlpha and MultiPropertyFactory each give
 * the menu view two slots, one for progress and one for pull-back, and combine the slots so
 * separate animations can drive the same view. setupView must run before any state callback,
 * because it creates those slots and fetches the background view that setProgress uses. State
 * changes take effect only when leaving the option menu or, in setState, while the launcher is in
 * NORMAL; setStateWithAnimation also handles moving from NORMAL into the option menu.
 */
package com.welrovan.smart.androidx.state;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Interpolator;

import com.android.launcher3.LauncherAnimUtils;
import com.android.launcher3.LauncherState;
import com.android.launcher3.Utilities;
import com.android.launcher3.anim.AnimatorListeners;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.anim.PropertySetter;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.states.StateAnimationConfig;
import com.android.launcher3.util.MultiPropertyFactory;
import com.android.launcher3.util.MultiValueAlpha;
import com.welrovan.smart.android.beta.blur.BlurBackgroundView;
import com.welrovan.smart.androidx.NexusLauncherActivity;
import com.welrovan.smart.androidx.view.MenuOverviewLayout;
import com.util.function.FloatProperty;

public class OptionStateHandler implements StateManager.StateHandler<LauncherState> {

    /**
     * This default and the pull-back alpha default below are written back by the end listener when
     * the option menu is exited.
     */
    private static final float ALL_APPS_PULL_BACK_TRANSLATION_DEFAULT = 0f;
    private static final float MENU_PULL_BACK_ALPHA_DEFAULT = 1f;

    /**
     * Both multi-properties are built with this count, so only slot indices 0 and 1 are valid for
     * get().
     */
    private static final int MENU_VIEW_INDEX_COUNT = 2;
    private static final int INDEX_MENU_VIEW_PROGRESS = 0;
    private static final int INDEX_MENU_VIEW_PULLBACK = 1;

    private final NexusLauncherActivity launcher;
    /**
     * Fetched in setupView; setProgress dereferences it, so progress cannot be set before
     * setupView has run.
     */
    private BlurBackgroundView mBackgroundView;

    /**
     * See {@link #getOptionViewProgressAlpha()} and {@link #getOptionViewPullbackAlpha()} for details.
     */
    private MultiValueAlpha mOptionMenuAlpha;

    private MenuOverviewLayout mMenuOverviewLayout;

    /**
     * Distance the menu travels between progress 0 and 1, taken from the device profile's
     * allAppsShiftRange at construction.
     */
    private float mShiftRange;
    /**
     * Starts at 1, which matches the value setupView applies at the end of setup.
     */
    private float mProgress;
    private MultiPropertyFactory<View> mAppsViewTranslationY;


    public OptionStateHandler(NexusLauncherActivity launcher) {
        this.launcher = launcher;
        setShiftRange(launcher.getDeviceProfile().allAppsShiftRange);
        mProgress = 1f;
    }

    public void setupView(MenuOverviewLayout menuOverviewLayout) {
        mMenuOverviewLayout = menuOverviewLayout;
        mMenuOverviewLayout.setVisibility(View.VISIBLE);
        mBackgroundView = launcher.getBackground();
        mBackgroundView.setVisibility(View.VISIBLE);
        // Two alpha slots on the menu layout; setUpdateVisibility(true) lets the combined alpha
        // also drive the view's visibility.
        mOptionMenuAlpha = new MultiValueAlpha(mMenuOverviewLayout, MENU_VIEW_INDEX_COUNT);
        mOptionMenuAlpha.setUpdateVisibility(true);

        // Float.sum is only available from API 24
        if (Utilities.ATLEAST_N) {
            // The summing function adds the slot values into one translationY; for example, a
            // progress slot of 300 and a pull-back slot of -20 give 280.
            mAppsViewTranslationY = new MultiPropertyFactory<>(mMenuOverviewLayout,
                    LauncherAnimUtils.VIEW_TRANSLATE_Y, MENU_VIEW_INDEX_COUNT, Float::sum);
        } else {
            mAppsViewTranslationY = new MultiPropertyFactory<>(mMenuOverviewLayout,
                    LauncherAnimUtils.VIEW_TRANSLATE_Y, MENU_VIEW_INDEX_COUNT, (a, b) -> a + b);
        }
        // Applies the resting position: the background gets 0 and the menu sits at the full
        // shift-range offset.
        setProgress(1f);
    }

    private MultiPropertyFactory.MultiProperty getMenuViewProgressTranslationY() {
        return mAppsViewTranslationY.get(INDEX_MENU_VIEW_PROGRESS);
    }

    private MultiPropertyFactory.MultiProperty getMenuViewPullbackTranslationY() {
        return mAppsViewTranslationY.get(INDEX_MENU_VIEW_PULLBACK);
    }

    private MultiPropertyFactory.MultiProperty getOptionViewProgressAlpha() {
        return mOptionMenuAlpha.get(INDEX_MENU_VIEW_PROGRESS);
    }

    private MultiPropertyFactory.MultiProperty getOptionViewPullbackAlpha() {
        return mOptionMenuAlpha.get(INDEX_MENU_VIEW_PULLBACK);
    }

    /**
     * Worked example: with progress 0.25 and shift range 800, the background gets 0.75 and the
     * progress slot gets a translation of 200.
     */
    public void setProgress(float progress) {
        mProgress = progress;
        mBackgroundView.setProgress(1f - progress);

        // Translates the menu view along the shift range
        getMenuViewProgressTranslationY().setValue(mProgress * mShiftRange);
    }

    public void setShiftRange(float shiftRange) {
        mShiftRange = shiftRange;
    }

    public Animator createAppsSpringAnimation(float... values) {
        // Animates MENU_PROGRESS, so each frame goes through setProgress; with a single value, the
        // animator starts from the property's current value.
        return ObjectAnimator.ofFloat(this, MENU_PROGRESS, values);
    }

    @Override
    public void setState(LauncherState state) {
        // True when leaving the option menu for another state, or whenever the launcher is
        // currently in NORMAL; any other case returns without touching the views.
        boolean isHome = (launcher.isInState(LauncherState.OPTION_MENU) &&
                !LauncherState.OPTION_MENU.equals(state)) ||
                launcher.isInState(LauncherState.NORMAL);
        if (!isHome) {
            return;
        }
        // Jumps directly to the target: progress is set at once, and NO_ANIM_PROPERTY_SETTER
        // applies the alphas immediately.
        setProgress(state.getVerticalProgress(launcher));
        setAlphas(state, new StateAnimationConfig(), PropertySetter.NO_ANIM_PROPERTY_SETTER);
        // onVisible is called only when the target is the option menu itself.
        if (state == LauncherState.OPTION_MENU) {
            mMenuOverviewLayout.onVisible();
        }
        onProgressAnimationEnd();
    }

    /**
     * Exposes progress to animators; setValue goes through setProgress, so the background and the
     * translation always update together.
     */
    public static final FloatProperty<OptionStateHandler> MENU_PROGRESS =
            new FloatProperty<OptionStateHandler>("optionProgress") {
                @Override
                public Float get(OptionStateHandler object) {
                    return object.mProgress;
                }

                @Override
                public void setValue(OptionStateHandler object, float value) {
                    object.setProgress(value);
                }
            };

    /**
     * Reads and writes only the pull-back alpha slot; the progress slot is left unchanged.
     */
    public static final FloatProperty<OptionStateHandler> MENU_PULL_BACK_ALPHA =
            new FloatProperty<OptionStateHandler>("menuAppsPullBackAlpha") {
                @Override
                public Float get(OptionStateHandler object) {
                    return object.getOptionViewPullbackAlpha().getValue();
                }

                @Override
                public void setValue(OptionStateHandler object, float value) {
                    object.getOptionViewPullbackAlpha().setValue(value);
                }
            };

    /**
     * Reads and writes only the pull-back translation slot, which the summing function adds to the
     * progress translation.
     */
    public static final FloatProperty<OptionStateHandler> MENU_PULL_BACK_TRANSLATION =
            new FloatProperty<OptionStateHandler>("optionPullBackTranslation") {
                @Override
                public Float get(OptionStateHandler object) {
                    return object.getMenuViewPullbackTranslationY().getValue();
                }

                @Override
                public void setValue(OptionStateHandler object, float value) {
                    object.getMenuViewPullbackTranslationY().setValue(value);
                }
            };

    @Override
    public void setStateWithAnimation(
            LauncherState toState, StateAnimationConfig config, PendingAnimation animation) {
        boolean isMovingToOption = false;

        // Leaving the option menu for any other state.
        boolean isStopToOption = launcher.isInState(LauncherState.OPTION_MENU)
                && !LauncherState.OPTION_MENU.equals(toState);
        if (isStopToOption) {
            isMovingToOption = true;
            // Set the pull back values to the defaults when exiting the option menu.
            animation.addEndListener(onEndAnimation -> {
                MENU_PULL_BACK_ALPHA.set(OptionStateHandler.this, MENU_PULL_BACK_ALPHA_DEFAULT);
                MENU_PULL_BACK_TRANSLATION.set(
                        OptionStateHandler.this, ALL_APPS_PULL_BACK_TRANSLATION_DEFAULT);
            });
        }

        // Entering the option menu from NORMAL.
        boolean isMenuToHome = launcher.isInState(LauncherState.NORMAL) &&
                LauncherState.OPTION_MENU.equals(toState);
        if (isMenuToHome) {
            isMovingToOption = true;
            animation.addEndListener(
                    onEndAnimation -> {
                        // The flag is true only when the animation ended successfully, so a
                        // cancelled entry never calls onVisible.
                        if (onEndAnimation){
                            mMenuOverviewLayout.onVisible();
                        }
                    });
        }

        // All other transitions leave this handler's views untouched.
        if (!isMovingToOption) {
            return;
        }

        float progress = toState.getVerticalProgress(launcher);
        // If progress already equals the target, no progress animator is added and only the alphas
        // are scheduled.
        if (Float.compare(mProgress, progress) == 0) {
            setAlphas(toState, config, animation);
            return;
        }

        // A user-controlled gesture uses linear timing so the menu tracks the input; otherwise the
        // motion decelerates, unless config supplies an interpolator under id 22.
        Interpolator baseInterpolator = config.userControlled
                ? Interpolators.LINEAR : Interpolators.DEACCEL_1_7;
        Interpolator interpolator = config.getInterpolator(22, baseInterpolator);
        // Only the target value is given, so the animation starts from the current progress.
        Animator menuAnim = createAppsSpringAnimation(progress);
        menuAnim.setInterpolator(interpolator);
        // The listener runs onProgressAnimationEnd only on successful completion.
        menuAnim.addListener(getProgressAnimatorListener());

        animation.add(menuAnim);
        setAlphas(toState, config, animation);
    }

    public Animator.AnimatorListener getProgressAnimatorListener() {
        return AnimatorListeners.forSuccessCallback(this::onProgressAnimationEnd);
    }

    private void onProgressAnimationEnd() {
        if (Float.compare(mProgress, 1f) == 0) {
        } else if (Float.compare(mProgress, 0f) == 0) {

        }
    }

    public void setAlphas(LauncherState toState, StateAnimationConfig config,
                          PropertySetter setter) {
        // Bit 0x80 of the target state's mask decides both slots: OptionMenuState reports 128, so
        // they go to 1, and a state without the bit fades both to 0.
        boolean hasOption = (toState.getVisibleElements(launcher) & 0x80) != 0;
        // Linear timing applies unless config supplies an interpolator under id 21.
        Interpolator interpolator = config.getInterpolator(21, Interpolators.LINEAR);
        setter.setFloat(getOptionViewProgressAlpha(), MultiPropertyFactory.MULTI_PROPERTY_VALUE,
                hasOption ? 1 : 0, interpolator);
        setter.setFloat(getOptionViewPullbackAlpha(), MultiPropertyFactory.MULTI_PROPERTY_VALUE,
                hasOption ? 1 : 0, interpolator);
    }
}
