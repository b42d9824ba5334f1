/*
 * Holds stroke thickness, opacity and color string; enabled defaults to false.
 */
package com.welrovan.smart.androidx.themepack.iconpack.models

data class ImgStroke(
    var thickness: Float,
    var opacity: Int,
    var color: String,
    var enabled: Boolean = false
)
