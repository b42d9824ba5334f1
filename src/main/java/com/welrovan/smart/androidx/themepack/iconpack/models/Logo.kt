/*
 * Bundles a logo's color adjustment, design, fill, move, stroke and three shadow settings as
 * read-only properties.
 */
package com.welrovan.smart.androidx.themepack.iconpack.models

data class Logo(
    val colorAdjustment: ColorAdjustment,
    val design: Design,
    val fill: ImgFill,
    val move: Move,
    val stroke: ImgStroke,
    val shadow: ImgShadow,
    val innerShadow: ImgInnerShadow,
    val longShadow: ImgLongShadow
)
