/*
 * Formats weather readings for display according to the user's stored unit preference. Each
 * unit-dependent method calls getPreferredUnits, which reads WeatherPreference again on every
 * call, so a change saved through changeUnit applies to the next formatting call with no cached
 * state. Display temperatures are taken as Fahrenheit and converted to Celsius only when metric is
 * preferred, while the Kelvin helpers convert to and from whichever scale is preferred. Pressure
 * and visibility formatting ignore the preference, and wind direction maps degrees onto a compass
 * name.
 */
package com.welrovan.smart.android.beta.weather.util

import android.content.Context
import com.welrovan.smart.android.beta.weather.R
import com.welrovan.smart.android.beta.weather.common.WeatherPreference

object UnitsUtils {

    /**
     * Sixteen sectors of 22.5 degrees, with "N" repeated at the end so headings from 348.75 up to
     * 360 round back to north instead of running past the list.
     */
    private val compassSector = listOf(
        "N",
        "NNE",
        "NE",
        "ENE",
        "E",
        "ESE",
        "SE",
        "SSE",
        "S",
        "SSW",
        "SW",
        "WSW",
        "W",
        "WNW",
        "NW",
        "NNW",
        "N"
    )

    fun getPressureUnits(context: Context): String = context.getString(R.string.pressureUnit)

    fun getVelocityUnits(context: Context): String {
        return if (isMetricalPreferred(context)) context.getString(R.string.metrical_velocitym) else context.getString(
            R.string.imperial_velocity
        )
    }

    /**
     * Truncates toward zero rather than rounding, e.g. 50.9 gives 50 when imperial, or (50.9 - 32)
     * * 5 / 9 = 10.5, shown as 10, when metric.
     */
    fun getTemperatureInt(temp: Double, context: Context): Int {
        val s = if (!isMetricalPreferred(context)) temp else (temp - 32) * 5 / 9f

        return s.toInt()
    }

    fun getTemperature(temp: Double, context: Context): String {
        val s = if (!isMetricalPreferred(context)) temp else (temp - 32) * 5 / 9f

        return s.toInt()
            .toString() + getDegreesUnits(context)
    }

    fun getDegreesUnits(context: Context): String =
        if (isMetricalPreferred(context)) {
            "\uf03c"
        } else {
            "\uf045"
        }

    private fun isMetricalPreferred(context: Context): Boolean {
        return getPreferredUnits(context) == Units.METRIC
    }

    fun getPreferredUnits(context: Context): Units {
        // Only the exact string "metric" selects METRIC; any other returned value gives IMPERIAL.
        return if (WeatherPreference.getTemperatureUnit(context) == "metric") {
            Units.METRIC
        } else Units.IMPERIAL
    }

    fun changeUnit(context: Context, metric: Boolean) {
        WeatherPreference.saveTemperatureUnit(context, metric)
    }

    /**
     * Reads value as Celsius or Fahrenheit depending on the preference, so 0 under metric and 32
     * under imperial both give 273.15.
     */
    fun preferredUnitToKelvin(context: Context, value: Double): Double {
        return if (isMetricalPreferred(context)) {
            celsiusToKelvin(value)
        } else {
            fahrenheitToKelvin(value)
        }
    }

    fun kelvinToPreferredUnit(context: Context, value: Double): Double {
        return if (isMetricalPreferred(context)) {
            kelvinToCelsius(value)
        } else {
            kelvinToFahrenheit(value)
        }
    }

    fun pressureToInt(value: Double): String {
        // Rounds half up with no decimals, e.g. 1012.5 gives "1013".
        return String.format("%.0f", value)
    }

    fun speedToUnit(value: Double, context: Context): String {
        val units = getPreferredUnits(context)
        return speedToUnit(value, units)
    }

    private fun speedToUnit(value: Double, units: Units): String {
        // Metric divides the input, e.g. 10.0 gives "4.47"; imperial prints the value unchanged
        // with two decimals.
        return if (units === Units.METRIC) String.format("%.2f", value / 2.23694f) else String.format(
            "%.2f",
            value.toFloat()
        )
    }

    /**
     * The context is unused, so visibility is always shown in kilometres whatever the preference.
     */
    fun visibilityToUnit(value: Int, context: Context): String {
        return visibilityToUnit(value)
    }

    fun visibilityToUnit(value: Int): String {
        // Metres become kilometres with one decimal, e.g. 2500 gives "2.5 km".
        return String.format("%.1f", value / 1000f) + " km"
    }

    fun getAngle(deg: Double): String {
        // Each sector spans 11.25 degrees either side of its centre: 100 gives 4.94, index 4, "E";
        // inputs of 371.25 or more throw IndexOutOfBoundsException.
        return compassSector[(deg / 22.5 + 0.5).toInt()]
    }

    private fun celsiusToKelvin(value: Double): Double {
        return value + 273.15
    }

    private fun fahrenheitToKelvin(value: Double): Double {
        return (value + 459.67) * 5 / 9
    }

    private fun kelvinToCelsius(value: Double): Double {
        return value - 273.15
    }

    private fun kelvinToFahrenheit(value: Double): Double {
        return value * 9 / 5 - 459.67
    }

}
