/*
 * Paints a darkened blurred bitmap from ImageUtils.getBlurBitmap behind its content. The bitmap is
 * built on an IO thread and set as the background on the main thread when the view is attached or
 * updateBitmap() is called. On API 33 and later, it also reads the system wallpaper's primary
 * color on a background thread and darkens it. That color is used as a flat 90%-alpha background
 * when no blurred bitmap is available. A static weak reference tracks the last bitmap for all
 * instances, and setProgress fades the whole view.
 */
package com.welrovan.smart.android.beta.blur;

import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.RequiresApi;
import androidx.core.graphics.ColorUtils;

import com.welrovan.smart.android.beta.theme.api.AppExecutors;
import com.welrovan.smart.android.beta.theme.blur.ImageUtils;

import java.lang.ref.WeakReference;

public class BlurBackgroundView extends View
{
    /**
     * Gray until updateColors replaces it; written from a background thread by loadColors.
     */
    protected volatile int mBackgroundColor = Color.GRAY;
    /**
     * Static, so shared by every instance; being weak, it does not keep the bitmap alive itself,
     * and setWallpaperColor skips the flat color while it still resolves.
     */
    private static WeakReference<Bitmap> mBitmapCache;

    public BlurBackgroundView(Context context)
    {
        // This constructor neither enables the hardware layer nor loads wallpaper colors; only the
        // two-argument one does.
        super(context, null);
    }

    public BlurBackgroundView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            loadColors();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    private void loadColors()
    {
        // Runs on the shared IO executor; it runs once per two-argument
        // construction.
        AppExecutors.INSTANCE.executeOnIoThread(() ->
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            {
                try
                {
                    WallpaperManager wallpaperManager = (WallpaperManager) getContext().getSystemService(Context.WALLPAPER_SERVICE);
                    // FLAG_SYSTEM reads the home-screen wallpaper; a null result is ignored by
                    // updateColors.
                    WallpaperColors wallpaperColors = wallpaperManager.getWallpaperColors(WallpaperManager.FLAG_SYSTEM);

                    updateColors(wallpaperColors);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    private void updateColors(WallpaperColors wallpaperColors)
    {
        if (wallpaperColors != null)
        {
            // A 0.4 ratio keeps 60% of the primary color: white (255,255,255) becomes
            // (153,153,153).
            mBackgroundColor = ColorUtils.blendARGB(wallpaperColors.getPrimaryColor().toArgb(), Color.BLACK, 0.4f);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    private void setWallpaperColor()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            // Leaves the background unchanged while a cached blurred bitmap is still reachable.
            if (mBitmapCache != null && mBitmapCache.get() != null) return;

            Color color = Color.valueOf(mBackgroundColor);
            // Keeps the RGB channels of mBackgroundColor and replaces its alpha with 0.9.
            setBackgroundColor(Color.argb(0.9f, color.red(), color.green(), color.blue()));
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        if (isInEditMode()) return;

        AppExecutors.INSTANCE.executeOnIoThread(() ->
        {
            Bitmap blurBitmap = blur();
            if (blurBitmap != null)
            {
                // Set only when no reference exists yet; updateBitmap always replaces it.
                if (mBitmapCache == null)
                {
                    mBitmapCache = new WeakReference<>(blurBitmap);
                }
            }
            // The background must be set on the main thread; with no bitmap below API 33, the
            // background is left as it was.
            AppExecutors.INSTANCE.executeOnMainThread(() ->
            {
                if (blurBitmap != null)
                {
                    setBackground(new BitmapDrawable(getResources(), blurBitmap));
                } else
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    {
                        setWallpaperColor();
                    }
                }
            });
        });
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }

    public void updateBitmap()
    {
        AppExecutors.INSTANCE.executeOnIoThread(() ->
        {
            Bitmap blurBitmap = blur();
            if (blurBitmap == null)
            {
                // Clearing the cache after a failed blur lets setWallpaperColor apply the flat
                // color.
                mBitmapCache = null;
            } else
            {
                mBitmapCache = new WeakReference<>(blurBitmap);
            }
            AppExecutors.INSTANCE.executeOnMainThread(() ->
            {
                if (blurBitmap != null)
                {
                    setBackground(new BitmapDrawable(getResources(), blurBitmap));
                } else
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    {
                        setWallpaperColor();
                    }
                }
                // Forces a redraw after the background change.
                invalidate();
            });
        });
    }

    private Bitmap getDiskBlur(Bitmap source)
    {
        // Copies the source into a new ARGB_8888 bitmap of the same size so the dark overlay does
        // not alter the source.
        Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(source, new Matrix(), null);
        // Alpha 0x55 (85 of 255, about 33%) of black darkens the blur.
        canvas.drawColor(0x55000000);
        return bitmap;
    }

    private Bitmap blur()
    {
        if (getContext() == null) return null;
        Bitmap blurBitmap = ImageUtils.getBlurBitmap(getContext());

        if (blurBitmap == null) return null;
        return getDiskBlur(blurBitmap);
    }

    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    public void onWallpaperColorsChanged(WallpaperColors wallpaperColors)
    {
        // Updates the color first, so a failed blur in updateBitmap falls back to the new color.
        updateColors(wallpaperColors);
        updateBitmap();
    }

    public void setProgress(float progress)
    {
        // The progress value is used directly as alpha: 0 is fully transparent and 1 is fully
        // opaque.
        setAlpha(progress);
    }
}
