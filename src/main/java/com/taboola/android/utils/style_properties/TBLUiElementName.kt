/*
 * Names the UI elements a style can target; UNKNOWN takes unmatched names.
 */
package com.taboola.android.utils.style_properties

enum class TBLUiElementName {
    TITLE,
    BRANDING,
    UNKNOWN
}
