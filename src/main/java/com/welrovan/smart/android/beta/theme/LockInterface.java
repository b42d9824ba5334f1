/*
 * Declares what a lock screen reads from a theme, by name: bitmaps, drawables, colors and an
 * image-view setter, plus a wallpaper and typefaces for time and date.
 */
package com.welrovan.smart.android.beta.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface LockInterface {
    Bitmap loadBitmap(String name);
    Drawable loadDrawable(String name);
    void setImageDrawable(ImageView view, String name, int def);
    int getColor(String name, int color);
    /**
     * Only this method takes a Context.
     */
    Bitmap getWallpaper(Context context) ;
    Typeface getTimeTypeface();
    Typeface getDateTypeface();
}
