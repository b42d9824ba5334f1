/*
 * Loads the current static wallpaper, or takes a supplied bitmap, stores it through ImageUtils,
 * writes a blurred copy and announces success with a local broadcast. The companion entry points
 * build an instance and call execute. Execute does all file work in a coroutine on the IO
 * dispatcher and switches to the main dispatcher only to send the broadcast.
 * ImageUtils.isWallpaperBlurInProgress is shared state: it is set before the coroutine starts and
 * cleared on every exit path. Both outputs are written to a temporary path first and then renamed
 * onto the final path.
 */
package com.welrovan.smart.android.beta.theme.blur

import android.Manifest
import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.ThumbnailUtils
import android.os.Build
import android.util.Log
import android.view.WindowManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.welrovan.smart.android.beta.common.ScreenMetricsCompat
import java.io.File
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BlurImageTask {
    /**
     * Holds the application context weakly, so get() can return null later, and that null is
     * passed straight into the ImageUtils calls.
     */
    private val context: WeakReference<Context>
    private var mBitmap: Bitmap? = null

    private constructor(context: Context) {
        this.context = WeakReference(context.applicationContext)
    }

    private constructor(context: Context, bitmap: Bitmap) : this(context) {
        mBitmap = bitmap
    }

    fun execute() {
        // Set before launching so callers see the flag at once; each early return, the failure
        // path and the success broadcast below reset it.
        ImageUtils.isWallpaperBlurInProgress = true
        GlobalScope.launch(Dispatchers.IO) {
            var result: Boolean
            try {
                // The wallpaper is loaded only when no usable bitmap was supplied, as happens with
                // fetchAndUpdateWallpaper.
                if (mBitmap == null || mBitmap!!.isRecycled) {
                    mBitmap = loadWallpaper()
                }
                if (mBitmap == null) {
                    ImageUtils.isWallpaperBlurInProgress = false
                    return@launch
                }
                // If the bitmap is recycled, the task stops here without touching any files.
                if (mBitmap?.isRecycled == true) {
                    ImageUtils.isWallpaperBlurInProgress = false
                    return@launch
                }

                ImageUtils.removeWallpaperFilePath(context.get())
                ImageUtils.removeBlurFilePath(context.get())
                val tempWallpaperPath = ImageUtils.getTempWallpaperFilePath(context.get())
                val tempWallpaperFile = File(tempWallpaperPath)
                if (tempWallpaperFile.exists()) {
                    tempWallpaperFile.delete()
                }
                // The wallpaper file is renamed into place only when the save succeeded; a failed
                // save still lets the blur step run.
                if (ImageUtils.saveBitmap(mBitmap, tempWallpaperFile)) {
                    renameWallpaperFile()
                }
                val tempBlurPath = ImageUtils.getTempBlurFilepath(context.get())
                result = ImageUtils.blurBitmap(context.get(), mBitmap, tempBlurPath)
                // result ends true only if both the blur and the rename onto the final blur path
                // succeed.
                if (result) {
                    result = renameBlurFile(tempBlurPath)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                result = false
            }
            if (result) {
                // The broadcast is sent on the main dispatcher. A null context makes !! throw, the
                // empty catch swallows it, and the flag is still cleared.
                launch(Dispatchers.Main) {
                    try {
                        LocalBroadcastManager.getInstance(
                            context.get()!!
                        )
                            .sendBroadcast(
                                Intent(
                                    "com.welrovan.smart.android.beta.action.ACTION_THEME_WALLPAPER_CHANGED"
                                )
                            )
                    } catch (e: Exception) {
                    }
                    ImageUtils.isWallpaperBlurInProgress = false
                }
            } else {
                ImageUtils.isWallpaperBlurInProgress = false
            }
        }
    }

    fun loadWallpaper(): Bitmap? {
        // On API 33 and above nothing is loaded, so a task without a supplied bitmap ends early.
        if (Build.VERSION.SDK_INT >= 33) {
            return null
        }
        val context = context.get()
        return if (context != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    || context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        ) {
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val size = ScreenMetricsCompat.getScreenSize(wm)
            val wallpaperManager = WallpaperManager.getInstance(context)
            // A non-null wallpaperInfo means a live wallpaper, which has no static image to blur.
            if (wallpaperManager.wallpaperInfo != null) {
                return null
            }
            val wallpaper = wallpaperManager.drawable
            // The image is scaled and center-cropped to the screen size; for example, a 2160x1920
            // image on a 1080x1920 screen keeps its central 1080x1920.
            ThumbnailUtils.extractThumbnail(
                drawableToBitmap(wallpaper),
                size.x,
                size.y
            )
        } else {
            null
        }
    }

    private fun renameBlurFile(filePath: String): Boolean {
        try {
            val fromFile: File = File(filePath)
            val toFile: File = File(ImageUtils.getBlurFilePath(context.get()))
            Log.d(TAG, "renameBlurFile:$toFile")
            return fromFile.renameTo(toFile)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    private fun renameWallpaperFile() {
        try {
            val fromFile: File = File(ImageUtils.getTempWallpaperFilePath(context.get()))
            val toFile: File = File(ImageUtils.getWallpaperFilePath(context.get()))
            fromFile.renameTo(toFile)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        private const val TAG = "BlurImageTask"

        @JvmStatic
        fun fetchAndUpdateWallpaper(context: Context) {
            // Skipped from TIRAMISU on, which matches the early null return in loadWallpaper.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                BlurImageTask(context).execute()
            }
        }

        @JvmStatic
        fun updateWallpaper(context: Context, bitmap: Bitmap) {
            BlurImageTask(context, bitmap).execute()
        }

        fun drawableToBitmap(drawable: Drawable?): Bitmap? {
            // Drawables without a positive intrinsic size, such as those reporting -1, yield null.
            if (drawable == null || drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) {
                return null
            }
            return if (drawable is BitmapDrawable) {
                drawable.bitmap
            } else {
                // Other drawables are drawn into a new ARGB_8888 bitmap at their intrinsic size;
                // for example, a 400x300 drawable gives a 400x300 bitmap.
                val bitmap = Bitmap.createBitmap(
                    drawable.intrinsicWidth,
                    drawable.intrinsicHeight,
                    Bitmap.Config.ARGB_8888
                )
                val canvas = Canvas(bitmap)
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)
                bitmap
            }
        }
    }
}
