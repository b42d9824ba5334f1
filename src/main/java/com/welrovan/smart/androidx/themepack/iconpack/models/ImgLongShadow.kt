/*
 * Holds long shadow radius, angle and opacity; enabled defaults to false.
 */
package com.welrovan.smart.androidx.themepack.iconpack.models

data class ImgLongShadow(
    var radius: Float,
    var angle: Float,
    val opacity: Int,
    var enabled: Boolean = false
)
