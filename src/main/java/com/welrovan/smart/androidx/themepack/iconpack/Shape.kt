/*
 * Background outlines IconPackDrawable can draw behind the logo.
 */
package com.welrovan.smart.androidx.themepack.iconpack

enum class Shape {
    CIRCLE, SQUARE, RECTANGLE, POLYGON, ROUNDED_RECT
}
