package com.welrovan.smart.androidx.utils

import android.content.Context
import com.welrovan.smart.android.beta.SharedValues
import com.welrovan.smart.android.beta.settings.AppSettings

/**
 * Launcher settings read by the drawer, the device profile and the gesture controller.
 */
object LeanSettings {

    private const val KEY_ONE_FINGER_DOWN = "pref_key__gesture_one_finger_down"
    private const val KEY_TWO_FINGER_DOWN = "pref_key__gesture_two_finger_down"

    @JvmStatic
    fun isDrawerHorizontal(context: Context): Boolean {
        return AppSettings.DrawerType.getModeForValue(AppSettings.get(context).drawerStyle) ==
                AppSettings.DrawerType.Pager
    }

    /**
     * The drawer columns chosen in the settings, or the grid's default when none is saved.
     */
    @JvmStatic
    fun getAllAppsGridColumns(defaultValue: Int): Int {
        SharedValues.mBaseAllAppsNumCols = defaultValue
        val value = AppSettings.get().drawerColumnCount
        SharedValues.allAppsNumCols = if (value > 0) value else defaultValue
        return SharedValues.allAppsNumCols
    }

    /**
     * The drawer rows chosen in the settings, or the grid's default when none is saved.
     */
    @JvmStatic
    fun getAllAppsGridRows(defaultValue: Int): Int {
        SharedValues.mBaseAllAppsNumRows = defaultValue
        val value = AppSettings.get().drawerRowCount
        SharedValues.allAppsNumRows = if (value > 0) value else defaultValue
        return SharedValues.allAppsNumRows
    }

    @JvmStatic
    fun isOneFingerDownEnabled(): Boolean = AppSettings.get().getBool(KEY_ONE_FINGER_DOWN, true)

    @JvmStatic
    fun setOneFingerDownEnabled(enabled: Boolean) = AppSettings.get().setBool(KEY_ONE_FINGER_DOWN, enabled)

    @JvmStatic
    fun isTwoFingerDownEnabled(): Boolean = AppSettings.get().getBool(KEY_TWO_FINGER_DOWN, true)

    @JvmStatic
    fun setTwoFingerDownEnabled(enabled: Boolean) = AppSettings.get().setBool(KEY_TWO_FINGER_DOWN, enabled)
}
