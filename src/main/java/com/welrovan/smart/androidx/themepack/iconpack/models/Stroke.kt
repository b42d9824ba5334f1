/*
 * Mutable color string, width and opacity; enabled defaults to false when omitted.
 */
package com.welrovan.smart.androidx.themepack.iconpack.models

data class Stroke(
    var color: String,
    var width: Float,
    var opacity: Int,
    var enabled: Boolean = false
)
