/*
 * Like ImgInnerShadow, but with mutable numbers and a required, read-only enabled flag.
 */
package com.welrovan.smart.androidx.themepack.iconpack.models

data class InnerShadow(
    var radius: Float,
    var vertical: Float,
    var horizontal: Float,
    var opacity: Int,
    val color: String,
    val enabled: Boolean
)
