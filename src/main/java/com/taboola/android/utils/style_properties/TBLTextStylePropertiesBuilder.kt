/*
 * Collects a typeface, font size and font color through chained setters, each returning the same
 * builder, and build() packs them into a TBLUiStyleProperties. The constructor's element name is
 * matched to TBLUiElementName once; a name with no match is logged and becomes UNKNOWN.
 */
package com.taboola.android.utils.style_properties

import android.graphics.Typeface
import com.taboola.android.utils.TBLLogger
import java.util.Locale

open class TBLTextStylePropertiesBuilder(name: String) {
    val TAG = TBLTextStylePropertiesBuilder::class.java.simpleName

    private var typeface: Typeface? = null
    private var fontSize: Float = 0f
    private var fontColor: Int = 0
    /**
     * Matching ignores case, so "title" and "Title" both give TITLE.
     */
    private val uiName: TBLUiElementName = try {
        TBLUiElementName.valueOf(name.toUpperCase(Locale.ROOT))
    } catch (e: IllegalArgumentException) {
        TBLLogger.e(TAG, e.localizedMessage)
        TBLUiElementName.UNKNOWN
    }


    fun setFontSize(fontSize: Float = 0f): TBLTextStylePropertiesBuilder {
        this.fontSize = fontSize
        return this
    }

    fun setFontColor(fontColor: Int = 0): TBLTextStylePropertiesBuilder {
        this.fontColor = fontColor
        return this
    }

    fun setTypeface(typeface: Typeface? = null): TBLTextStylePropertiesBuilder {
        this.typeface = typeface
        return this
    }

    /**
     * Values never set arrive as 0 and 0f, not null.
     */
    open fun build(): TBLUiStyleProperties {
        return TBLUiStyleProperties(uiName, typeface, fontSize, fontColor)
    }
}
