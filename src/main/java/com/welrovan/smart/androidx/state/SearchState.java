/*
 * Defines a launcher state for search results. In this state the workspace is inaccessible, every
 * workspace page fades to alpha 0, and the workspace background stays at full alpha. It reports
 * the visible-element mask 64 and a vertical progress of 0, and both values are read by
 * SearchTransitionController. Transition timing reuses the all-apps open and close durations, and
 * a search entered from ALL_APPS keeps ALL_APPS as its history entry.
 */
package com.welrovan.smart.androidx.state;

import android.content.Context;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.R;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.util.Themes;
import com.android.launcher3.views.ActivityContext;

public class SearchState extends LauncherState {

    private static final float PARALLAX_COEFFICIENT = .125f;

    /**
     * The workspace-inaccessible flag is OR-ed with the raw bit 2, and the result goes to the base
     * state as its flags.
     */
    private static final int STATE_FLAGS = FLAG_WORKSPACE_INACCESSIBLE
            | 2;

    public SearchState(int id) {
        super(id, 11, STATE_FLAGS);
    }

    @Override
    public int getVisibleElements(Launcher launcher) {
        // 64 is 0x40, the bit that SearchTransitionController.setAlphas tests to decide whether
        // the search view alpha slots go to 1.
        return 64;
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
    public LauncherState getHistoryForState(LauncherState state) {
        // When the given state is ALL_APPS, ALL_APPS itself is kept as the history entry, so going
        // back lands there; any other state falls through to the base rule.
        if (state == ALL_APPS) {
            return ALL_APPS;
        }
        return super.getHistoryForState(state);
    }

    @Override
    public float getVerticalProgress(Launcher launcher) {
        // SearchTransitionController animates to this 0, which makes it pass 1 to the launcher's
        // all-apps transition.
        return 0f;
    }

    @Override
    public float getWorkspaceBackgroundAlpha(Launcher launcher) {
        // The workspace background stays fully opaque, unlike the page content, which fades to 0.
        return 1;
    }

}
