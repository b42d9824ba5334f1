/*
 * Describes an icon outline: shape type, side count, radius, control point and a rotation that
 * defaults to zero.
 */
package com.welrovan.smart.androidx.themepack.iconpack.models

import com.welrovan.smart.androidx.themepack.iconpack.Shape

data class IconShape(
    val controlPoint: Float,
    var radius: Float,
    var rotation: Int = 0,
    var sides: Int,
    var type: Shape
)
