package com.cyratra.android.utils.style_properties

enum class TBLUiElementName {
    TITLE,
    BRANDING,
    UNKNOWN
}
