/*
 * Blurs a bitmap in place with the RenderScript blur intrinsic and returns that same bitmap. Each
 * call creates its own RenderScript context and allocations and releases them in finally, so
 * nothing is kept between calls. RenderScript failures are logged and rethrown, while errors
 * during release are swallowed.
 */
package com.welrovan.smart.android.beta.theme.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BlurKit {

    /**
     * scaledBitmap must be mutable because the result is copied back into it. radio becomes the
     * intrinsic's radius, which ScriptIntrinsicBlur accepts only above 0 and up to 25.
     */
    public static Bitmap blur(Context context, Bitmap scaledBitmap, int radio) {
        Allocation input = null;
        ScriptIntrinsicBlur scriptIntrinsicBlur = null;
        Allocation output = null;
        RenderScript renderScript = null;
        try {
            renderScript = RenderScript.create(context.getApplicationContext());
            renderScript.setMessageHandler(new RenderScript.RSMessageHandler());
            input = Allocation.createFromBitmap(renderScript, scaledBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            // The output takes the input's type, so it has the same width, height and element
            // layout as the bitmap it is copied back into.
            output = Allocation.createTyped(renderScript, input.getType());
            // U8_4 means four 8-bit channels per pixel, which matches ARGB_8888 bitmaps.
            scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            scriptIntrinsicBlur.setInput(input);
            scriptIntrinsicBlur.setRadius(radio);
            scriptIntrinsicBlur.forEach(output);
            // Copying back into the input is why the method returns the object it was given.
            output.copyTo(scaledBitmap);
        } catch (RSRuntimeException e) {
            e.printStackTrace();
            // The caller still sees the failure, and finally still releases everything created so
            // far.
            throw e;
        } finally {
            try {
                if (renderScript != null) {
                    renderScript.destroy();
                }
                if (input != null) {
                    input.destroy();
                }
                if (output != null) {
                    output.destroy();
                }
                if (scriptIntrinsicBlur != null) {
                    scriptIntrinsicBlur.destroy();
                }
            } catch (Exception e) {
            }
        }
        return scaledBitmap;
    }
}
