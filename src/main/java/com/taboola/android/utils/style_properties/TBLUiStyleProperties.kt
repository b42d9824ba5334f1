/*
 * Holds the style values for one UI element, plus factories that fill in fixed defaults for a
 * title or for branding. Only lines and line spacing are mutable, which lets the title builder set
 * them after construction.
 */
package com.taboola.android.utils.style_properties

import android.graphics.Color
import android.graphics.Typeface
import com.taboola.android.utils.TBLDemandLayoutName

data class TBLUiStyleProperties(val name: TBLUiElementName, val typeface: Typeface?, val fontSize: Float?, val fontColor: Int?, var lines: Int? = null, var amountOfSpaceBetweenLines: Float? = null) {
    companion object{
        const val DEFAULT_TITLE_FONT_SIZE = 20f
        const val DEFAULT_TITLE_AMOUNT_OF_LINES = 1

        const val STREAM_TITLE_FONT_SIZE = 18f
        const val STREAM_TITLE_AMOUNT_OF_LINES = 3

        const val BRANDING_FONT_SIZE = 11f
        const val TITLE_AMOUNT_OF_LINE_SPACING = 6f

        @JvmStatic fun createStylePropertiesForTitle(layoutName: String, typeface: Typeface): TBLUiStyleProperties{
            // Only a layoutName equal to TBLDemandLayoutName.DEFAULT.name gets 20f and 1 line;
            // every other name, unknown ones included, gets 18f and 3 lines.
            val fontForTitle = if (layoutName == TBLDemandLayoutName.DEFAULT.name) DEFAULT_TITLE_FONT_SIZE else STREAM_TITLE_FONT_SIZE
            val amountOfLines = if (layoutName == TBLDemandLayoutName.DEFAULT.name) DEFAULT_TITLE_AMOUNT_OF_LINES else STREAM_TITLE_AMOUNT_OF_LINES
            return TBLUiStyleProperties(TBLUiElementName.TITLE, typeface = typeface, fontSize = fontForTitle, fontColor = Color.BLACK, lines = amountOfLines, amountOfSpaceBetweenLines = TITLE_AMOUNT_OF_LINE_SPACING)
        }

        @JvmStatic fun createStylePropertiesForBranding(typeface: Typeface): TBLUiStyleProperties{
            // Branding leaves lines and line spacing null.
            return TBLUiStyleProperties(TBLUiElementName.BRANDING, typeface = typeface, fontSize = BRANDING_FONT_SIZE, fontColor = Color.GRAY)
        }
    }

    // The element name is left out of the textual form
    override fun toString(): String {
        // Only the text form changes; equals and hashCode still come from the data class and
        // compare the name too.
        return "TBLUiStyleProperties(typeface=$typeface, fontSize=$fontSize, fontColor=$fontColor, lines=$lines, amountOfSpaceBetweenLines=$amountOfSpaceBetweenLines)"
    }
}
