// Stand-in for the Taboola SDK's TBLLogger.
package com.taboola.android.utils;

import android.util.Log;

public final class TBLLogger {
    private TBLLogger() {
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
