package com.welrovan.smart.android.beta.dytheme.utils

import android.graphics.Typeface

import java.io.File

data class FontResource(
    val name: String,
    val file: File
) {
    // Falls back to the default typeface when the font file can't be loaded
    val typeface: Typeface get() = try {
        Typeface.createFromFile(file.absolutePath)
    } catch (e: Exception) {
        Typeface.DEFAULT
    }
}
