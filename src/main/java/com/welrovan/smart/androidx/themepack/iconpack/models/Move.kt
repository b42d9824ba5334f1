/*
 * Mutable offsets and whole-number rotation; enabled defaults to true when omitted.
 */
package com.welrovan.smart.androidx.themepack.iconpack.models

data class Move(
    var vertical: Float,
    var horizontal: Float,
    var rotation: Int,
    var enabled: Boolean = true
)
