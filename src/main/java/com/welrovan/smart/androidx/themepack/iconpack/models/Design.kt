/*
 * Holds an icon's design settings: blend mode, letter limit, icon type, compositing and size.
 */
package com.welrovan.smart.androidx.themepack.iconpack.models

import com.welrovan.smart.androidx.themepack.iconpack.IconType

data class Design(
    var blendMode: Int,
    var maxLetters: Int = 1,
    var type: IconType,
    var compositing: Int,
    var size: Float = 1F
)
