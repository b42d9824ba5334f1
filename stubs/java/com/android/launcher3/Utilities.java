// Stand-in for Launcher3's Utilities (com.android.launcher3).
package com.android.launcher3;

import android.content.Context;
import android.content.pm.LauncherApps;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Build;
import android.os.UserManager;
import android.view.View;

import java.io.Closeable;

public final class Utilities {

    public static final boolean ATLEAST_M = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    public static final boolean ATLEAST_N = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    public static final boolean ATLEAST_O = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    public static final boolean ATLEAST_P = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    public static final boolean ATLEAST_Q = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    public static final boolean ATLEAST_R = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    public static final boolean ATLEAST_S = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    public static final boolean ATLEAST_T = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;

    private static final String THEME_PREFS = "com.android.launcher3.prefs";
    private static final String KEY_DARK_THEME = "launcher_dark_theme";

    private Utilities() {}

    public static boolean isRtl(Resources res) {
        return res.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static int calculateTextHeight(float textSizePx) {
        Paint p = new Paint();
        p.setTextSize(textSizePx);
        Paint.FontMetrics fm = p.getFontMetrics();
        return (int) Math.ceil(fm.bottom - fm.top);
    }

    public static int boundToRange(int value, int lowerBound, int upperBound) {
        return Math.max(lowerBound, Math.min(value, upperBound));
    }

    public static float boundToRange(float value, float lowerBound, float upperBound) {
        return Math.max(lowerBound, Math.min(value, upperBound));
    }

    public static float mapRange(float value, float min, float max) {
        return min + (value * (max - min));
    }

    public static String trim(CharSequence s) {
        if (s == null) return null;
        return s.toString().replaceAll("^[\\s|\\p{javaSpaceChar}]*", "")
                .replaceAll("[\\s|\\p{javaSpaceChar}]*$", "");
    }

    public static boolean isDarkTheme(Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences(THEME_PREFS, Context.MODE_PRIVATE);
        if (prefs.contains(KEY_DARK_THEME)) {
            return prefs.getBoolean(KEY_DARK_THEME, false);
        }
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    public static void setLauncherThemeMode(Context context, boolean dark) {
        context.getSharedPreferences(THEME_PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_DARK_THEME, dark).apply();
    }

    public static LauncherApps getLauncherApps(Context context) {
        return context.getSystemService(LauncherApps.class);
    }

    public static UserManager getUserManager(Context context) {
        return context.getSystemService(UserManager.class);
    }

    /**
     * Any Exception from close is swallowed and nothing is logged, unlike Launcher3, which catches
     * only IOException.
     */
    public static void closeSilently(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }
}
