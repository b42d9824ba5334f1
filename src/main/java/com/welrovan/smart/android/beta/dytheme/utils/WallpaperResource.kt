/*
 * Holds one wallpaper's id, title, local file and optional thumbnail string.
 */
package com.welrovan.smart.android.beta.dytheme.utils

import java.io.File

data class WallpaperResource(
    val id: String,
    val title: String,
    val file: File,
    val thumb: String?
)
