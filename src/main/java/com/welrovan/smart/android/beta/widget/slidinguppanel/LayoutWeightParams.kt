/*
 * Margin layout parameters with an added weight, which is read from android:layout_weight when the
 * parameters are inflated from XML.
 */
package com.welrovan.smart.android.beta.widget.slidinguppanel

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

class LayoutWeightParams : ViewGroup.MarginLayoutParams {

    var weight: Float = 0.toFloat()

    /**
     * The copy constructors leave weight at 0.
     */
    constructor(source: ViewGroup.LayoutParams) : super(source)

    constructor(source: ViewGroup.MarginLayoutParams) : super(source)

    /**
     * Index 0 is layout_weight, the only requested attribute; a missing value gives 0, and the
     * TypedArray is recycled even if the read throws.
     */
    constructor(c: Context, attrs: AttributeSet?) : super(c, attrs) {
        val a = c.obtainStyledAttributes(
            attrs,
            intArrayOf(android.R.attr.layout_weight)
        )
        try {
            this.weight = a.getFloat(0, 0f)
        } finally {
            a.recycle()
        }
    }

    /**
     * Fills the parent in both directions.
     */
    constructor() : super(MATCH_PARENT, MATCH_PARENT)

}
