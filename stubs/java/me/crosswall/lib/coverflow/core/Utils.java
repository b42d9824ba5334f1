// Stand-in for the coverflow library's Utils.
package me.crosswall.lib.coverflow.core;

import android.content.res.Resources;
import android.util.TypedValue;

public final class Utils {
    private Utils() {
    }

    public static int dpToPx(Resources resources, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }
}
