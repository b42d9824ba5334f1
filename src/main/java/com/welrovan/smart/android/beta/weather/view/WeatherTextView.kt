/*
 * Text view that uses the same asset font, cached once in its own companion object, and draws its
 * text with a fixed drop shadow. The shadow is set at construction and set again whenever
 * setTextSize(Float) is called.
 */
package com.welrovan.smart.android.beta.weather.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView

class WeatherTextView @JvmOverloads constructor(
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
        updateShadow(textSize)
    }

    override fun setTextSize(size: Float) {
        super.setTextSize(size)

        updateShadow(size)
    }

    private fun updateShadow(size: Float) {
        // The size argument is unused; the shadow is always radius 4, offset (2, 1), in black at
        // about a quarter opacity.
        setShadowLayer(4.0f, 2.0f, 1.0f, 0x40000000)
    }
}
