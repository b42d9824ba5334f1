/*
 * Text view that draws its text in a font loaded from the app's assets. The typeface is created on
 * first use and kept in the companion object, so all instances share one copy. Loading is skipped
 * while isInEditMode is true.
 */
package com.welrovan.smart.android.beta.weather.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView

class FontTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr) {

    companion object {
        var w_typeface: Typeface? = null
    }

    init {
        if (!isInEditMode) {
            if (w_typeface == null) {
                w_typeface = Typeface.createFromAsset(
                    context.assets,
                    "font/weathericons-regular-webfont.ttf"
                )
            }
            typeface = w_typeface
        }

        textSize
    }
}
