/*
 * Groups an icon background's size, which defaults to 1 by 1, with its optional fill and its
 * shadow, shape, resize, stroke and inner shadow settings.
 */
package com.welrovan.smart.androidx.themepack.iconpack.models

data class Background(
    var width: Float = 1F,
    var height: Float = 1F,
    val fill: Fill?,
    val shadow: Shadow,
    val shape: IconShape,
    val resize: Resize,
    val stroke: Stroke,
    val innerShadow: InnerShadow
)
