/*
 * The two unit systems that UnitsUtils chooses between when formatting readings.
 */
package com.welrovan.smart.android.beta.weather.util

enum class Units {
    METRIC, IMPERIAL
}
