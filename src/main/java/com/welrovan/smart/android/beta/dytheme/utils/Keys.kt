/*
 * Holds two compile-time string constants, named KEY_PREF_NAME and KEY_UUID.
 */
package com.welrovan.smart.android.beta.dytheme.utils

object Keys {
    const val KEY_PREF_NAME = "dyThemeApp"
    const val KEY_UUID = "uuid"
}
