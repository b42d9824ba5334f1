/*
 * Draws a blurred, darkened copy of a supplied bitmap. setBlurredView shrinks the bitmap by a
 * factor of eight and runs a separable box blur once, storing the result. While blur is enabled,
 * onDraw scales that small bitmap up to cover the view, centred, and lays a translucent black wash
 * over it.
 */
package com.welrovan.smart.android.beta.screenlock.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BlurringView extends View {
    private static final int DOWNSAMPLE = 8;
    private static final int RADIUS = 4;
    private static final int OVERLAY_COLOR = 0x55000000;

    private Bitmap mBlurredBitmap;
    private boolean mBlurEnabled = false;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix mMatrix = new Matrix();

    public BlurringView(Context context) {
        super(context);
    }

    public BlurringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurringView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBlurEnabled(boolean enabled) {
        // Skips the redraw when the flag is unchanged.
        if (mBlurEnabled == enabled)
            return;
        mBlurEnabled = enabled;
        invalidate();
    }

    public void setBlurredView(Bitmap source) {
        // The blur runs on the calling thread each time a bitmap is supplied; passing null clears
        // the image.
        mBlurredBitmap = source == null ? null : blur(source);
        invalidate();
    }

    private static Bitmap blur(Bitmap source) {
        // Dividing by 8 cuts the work and widens the visible blur: a 1080x1920 source becomes
        // 135x240. The max(1, ...) keeps sources narrower than 8px from giving a zero size.
        int w = Math.max(1, source.getWidth() / DOWNSAMPLE);
        int h = Math.max(1, source.getHeight() / DOWNSAMPLE);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // A horizontal pass into tmp, then a vertical pass back into pixels, gives a
        // two-dimensional box blur of radius 4.
        boxBlur(pixels, tmp, w, h, true);
        boxBlur(tmp, pixels, w, h, false);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        // createScaledBitmap can hand back the source itself when no scaling is needed, so only a
        // new copy is recycled.
        if (small != source)
            small.recycle();
        return out;
    }

    /**
     * Averages each channel over up to 2*RADIUS+1 neighbours along a row or a column. At the edges
     * the window is clipped and n counts only the pixels inside it, so edge pixels average fewer
     * values.
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++) {
                    int c = horizontal ? in[line * w + k] : in[k * w + line];
                    // The unsigned shift keeps alpha in 0..255; a signed shift would sign-extend
                    // opaque colours into negative values.
                    a += c >>> 24;
                    r += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    b += c & 0xFF;
                    n++;
                }
                int index = horizontal ? line * w + i : i * w + line;
                out[index] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mBlurEnabled || mBlurredBitmap == null || getWidth() == 0 || getHeight() == 0)
            return;
        // Taking the larger ratio makes the bitmap cover the whole view. The translation centres
        // the overflow, and the view edges cut it off.
        float scale = Math.max(getWidth() / (float) mBlurredBitmap.getWidth(),
                getHeight() / (float) mBlurredBitmap.getHeight());
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((getWidth() - mBlurredBitmap.getWidth() * scale) / 2f,
                (getHeight() - mBlurredBitmap.getHeight() * scale) / 2f);
        canvas.drawBitmap(mBlurredBitmap, mMatrix, mPaint);
        canvas.drawColor(OVERLAY_COLOR);
    }
}
