/*
 * Holds shadow radius, horizontal, vertical and opacity values; enabled defaults to false.
 */
package com.welrovan.smart.androidx.themepack.iconpack.models

data class ImgShadow(
    var radius: Float,
    var horizontal: Float,
    var vertical: Float,
    var opacity: Int,
    var enabled: Boolean = false
)
