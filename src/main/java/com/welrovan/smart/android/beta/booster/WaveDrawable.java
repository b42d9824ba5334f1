/*
 * Wraps one other drawable and paints it twice per draw: first greyed at alpha 120 over the full
 * bounds, then in its own colours clipped to the region below a sine line. updateProgress is the
 * only input. It sets the fill height and moves the wave phase, so the wave moves only as often as
 * progress is updated.
 */
package com.welrovan.smart.android.beta.booster;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a drawable greyed out and fills it with its own colours from the bottom up to the
 * current progress, along a moving wave.
 */
public class WaveDrawable extends Drawable {

    private static final int WAVE_COUNT = 2;

    private final Drawable mDrawable;
    private final ColorFilter mGreyFilter;
    private final Path mWavePath = new Path();
    private int mProgress;
    private float mWaveOffset;

    public WaveDrawable(Drawable drawable) {
        mDrawable = drawable;
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0f);
        mGreyFilter = new ColorMatrixColorFilter(matrix);
    }

    public void updateProgress(int progress) {
        // Clamps to 0..100 and advances the phase by 0.08 radians on every call, even when the
        // value is unchanged.
        mProgress = Math.max(0, Math.min(100, progress));
        mWaveOffset += 0.08f;
        invalidateSelf();
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        if (mDrawable != null) mDrawable.setBounds(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        if (mDrawable == null) return;
        Rect b = getBounds();
        mDrawable.setColorFilter(mGreyFilter);
        // The wrapped drawable's filter and alpha are set on each pass and left as no filter and
        // alpha 255 when draw returns.
        mDrawable.setAlpha(120);
        mDrawable.draw(canvas);

        // Fill line in pixels: bounds 0 to 200 high at 25% give 200 - 50 = 150.
        float level = b.bottom - b.height() * (mProgress / 100f);
        // Amplitude is 4% of the height, flattened to 0 at 0 and 100 so an empty or full shape
        // shows no wave edge.
        float amplitude = mProgress <= 0 || mProgress >= 100 ? 0 : b.height() * 0.04f;
        mWavePath.reset();
        mWavePath.moveTo(b.left, b.bottom);
        int steps = 32;
        // 33 points across the width cover WAVE_COUNT full sine periods; together with the two
        // bottom corners they close the fill region.
        for (int i = 0; i <= steps; i++) {
            float x = b.left + b.width() * i / (float) steps;
            double angle = (i / (float) steps) * Math.PI * 2 * WAVE_COUNT + mWaveOffset;
            mWavePath.lineTo(x, (float) (level + Math.sin(angle) * amplitude));
        }
        mWavePath.lineTo(b.right, b.bottom);
        mWavePath.close();

        // Restoring to the saved count removes the clip, so later drawing on the same canvas is
        // not clipped.
        int save = canvas.save();
        canvas.clipPath(mWavePath);
        mDrawable.setColorFilter(null);
        mDrawable.setAlpha(255);
        mDrawable.draw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    public int getIntrinsicWidth() {
        return mDrawable == null ? -1 : mDrawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mDrawable == null ? -1 : mDrawable.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
