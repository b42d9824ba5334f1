/*
 * A TextView that applies a bundled font asset, loaded through TypefaceHelper, from every
 * constructor. Views inflated from XML and views built in code therefore share one face. If the
 * helper returns null, the typeface from attributes or theme stays.
 */
package com.welrovan.smart.android.beta.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welrovan.smart.android.beta.utils.TypefaceHelper;

@SuppressLint("AppCompatCustomView")

public  class HelveticaTextView extends TextView {

    public HelveticaTextView(Context context) {
        super(context);
        init();
    }

    public HelveticaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HelveticaTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public HelveticaTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Runs after the superclass constructor, so this typeface replaces any set from XML attributes
     * during construction.
     */
    private void init() {
        Typeface customFont = TypefaceHelper.get(getContext(), "font/helveticanue.ttf");
        if (null != customFont)
            setTypeface(customFont);
    }
}
