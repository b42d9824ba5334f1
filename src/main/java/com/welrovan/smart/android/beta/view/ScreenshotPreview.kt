/*
 * Sizes the frame to its preview child: preview is measured with the parent's specs, then
 * wallpaper is measured at exactly the same width and height.
 */
package com.welrovan.smart.android.beta.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.welrovan.smart.android.beta.R

class ScreenshotPreview(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    lateinit var wallpaper: ImageView
    lateinit var preview: ImageView
    override fun onFinishInflate() {
        super.onFinishInflate()
        preview = findViewById(R.id.preview)
        wallpaper = findViewById(R.id.wallpaper)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Relies on onFinishInflate having assigned both lateinit children; measuring before that
        // throws.
        super.measureChild(preview, widthMeasureSpec, heightMeasureSpec)
        val width = preview.measuredWidth
        val height = preview.measuredHeight
        super.measureChild(wallpaper, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        setMeasuredDimension(width, height)
    }
}
