// Stand-in for Launcher3's Themes (com.android.launcher3.util).
package com.android.launcher3.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

public class Themes {

    public static int getAttrColor(Context context, int attr) {
        TypedArray ta = context.obtainStyledAttributes(new int[]{attr});
        int colorAccent = ta.getColor(0, 0);
        ta.recycle();
        return colorAccent;
    }

    public static int getNavBarScrimColor(Context context) {
        // A fixed color here; Launcher3 reads it from the theme.
        return Color.argb(0x66, 0, 0, 0);
    }
}
