/*
 * Converts colour ints to six-digit hex strings, dropping alpha, and parses strings back to colour
 * ints.
 */
@file:JvmName("IconConfigKt")

package com.welrovan.smart.androidx.themepack.iconpack

import android.graphics.Color

fun Int.toHexColorString(): String {
    return String.format("#%06X", 0xFFFFFF and this)
}

fun String.toColor(): Int {
    return Color.parseColor(this)
}
