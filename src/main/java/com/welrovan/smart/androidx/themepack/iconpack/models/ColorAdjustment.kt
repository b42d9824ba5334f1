/*
 * Stores hue, saturation and value amounts for color adjustment, plus an enabled switch.
 */
package com.welrovan.smart.androidx.themepack.iconpack.models

data class ColorAdjustment(
    var hue: Float = 0F,
    var sat: Float = 0F,
    var value: Float = 0F,
    var enabled : Boolean = true
)
