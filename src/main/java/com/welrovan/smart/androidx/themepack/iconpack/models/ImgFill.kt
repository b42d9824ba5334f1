/*
 * Holds two-color fill settings with angle and start points; enabled defaults to true.
 */
package com.welrovan.smart.androidx.themepack.iconpack.models

data class ImgFill(
    var angle: Double,
    var color_1: String?,
    var color_2: String?,
    val opacity: Float,
    var startPoint1: Float,
    var startPoint2: Float,
    val type: Int,
    var enabled: Boolean = true
)
