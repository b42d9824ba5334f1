/*
 * Content kinds that partition category, color and tag rows, stored by constant name.
 */
package com.welrovan.smart.android.beta.dytheme.db

enum class TagType {
    Theme,
    Wallpaper,
    IconPack
}
