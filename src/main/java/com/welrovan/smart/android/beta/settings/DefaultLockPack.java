/*
 * Fallback lock-screen theme that supplies no custom assets: wallpapers, bitmaps and drawables
 * come back null, and both typefaces are the system default.
 */
package com.welrovan.smart.android.beta.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.welrovan.smart.android.beta.theme.LockInterface;

public class DefaultLockPack implements LockInterface {


    @Override
    public Bitmap getWallpaper(Context context) {
        return null;
    }

    @Override
    public Typeface getDateTypeface() {
        return Typeface.DEFAULT;
    }

    @Override
    public Typeface getTimeTypeface() {
        return Typeface.DEFAULT;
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
    public void setImageDrawable(ImageView img, String name, int id) {
        // The name is ignored and the bundled resource id is set on the view directly.
        img.setImageResource(id);
    }

    @Override
    public int getColor(String name, int id) {
        // Returns the id argument unchanged, so the caller's fallback color is used.
        return id;
    }

}
