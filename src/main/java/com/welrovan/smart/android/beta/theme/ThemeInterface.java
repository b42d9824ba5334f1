/*
 * Declares what a theme offers its callers: colors, bitmaps, drawables and weather images looked
 * up by name, boolean settings by key, three typefaces, colors for the snake game's GameView, and
 * a light-or-dark flag.
 */
package com.welrovan.smart.android.beta.theme;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.welrovan.smart.android.beta.snakegame.GameView;

public interface ThemeInterface {
    int getColor(String name, int color);
    Bitmap loadBitmap(String name);
    boolean hasCustomFolder();
    boolean getBoolean(String key,boolean def);
    Drawable loadDrawable(String name);
    Typeface getTypeface();
    Typeface getWidgetDateTypeface();
    Typeface getWidgetTypeface();
    GameView.GameColor getGameColor();
    /**
     * Lock-screen assets are reached through this nested LockInterface rather than through the
     * theme directly.
     */
    LockInterface getLock();
    boolean isLight();
    Bitmap loadWeather(String name);
}
