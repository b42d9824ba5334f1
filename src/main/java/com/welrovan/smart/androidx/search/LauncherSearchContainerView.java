/*
 * Fixes the launcher activity as the host type of the generic search container; each constructor
 * only forwards its arguments.
 */
package com.welrovan.smart.androidx.search;

import android.content.Context;
import android.util.AttributeSet;

import com.android.launcher3.Launcher;

public class LauncherSearchContainerView extends ActivitySearchContainerView<Launcher> {

    public LauncherSearchContainerView(Context context) {
        super(context);
    }

    public LauncherSearchContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LauncherSearchContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
