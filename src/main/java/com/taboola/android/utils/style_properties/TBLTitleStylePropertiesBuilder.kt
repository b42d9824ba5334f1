/*
 * Adds line count and line spacing to the text builder, fixed to the TITLE element.
 */
package com.taboola.android.utils.style_properties

class TBLTitleStylePropertiesBuilder : TBLTextStylePropertiesBuilder(TBLUiElementName.TITLE.name) {
    private var lines: Int = 0
    private var amountOfSpaceBetweenLines: Float = 0f

    fun setLines(lines: Int = 0): TBLTitleStylePropertiesBuilder {
        this.lines = lines
        return this
    }

    fun setAmountOfSpaceBetweenLines(amountOfSpaceBetweenLines: Float = 0f): TBLTitleStylePropertiesBuilder {
        this.amountOfSpaceBetweenLines = amountOfSpaceBetweenLines
        return this
    }

    override fun build(): TBLUiStyleProperties {
        // The parent's result already holds name, typeface, size and color; only the two title
        // fields are written onto its mutable properties, so unset ones arrive as 0 and 0f rather
        // than null.
        val uiStyleProperties = super.build()
        uiStyleProperties.lines = lines
        uiStyleProperties.amountOfSpaceBetweenLines = amountOfSpaceBetweenLines
        return uiStyleProperties
    }
}
