/*
 * A Glide bitmap transformation that shrinks the input by a sampling factor, blurs it with the
 * RenderScript intrinsic and returns the small blurred bitmap. One RenderScript context is created
 * lazily and shared by every instance. The script and allocations for each transform are destroyed
 * after use. equals, hashCode and the disk cache key all depend on radius and sampling, so
 * transforms with equal settings share cache entries.
 */
package com.welrovan.smart.android.beta.theme.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class BlurBitmapTransform extends BitmapTransformation {

    private static final int VERSION = 1;
    /**
     * The default radius, just under the intrinsic's limit of 25.
     */
    private static final int MAX_RADIUS = 24;
    private static final float DEFAULT_DOWN_SAMPLING = 0.4F;

    /**
     * VERSION is part of the disk cache key, so changing it stops old cached results from
     * matching.
     */
    private static final String ID = "com.welrovan.smart.android.beta.theme.image.BlurBitmapTransform." + VERSION;

    private static RenderScript sharedRs;

    private final RenderScript rs;
    private final int radius;
    private final float sampling;

    public BlurBitmapTransform(Context context) {
        this(context, MAX_RADIUS);
    }

    public BlurBitmapTransform(Context context, int radius) {
        this(context, radius, DEFAULT_DOWN_SAMPLING);
    }

    public BlurBitmapTransform(Context context, int radius, float sampling) {
        this.radius = radius;
        this.sampling = sampling;
        rs = obtainRenderScript(context);
    }

    /**
     * Synchronized so that concurrent constructors create only one shared context. The application
     * context keeps the context from holding on to an activity.
     */
    private static synchronized RenderScript obtainRenderScript(Context context) {
        if (sharedRs == null) {
            sharedRs = RenderScript.create(context.getApplicationContext());
        }
        return sharedRs;
    }

    @Override
    public Bitmap transform(@NonNull BitmapPool bitmapPool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();

        // Rounded rather than truncated. For example, 1000x1500 at 0.4 gives 400x600.
        int scaledWidth = Math.round(width * sampling);
        int scaledHeight = Math.round(height * sampling);

        // Converting to ARGB_8888 makes the pixels match the U8_4 element used by the intrinsic.
        Bitmap mutableBitmap = toTransform.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap bitmap = Bitmap.createScaledBitmap(mutableBitmap, scaledWidth, scaledHeight, false);
        // Bitmap.createBitmap(src) can return src itself, which is why recycling below checks
        // identity first.
        Bitmap outputBitmap = Bitmap.createBitmap(bitmap);

        final ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, bitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        theIntrinsic.setRadius(radius);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);

        // The scaled intermediate is recycled only when it is a different object from the returned
        // result. The result keeps the sampled size, not outWidth and outHeight.
        if (bitmap != outputBitmap) bitmap.recycle();
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        return outputBitmap;
    }

    @Override
    public String toString() {
        return "BlurTransformation(radius=" + radius + ", sampling=" + sampling + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof BlurBitmapTransform) {
            BlurBitmapTransform other = (BlurBitmapTransform) o;
            return other.radius == this.radius && other.sampling == this.sampling;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // For example, radius 24 and sampling 0.4 add 24000 and 4 to the constant. The sampling
        // term is truncated, so samplings that differ by less than 0.1 can collide.
        return 1460404552 + radius * 1000 + (int) (sampling * 10);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // For example, radius 24 and sampling 0.4 append "240.4" to ID. CHARSET is the charset
        // Glide's Key defines for cache keys.
        messageDigest.update((ID + radius + sampling).getBytes(CHARSET));
    }
}
