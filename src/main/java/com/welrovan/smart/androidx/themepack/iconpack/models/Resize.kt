/*
 * Height and width are fixed; horizontal and vertical can change after creation.
 */
package com.welrovan.smart.androidx.themepack.iconpack.models

data class Resize(
    val height: Float,
    val width: Float,
    var horizontal: Float,
    var vertical: Float
)
