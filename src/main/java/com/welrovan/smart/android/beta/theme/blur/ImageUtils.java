/*
 * Helpers that produce, store and read back a blurred copy of a wallpaper in a "blur" folder under
 * the app's files directory. blurBitmap shrinks a source to 30 percent, blurs it through BlurKit
 * and writes it as JPEG to a given path, and getBlurBitmap later decodes the stored blur.jpg. The
 * system wallpaper id is recorded in the "UserConfig" preferences. On Android 13 and later, the
 * stored blur is returned only while that same wallpaper is still set.
 */
package com.welrovan.smart.android.beta.theme.blur;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    private final static String TAG = "ImageUtils";

    /**
     * For example, a 1080x2400 source becomes 324x720 before blurring.
     */
    public static final float SCALE = 0.3f;
    /**
     * Passed to BlurKit as the blur radius, inside the 1 to 25 range the intrinsic accepts.
     */
    public static final int BLUR_RADIO = 18;
    public static boolean isWallpaperBlurInProgress = false;

    /**
     * On Android 12 and later, this records the current system wallpaper id before
     * BlurImageTask.updateWallpaper receives the bitmap. It uses commit, so the write is
     * synchronous. On earlier versions no id is stored.
     */
    public static void setWallpaperId(Context context, Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            int wallpaperId = WallpaperManager.getInstance(context).getWallpaperId(WallpaperManager.FLAG_SYSTEM);
            SharedPreferences sharedPreferences = context.getSharedPreferences("UserConfig", Context.MODE_PRIVATE);
            sharedPreferences.edit().putInt("wallpaper_id", wallpaperId).commit();
        }
        BlurImageTask.updateWallpaper(context, bitmap);
    }

    // True when the current system wallpaper is the one this app last recorded
    public static boolean isMyWallpaperId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("UserConfig", Context.MODE_PRIVATE);
        // -1 means no id has been recorded. Both that case and any device before Android 12 return
        // false.
        int defaultId = sharedPreferences.getInt("wallpaper_id", -1);
        if (defaultId != -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return defaultId == WallpaperManager.getInstance(context).getWallpaperId(WallpaperManager.FLAG_SYSTEM);
        }
        return false;
    }

    /**
     * Returns true only when the blurred image was written to dstPath. A null or recycled source,
     * a scaled side that truncates to 0, an immutable scaled bitmap, or any exception all give
     * false. The blurred working bitmap is recycled after saving.
     */
    public static boolean blurBitmap(Context context, Bitmap sourceBitmap, String dstPath) {
        try {
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                Bitmap tempBitmap = buildScaleBitmap(sourceBitmap, SCALE);
                if (tempBitmap == null) {
                    return false;
                }
                // BlurKit writes its result back into this bitmap, so the bitmap has to be
                // mutable.
                if (!tempBitmap.isMutable()) {
                    return false;
                }
                Bitmap resultBitmap = BlurKit.blur(context, tempBitmap, BLUR_RADIO);
                // BlurKit returns the very bitmap it was given, so this checks the scaled copy.
                if (resultBitmap.isRecycled()) {
                    return false;
                }
                boolean result = saveBitmap(resultBitmap, new File(dstPath));

                if (!resultBitmap.isRecycled()) {
                    resultBitmap.recycle();
                }
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sizes are truncated toward zero. For example, 1080x2400 at 0.3 gives 324x720, but a side of
     * 3 pixels gives 0.9, which becomes 0, so the method returns null. The filter flag false means
     * nearest-neighbour sampling.
     */
    public static Bitmap buildScaleBitmap(Bitmap bitmap, float scale) {
        if (bitmap != null && !bitmap.isRecycled()) {
            final int nDstWidth = (int) (bitmap.getWidth() * scale);
            final int nDstHeight = (int) (bitmap.getHeight() * scale);
            if (nDstWidth <= 0 || nDstHeight <= 0) {
                return null;
            }
            return Bitmap.createScaledBitmap(bitmap, nDstWidth, nDstHeight, false);
        }
        return null;
    }

    public static Bitmap getBlurBitmap(Context context) {
        // On Android 13 and later, the stored blur is ignored unless the recorded wallpaper id
        // still matches the current one. Earlier versions skip this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !isMyWallpaperId(context)) {
            return null;
        }
        File file = new File(ImageUtils.getBlurFilePath(context));
        if (!file.exists()) {
            return null;
        }
        try {
            // decodeFile returns null for a file it cannot decode, and that null is passed on to
            // the caller.
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each path getter makes sure the "blur" folder exists, ignoring the mkdirs result, and
     * returns an absolute path. None of them creates the file itself.
     */
    public static String getBlurFilePath(Context context) {
        File directory = new File(context.getFilesDir(), "blur");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File file = new File(directory, "blur.jpg");
        return file.getAbsolutePath();
    }

    public static String getTempBlurFilepath(Context context) {
        File directory = new File(context.getFilesDir(), "blur");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File file = new File(directory, "temp_blur.jpg");
        return file.getAbsolutePath();
    }

    public static String getTempWallpaperFilePath(Context context) {
        File directory = new File(context.getFilesDir(), "blur");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File file = new File(directory, "temp_current_wallpaper.jpg");
        return file.getAbsolutePath();
    }

    public static String getWallpaperFilePath(Context context) {
        File directory = new File(context.getFilesDir(), "blur");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File file = new File(directory, "current_wallpaper.jpg");
        return file.getAbsolutePath();
    }


    /**
     * Deletes blur.jpg only when it exists as a regular file. If it is missing, nothing happens.
     */
    public static void removeBlurFilePath(Context context) {
        String filepath = ImageUtils.getBlurFilePath(context);
        if (!TextUtils.isEmpty(filepath)) {
            File file = new File(filepath);
            if (file != null && file.exists() && file.isFile()) {
                file.delete();
            }
        }
    }

    public static void removeWallpaperFilePath(Context context) {
        String filepath = getWallpaperFilePath(context);
        if (!TextUtils.isEmpty(filepath)) {
            File file = new File(filepath);
            if (file != null && file.exists() && file.isFile()) {
                file.delete();
            }
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 100, replacing any existing file. Returns true only
     * when compress reports success. The stream is closed in finally, even after the early return.
     */
    public static boolean saveBitmap(Bitmap bitmap, File file) {
        FileOutputStream out = null;
        Log.d(TAG, "Saving bitmap to " + file.getAbsolutePath());
        try {
            out = new FileOutputStream(file);
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}
