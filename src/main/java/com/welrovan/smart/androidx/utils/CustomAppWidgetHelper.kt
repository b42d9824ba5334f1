package com.welrovan.smart.androidx.utils

import android.content.Context
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherAppState
import com.welrovan.smart.android.beta.settings.AppSettings

/**
 * Adds and removes the built-in search and weather widget of the home screen.
 */
object CustomAppWidgetHelper {
    const val SEARCH_WEATHER_WIDGET_ID = -101

    fun isSearchWeatherWidgetAdded(context: Context): Boolean {
        return AppSettings.get(context).isDesktopWidgetInfo
    }

    fun addCustomAppWidget(context: Context, widgetId: Int): Boolean {
        if (widgetId != SEARCH_WEATHER_WIDGET_ID || !hasRoomOnFirstPage()) return false
        AppSettings.get(context).setDesktopWidgetInfo(true)
        reloadWorkspace()
        return true
    }

    fun deleteSearchWeatherWidget(context: Context): Boolean {
        if (!isSearchWeatherWidgetAdded(context)) return false
        AppSettings.get(context).setDesktopWidgetInfo(false)
        reloadWorkspace()
        return true
    }

    /** The widget spans the two top rows of the first desktop page; the icons there move down into its free cells. */
    private fun hasRoomOnFirstPage(): Boolean {
        val launcher = LauncherAppState.getInstanceNoCreate()?.model?.callbacks?.filterIsInstance<Launcher>()?.firstOrNull()
        val page = launcher?.workspace?.getScreenWithId(Launcher.WORKSPACE_FIRST_SCREEN_ID) ?: return true
        val free = (0 until page.countX * page.countY).count { !page.isOccupied(it % page.countX, it / page.countX) }
        return free >= page.countX * 2
    }

    private fun reloadWorkspace() {
        LauncherAppState.getInstanceNoCreate()?.model?.forceReload()
    }
}
