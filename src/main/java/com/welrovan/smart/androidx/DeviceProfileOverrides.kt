/*
 * Builds all-apps grid and icon size overrides from stored settings and writes them into an
 * InvariantDeviceProfile. getOverrides reads AppSettings and hands it, with the default grid, to
 * the secondary constructor of Options. applyUi then copies the grid counts onto the profile and
 * scales its icon size arrays in place. INSTANCE wraps the constructor in a
 * MainThreadInitializedObject.
 */
package com.welrovan.smart.androidx

import android.content.Context
import com.android.launcher3.InvariantDeviceProfile
import com.android.launcher3.util.MainThreadInitializedObject
import com.welrovan.smart.android.beta.settings.AppSettings
import com.welrovan.smart.androidx.utils.LeanSettings

class DeviceProfileOverrides(context: Context) {

    /**
     * Returns the overrides computed from the current settings and the given default grid.
     */
    fun getOverrides(defaultGrid: InvariantDeviceProfile.GridOption): Options {
        val prefs = AppSettings.get()
        return Options(prefs, defaultGrid)
    }

    data class Options(
        val numAllAppsColumns: Int,
        val numAllAppsRow: Int,
        val iconSizeFactor: Float,
        val iconTextSizeFactor: Float
    ) {

        /**
         * Grid counts come from LeanSettings, which is given the default grid's counts, while both
         * size factors are taken straight from prefs.
         */
        constructor(prefs: AppSettings, defaultGrid: InvariantDeviceProfile.GridOption) : this(
            LeanSettings.getAllAppsGridColumns(defaultGrid.numAllAppsColumns),
            LeanSettings.getAllAppsGridRows(defaultGrid.numAllAppsRows),
            prefs.iconSizeModifier,
            prefs.iconTextSizeModifier
        )

        /**
         * Applies the all-apps grid and the icon size factors to the given profile.
         */
        fun applyUi(idp: InvariantDeviceProfile) {
            idp.numAllAppsColumns = numAllAppsColumns
            idp.numAllAppsRows = numAllAppsRow

            // Scaling is in place, so applying the same Options twice to one profile compounds it:
            // a factor of 1.1 becomes 1.21. Only indexes 0 to 3 of each array are touched.
            idp.iconTextSize[0] *= iconTextSizeFactor
            idp.iconTextSize[1] *= iconTextSizeFactor
            idp.iconTextSize[2] *= iconTextSizeFactor
            idp.iconTextSize[3] *= iconTextSizeFactor

            idp.iconSize[0] *= iconSizeFactor
            idp.iconSize[1] *= iconSizeFactor
            idp.iconSize[2] *= iconSizeFactor
            idp.iconSize[3] *= iconSizeFactor
        }
    }

    companion object {
        @JvmField
        val INSTANCE = MainThreadInitializedObject { context: Context ->
            DeviceProfileOverrides(
                context
            )
        }

        /**
         * A negative value picks the placeholder: (-1, 5) gives 5, while (3, 5) gives 3.
         */
        private fun getPlaceHolderValue(value: Int, placeHolder: Int): Int {
            return if (value < 0) placeHolder else value
        }
    }
}
