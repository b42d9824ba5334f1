/*
 * Holds inner shadow radius, offsets, opacity and color; enabled defaults to false.
 */
package com.welrovan.smart.androidx.themepack.iconpack.models

data class ImgInnerShadow(
    val radius: Float,
    val vertical: Float,
    val horizontal: Float,
    val opacity: Int,
    val color: String,
    var enabled: Boolean = false
)
