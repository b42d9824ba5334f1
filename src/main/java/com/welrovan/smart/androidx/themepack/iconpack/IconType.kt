/*
 * Rendering modes IconPackDrawable switches on when producing the logo bitmap.
 */
package com.welrovan.smart.androidx.themepack.iconpack

enum class IconType {
    ADAPTIVE, NON_ADAPTIVE, MINIMAL_ICON, TEXTUAL_ICON
}
