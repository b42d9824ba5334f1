/*
 * Shows two rounded, wallpaper-shaped thumbnails side by side, one of a bundled image and one of
 * the device's current wallpaper, and lets the user pick one. initWallpaperLayout sizes and fills
 * both views and wires mutually exclusive selection. On done, it either applies the bundled image
 * through updateWallpaper before notifying the callback, or notifies it straight away. Both paths
 * end with IntroCallback.onDone and a blurred-wallpaper refresh through BlurImageTask.
 */
package com.welrovan.smart.android.beta.intro

import android.Manifest
import android.app.Activity
import android.app.WallpaperManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.media.ThumbnailUtils
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.app.ActivityCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory

import com.welrovan.smart.android.beta.snakegame.R
import com.welrovan.smart.android.beta.theme.api.AppExecutors
import com.welrovan.smart.android.beta.theme.blur.BlurImageTask
import com.welrovan.smart.android.beta.theme.blur.ImageUtils
import com.welrovan.smart.android.beta.utils.Tool
import com.welrovan.smart.android.beta.wallpaperpicker.WallpaperPickerActivity
import com.welrovan.smart.androidx.themepack.CustomIconUtils

import java.io.IOException

class IntroLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    companion object {
        @JvmStatic
        fun loadfromXML(context: Context, group: ViewGroup): View {
            // attachToRoot is false: group only supplies layout parameters, and the caller adds
            // the view itself.
            return LayoutInflater.from(context)
                .inflate(com.welrovan.smart.android.beta.R.layout.layout_splash_wallpaper, group, false)
        }
    }

    fun initWallpaperLayout(activity: Activity, callback: IntroCallback) {
        // The bundled image comes from the snakegame R class, while the layout's views use the
        // beta R class.
        val drawable = R.drawable.single_wallpaper
        val point = WallpaperPickerActivity.getDefaultWallpaperSize(activity.windowManager)
        val w = point.x
        // 16 dp in pixels: at density 3.0 that is 48 px.
        val spacing = (16 * resources.displayMetrics.density).toInt()
        val ratio = 1.0f * point.y / point.x
        // Half the width less 2.5 spacings, with the height scaled to the default wallpaper's
        // aspect: 1080 by 1920 at density 3.0 gives 540 - 120 = 420 px wide and 420 × 1.778 = 746
        // px tall.
        val imageIdWidth = (w / 2f - spacing * 2.5f).toInt()
        val imageIdHeight = (imageIdWidth * ratio).toInt()
        val imageWallpaper1 = findViewById<ImageView>(com.welrovan.smart.android.beta.R.id.wallpaper_1)
        val imageWallpaper2 = findViewById<ImageView>(com.welrovan.smart.android.beta.R.id.wallpaper_2)
        // Half a spacing, 24 px at density 3.0.
        val radius = spacing / 2f
        try {
            var roundedBitmap =
                RoundedBitmapDrawableFactory.create(resources,
                    ThumbnailUtils.extractThumbnail(BitmapFactory.decodeResource(resources,
                        drawable),
                        imageIdWidth,
                        imageIdHeight))
            roundedBitmap.cornerRadius = radius
            imageWallpaper1.setImageDrawable(roundedBitmap)
            var l = imageWallpaper1.layoutParams as LinearLayout.LayoutParams
            // Both thumbnails get the same weight, so they split the row's width equally.
            l.weight = imageIdWidth.toFloat()
            l.height = imageIdHeight
            imageWallpaper1.layoutParams = l
            val manager = WallpaperManager.getInstance(context)
            // Falls back to the built-in wallpaper when the current one can't be read
            val wallpaperBitmap: Bitmap? = try {
                // Below M the wallpaper is read directly, through S_V2 only with
                // READ_EXTERNAL_STORAGE granted, and on newer versions it is skipped, leaving
                // null.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    Tool.drawableToBitmap(manager.drawable) as Bitmap
                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2 &&
                    ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                ) {
                    Tool.drawableToBitmap(manager.drawable) as Bitmap
                } else {
                    null
                }
            } catch (e: Exception) {
                // Reached only when reading or converting the wallpaper throws, not when the
                // permission check leaves null.
                Tool.drawableToBitmap(WallpaperManager.getInstance(activity).builtInDrawable)
            }
            if (wallpaperBitmap != null && !wallpaperBitmap.isRecycled) {
                roundedBitmap = RoundedBitmapDrawableFactory.create(resources,
                    ThumbnailUtils.extractThumbnail(wallpaperBitmap,
                        imageIdWidth,
                        imageIdHeight))
                roundedBitmap.cornerRadius = radius
                imageWallpaper2.setImageDrawable(roundedBitmap)
            } else {
                // With no readable wallpaper, the second view shows the bundled thumbnail at half
                // opacity.
                imageWallpaper2.alpha = 0.5f
                imageWallpaper2.setImageDrawable(roundedBitmap)
            }
            l = imageWallpaper2.layoutParams as LinearLayout.LayoutParams
            l.weight = imageIdWidth.toFloat()
            l.height = imageIdHeight
            imageWallpaper2.layoutParams = l
        } catch (e: Exception) {
            // Any failure above, including the layout params cast, leaves the thumbnails partly
            // set, but the click wiring below still runs.
            e.printStackTrace()
        }
        // The bundled image starts selected, and the two listeners keep exactly one view selected.
        imageWallpaper1.isSelected = true
        imageWallpaper1.setOnClickListener {
            imageWallpaper1.isSelected = true
            imageWallpaper2.isSelected = false
        }
        imageWallpaper2.setOnClickListener {
            imageWallpaper2.isSelected = true
            imageWallpaper1.isSelected = false
        }
        findViewById<View>(com.welrovan.smart.android.beta.R.id.btn_done).setOnClickListener {
            if (imageWallpaper1.isSelected) {
                findViewById<View>(com.welrovan.smart.android.beta.R.id.loading_progress_bar).visibility = VISIBLE
                // The first block writes the wallpaper with the application context; the second,
                // passed as the follow-up, notifies the callback, refreshes the blur and hides the
                // progress bar again.
                AppExecutors.executeInSequence(
                    {
                        val context = context.applicationContext
                        updateWallpaper(context, drawable, point)
                    }, {
                        callback.onDone()
                        BlurImageTask.fetchAndUpdateWallpaper(activity)
                        findViewById<View>(com.welrovan.smart.android.beta.R.id.loading_progress_bar).visibility = INVISIBLE
                    })
            } else {
                // Keeping the current wallpaper skips both the write and the progress bar.
                callback.onDone()
                BlurImageTask.fetchAndUpdateWallpaper(activity)
            }
        }
    }

    private fun updateWallpaper(context: Context, id: Int, point: Point) {
        try {
            // The flag is raised before the write and is not cleared here.
            ImageUtils.isWallpaperBlurInProgress = true
            val manager = WallpaperManager.getInstance(context)
            val bitmap = BitmapFactory.decodeResource(context.resources, id)
            manager.setBitmap(bitmap)
            // Uses the same default size that set the thumbnail aspect.
            manager.suggestDesiredDimensions(point.x, point.y)
            CustomIconUtils.setLockColor(bitmap)
            ImageUtils.setWallpaperId(context, bitmap)
        } catch (e: IOException) {
            // Only IOException, which setBitmap can throw, is caught; other exceptions leave this
            // method.
            e.printStackTrace()
        }
    }

    interface IntroCallback {
        fun onDone()
    }
}
