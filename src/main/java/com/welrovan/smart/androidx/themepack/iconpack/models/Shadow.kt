/*
 * Enabled is fixed at creation; offsets, color string, opacity and radius stay mutable.
 */
package com.welrovan.smart.androidx.themepack.iconpack.models

data class Shadow(
    val enabled: Boolean,
    var offsetX: Float,
    var color: String,
    var offsetY: Float,
    var opacity: Int,
    var radius: Float
)
