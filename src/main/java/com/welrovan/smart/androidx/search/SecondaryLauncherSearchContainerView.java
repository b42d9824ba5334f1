/*
 * A search container view bound to SecondaryDisplayLauncher, whose constructors only forward to
 * the matching ActivitySearchContainerView constructors, so all its behaviour comes from that base
 * class with the activity type fixed.
 */
package com.welrovan.smart.androidx.search;

import android.content.Context;
import android.util.AttributeSet;

import com.android.launcher3.secondarydisplay.SecondaryDisplayLauncher;

public class SecondaryLauncherSearchContainerView extends ActivitySearchContainerView<SecondaryDisplayLauncher> {

    public SecondaryLauncherSearchContainerView(Context context) {
        super(context);
    }

    public SecondaryLauncherSearchContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SecondaryLauncherSearchContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
