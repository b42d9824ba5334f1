/*
 * Top-level model joining a titled, versioned pack's background, logo and effects.
 */
package com.welrovan.smart.androidx.themepack.iconpack.models

data class IconPack(
    val title: String,
    val version: Int,
    val background: Background,
    val logo: Logo,
    val fx: Fx
)
