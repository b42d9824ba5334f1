package com.welrovan.smart.androidx.utils

import android.content.Context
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
        if (widgetId != SEARCH_WEATHER_WIDGET_ID) return false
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

    private fun reloadWorkspace() {
        LauncherAppState.getInstanceNoCreate()?.model?.forceReload()
    }
}
