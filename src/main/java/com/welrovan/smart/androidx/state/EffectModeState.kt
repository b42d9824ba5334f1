/*
 * Defines a launcher state that shrinks the workspace to its spring-load scale and shifts it down
 * by the overview translation. It keeps every page fully opaque, dims the background to 0.2 alpha,
 * reports depth 0.5 and uses 150 ms transitions in both directions. The launcher framework calls
 * these overrides; the state keeps no fields of its own.
 */
package com.welrovan.smart.androidx.state

import android.content.Context
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.views.ActivityContext

class EffectModeState(id: Int) : LauncherState(id, 3, STATE_FLAGS) {

    override fun getVisibleElements(launcher: Launcher) = 8

    override fun getWorkspaceScaleAndTranslation(launcher: Launcher): ScaleAndTranslation {
        // X translation stays 0, and the Y shift comes from the workspace's overview translation,
        // converted to float.
        val scale = launcher.deviceProfile.getWorkspaceSpringLoadScale(launcher)
        return ScaleAndTranslation(scale, 0f, launcher.workspace.overviewModeTranslationY.toFloat())
    }

    override fun getWorkspacePageAlphaProvider(launcher: Launcher): PageAlphaProvider {
        return object : PageAlphaProvider(Interpolators.ACCEL) {
            /**
             * Every page index gives alpha 1, so the ACCEL interpolator has nothing to change
             * between pages.
             */
            override fun getPageAlpha(pageIndex: Int) = 1f
        }
    }

    override fun <T> getDepthUnchecked(context: T): Float where T : Context?, T : ActivityContext? {
        return 0.5f
    }

    override fun getWorkspaceBackgroundAlpha(launcher: Launcher) = 0.2f

    override fun <T> getTransitionDuration(context: T, isToState: Boolean): Int where T : Context?, T : ActivityContext? {
        return 150
    }

    override fun onLeavingState(launcher: Launcher?, toState: LauncherState?) {

    }
    companion object {
        private const val STATE_FLAGS = FLAG_MULTI_PAGE or
                FLAG_WORKSPACE_INACCESSIBLE or
                FLAG_CLOSE_POPUPS or
                2 or FLAG_WORKSPACE_HAS_BACKGROUNDS
    }

}
