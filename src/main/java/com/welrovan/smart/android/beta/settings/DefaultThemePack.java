/*
 * Fallback launcher theme built from fixed values: bitmap, drawable and weather lookups return
 * null, colors and booleans return the caller's default, every typeface is the system default, and
 * the theme reports itself as dark rather than light. A single DefaultLockPack is created in the
 * constructor and returned by getLock on every call, so lock-screen lookups get the same fallback
 * behaviour.
 */
package com.welrovan.smart.android.beta.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.welrovan.smart.android.beta.snakegame.GameView;
import com.welrovan.smart.android.beta.theme.LockInterface;
import com.welrovan.smart.android.beta.theme.ThemeInterface;

public class DefaultThemePack implements ThemeInterface{
    private final DefaultLockPack defaultLockPack;

    public DefaultThemePack(Context context) {
        defaultLockPack = new DefaultLockPack();
    }

    @Override
    public int getColor(String name, int id) {
        // The id argument comes back unchanged and serves as the color.
        return id;
    }

    @Override
    public boolean isLight() {
        return false;
    }

    @Override
    public Bitmap loadBitmap(String name) {
        return null;
    }

    @Override
    public Drawable loadDrawable(String name) {
        return null;
    }


    @Override
    public Typeface getTypeface() {
        return Typeface.DEFAULT;
    }

    @Override
    public Bitmap loadWeather(String w) {
        return null;
    }

    @Override
    public boolean hasCustomFolder() {
        return true;
    }

    @Override
    public Typeface getWidgetTypeface() {
        return Typeface.DEFAULT;
    }

    @Override
    public Typeface getWidgetDateTypeface() {
        return Typeface.DEFAULT;
    }

    @Override
    public GameView.GameColor getGameColor() {
        // A new GameColor is built on each call, so every caller gets its own instance.
        return new GameView.GameColor();
    }

    @Override
    public LockInterface getLock() {
        return defaultLockPack;
    }

    @Override
    public boolean getBoolean(String name, boolean defaul) {
        // Always the caller's default, since this theme defines no flags of its own.
        return defaul;
    }
}
