// Stand-in for Launcher3's LauncherState (com.android.launcher3): the home screen states.
package com.android.launcher3;

import android.content.Context;
import android.view.animation.Interpolator;

import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.views.ActivityContext;
import com.welrovan.smart.androidx.state.EffectModeState;
import com.welrovan.smart.androidx.state.OptionMenuState;
import com.welrovan.smart.androidx.state.SearchState;

/**
 * getTransitionDuration returns a fixed 250 here for every state except all apps, unlike
 * Launcher3, where LauncherState is abstract and each state supplies its own duration.
 */
public class LauncherState {

    public static final int NONE = 0;
    public static final int HOTSEAT_ICONS = 1 << 0;
    public static final int ALL_APPS_CONTENT = 1 << 1;
    public static final int WORKSPACE_PAGE_INDICATOR = 1 << 5;

    public static final int FLAG_MULTI_PAGE = 1 << 0;
    public static final int FLAG_WORKSPACE_INACCESSIBLE = 1 << 2;
    public static final int FLAG_CLOSE_POPUPS = 1 << 4;
    public static final int FLAG_WORKSPACE_HAS_BACKGROUNDS = 1 << 6;

    public static final LauncherState NORMAL = new LauncherState(0, 1,
            FLAG_CLOSE_POPUPS | FLAG_MULTI_PAGE);
    public static final LauncherState ALL_APPS = new AllAppsState(1);
    public static final LauncherState OVERVIEW = new OverviewState(2);
    public static final LauncherState EDIT_MODE = new EffectModeState(3);
    public static final LauncherState OPTION_MENU = new OptionMenuState(4);
    public static final LauncherState SEARCH = new SearchState(5);

    public final int ordinal;
    public final int containerType;
    private final int mFlags;

    public LauncherState(int id, int containerType, int flags) {
        this.ordinal = id;
        this.containerType = containerType;
        this.mFlags = flags;
    }

    public final boolean hasFlag(int mask) {
        return (mFlags & mask) != 0;
    }

    public int getVisibleElements(Launcher launcher) {
        return HOTSEAT_ICONS | WORKSPACE_PAGE_INDICATOR;
    }

    public <T extends Context & ActivityContext> int getTransitionDuration(T context, boolean isToState) {
        return 250;
    }

    public String getDescription(Launcher launcher) {
        return launcher.getString(R.string.home_screen);
    }

    public ScaleAndTranslation getWorkspaceScaleAndTranslation(Launcher launcher) {
        return new ScaleAndTranslation(1, 0, 0);
    }

    public ScaleAndTranslation getHotseatScaleAndTranslation(Launcher launcher) {
        return getWorkspaceScaleAndTranslation(launcher);
    }

    public PageAlphaProvider getWorkspacePageAlphaProvider(Launcher launcher) {
        return DEFAULT_ALPHA_PROVIDER;
    }

    public int getWorkspaceScrimColor(Launcher launcher) {
        return 0;
    }

    public float getVerticalProgress(Launcher launcher) {
        return 1f;
    }

    public float getWorkspaceBackgroundAlpha(Launcher launcher) {
        return 0;
    }

    public <T extends Context & ActivityContext> float getDepthUnchecked(T context) {
        return 0f;
    }

    public void onLeavingState(Launcher launcher, LauncherState toState) {
    }

    public LauncherState getHistoryForState(LauncherState previousState) {
        return NORMAL;
    }

    @Override
    public String toString() {
        return "LauncherState(" + ordinal + ")";
    }

    public static final PageAlphaProvider DEFAULT_ALPHA_PROVIDER = new PageAlphaProvider(Interpolators.LINEAR) {
        @Override
        public float getPageAlpha(int pageIndex) {
            return 1;
        }
    };

    public abstract static class PageAlphaProvider {

        public final Interpolator interpolator;

        public PageAlphaProvider(Interpolator interpolator) {
            this.interpolator = interpolator;
        }

        public abstract float getPageAlpha(int pageIndex);
    }

    public static class ScaleAndTranslation {
        public float scale;
        public float translationX;
        public float translationY;

        public ScaleAndTranslation(float scale, float translationX, float translationY) {
            this.scale = scale;
            this.translationX = translationX;
            this.translationY = translationY;
        }
    }

    private static class AllAppsState extends LauncherState {

        AllAppsState(int id) {
            super(id, 4, FLAG_WORKSPACE_INACCESSIBLE | FLAG_CLOSE_POPUPS);
        }

        @Override
        public int getVisibleElements(Launcher launcher) {
            return ALL_APPS_CONTENT;
        }

        @Override
        public String getDescription(Launcher launcher) {
            return launcher.getString(R.string.all_apps_button_label);
        }

        @Override
        public float getVerticalProgress(Launcher launcher) {
            return 0f;
        }

        @Override
        public PageAlphaProvider getWorkspacePageAlphaProvider(Launcher launcher) {
            return new PageAlphaProvider(Interpolators.DEACCEL_2) {
                @Override
                public float getPageAlpha(int pageIndex) {
                    return 0;
                }
            };
        }

        @Override
        public <T extends Context & ActivityContext> int getTransitionDuration(T context, boolean isToState) {
            return isToState ? context.getDeviceProfile().allAppsOpenDuration
                    : context.getDeviceProfile().allAppsCloseDuration;
        }
    }

    private static class OverviewState extends LauncherState {

        OverviewState(int id) {
            super(id, 6, FLAG_WORKSPACE_INACCESSIBLE | FLAG_WORKSPACE_HAS_BACKGROUNDS);
        }

        @Override
        public ScaleAndTranslation getWorkspaceScaleAndTranslation(Launcher launcher) {
            return new ScaleAndTranslation(0.7f, 0, 0);
        }
    }
}
