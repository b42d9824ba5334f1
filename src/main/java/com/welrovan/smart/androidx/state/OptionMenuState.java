/*
 * Defines a launcher state for an option menu overlay. In this state the workspace is inaccessible
 * and every workspace page fades to alpha 0, while the workspace and hotseat keep the device
 * profile's content scale. It reports only the visible-element mask 128 and a vertical progress of
 * 0, and both values are read by OptionStateHandler. Transition timing reuses the all-apps open
 * and close durations, and leaving the state tells the option view to hide.
 */
package com.welrovan.smart.androidx.state;

import android.content.Context;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.R;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.util.Themes;
import com.android.launcher3.views.ActivityContext;
import com.welrovan.smart.androidx.view.MenuOverviewLayout;

public class OptionMenuState extends LauncherState {

    /**
     * The workspace-inaccessible flag is OR-ed with the raw bit 2, and the result goes to the base
     * state as its flags.
     */
    private static final int STATE_FLAGS = FLAG_WORKSPACE_INACCESSIBLE
            | 2;

    public OptionMenuState(int id) {
        super(id, 12, STATE_FLAGS);
    }

    @Override
    public int getVisibleElements(Launcher launcher) {
        // 128 is 0x80, the bit that OptionStateHandler.setAlphas tests; with it set, both option
        // menu alpha slots are driven to 1.
        return 128;
    }

    @Override
    public <DEVICE_PROFILE_CONTEXT extends Context & ActivityContext>
    int getTransitionDuration(DEVICE_PROFILE_CONTEXT context, boolean isToState) {
        // isToState is true while entering this state, so the open duration applies then and the
        // close duration applies on exit.
        return isToState
                ? ((ActivityContext) context).getDeviceProfile().allAppsOpenDuration
                : ((ActivityContext) context).getDeviceProfile().allAppsCloseDuration;
    }

    @Override
    public String getDescription(Launcher launcher) {
        return launcher.getString(R.string.all_apps_search_results);
    }

    @Override
    public ScaleAndTranslation getWorkspaceScaleAndTranslation(Launcher launcher) {
        return new ScaleAndTranslation(launcher.getDeviceProfile().workspaceContentScale, 0, 0);
    }

    @Override
    public ScaleAndTranslation getHotseatScaleAndTranslation(Launcher launcher) {
        // The hotseat keeps the overview state's workspace translation but takes this state's
        // content scale instead of the overview scale.
        ScaleAndTranslation hotseatScale = OVERVIEW.getWorkspaceScaleAndTranslation(launcher);
        return new ScaleAndTranslation(launcher.getDeviceProfile().workspaceContentScale,
                hotseatScale.translationX, hotseatScale.translationY);
    }

    @Override
    public PageAlphaProvider getWorkspacePageAlphaProvider(Launcher launcher) {
        super.getWorkspacePageAlphaProvider(launcher);
        return new PageAlphaProvider(Interpolators.DEACCEL_2) {
            @Override
            public float getPageAlpha(int pageIndex) {
                // Every page index gets 0, so the whole workspace fades out regardless of which
                // page is current.
                return 0;
            }
        };
    }

    @Override
    public int getWorkspaceScrimColor(Launcher launcher) {
        return Themes.getAttrColor(launcher, R.attr.allAppsScrimColor);
    }

    @Override
    public float getVerticalProgress(Launcher launcher) {
        // OptionStateHandler animates its progress to this 0, which puts the menu at zero
        // translation and the background blur progress at 1.
        return 0f;
    }

    @Override
    public void onLeavingState(Launcher launcher, LauncherState toState) {
        super.onLeavingState(launcher, toState);
        // findViewById returns null when no view with this id is in the hierarchy, so the check
        // skips the hide callback in that case.
        MenuOverviewLayout omOverview2 = launcher.findViewById(R.id.option_view);
        if (omOverview2 != null) {
            omOverview2.onHidden();
        }
    }
}
