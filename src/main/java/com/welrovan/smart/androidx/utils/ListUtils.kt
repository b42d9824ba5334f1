/*
 * Launcher helpers for several unrelated jobs: turning off view clipping up the parent chain,
 * collecting users and package names from workspace items, ordering contacts and checking whether
 * lists are sorted, scaling drawables to square bitmaps, comparing app lists, and measuring an
 * icon mask's opaque bounds against a 192-pixel reference. Every function is stateless, so calls
 * can come in any order. The two resize functions share the private drawableToBitmap conversion,
 * and getMaskArea and getScale both divide by the same 192 reference.
 */
package com.welrovan.smart.androidx.utils

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.UserHandle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.android.launcher3.ShortcutAndWidgetContainer
import com.android.launcher3.model.GridSizeMigrationUtil
import com.android.launcher3.model.data.AppInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.welrovan.smart.androidx.search.provider.SearchModels

object ListUtils {

    /**
     * The first ShortcutAndWidgetContainer reached is changed too, and the walk stops only after
     * it. If no container is found, every ancestor up to the root is changed.
     */
    fun View.setAllParentsClip(enabled: Boolean) {
        var parent = parent
        // traverse all the parents up to the shortcut container
        while (parent != null && parent is ViewGroup) {
            val viewGroup = parent
            viewGroup.clipChildren = enabled
            viewGroup.clipToPadding = enabled
            parent = viewGroup.parent
            if (viewGroup is ShortcutAndWidgetContainer) {
                return
            }
        }
    }

    /**
     * Null items and items without a user are dropped, and the set collapses duplicate users.
     */
    fun getUsers(list: List<WorkspaceItemInfo?>): Set<UserHandle> {
        return list.filterNotNull()
            .mapNotNull { it.user }
            .toSet()
    }

    /**
     * Items without a targetComponent are skipped, and several components from one package give
     * one entry.
     */
    fun getPackageNames(list: List<WorkspaceItemInfo?>): Set<String> {
        return list.filterNotNull()
            .mapNotNull { it.targetComponent }
            .map { it.packageName }
            .toSet()
    }

    /**
     * Each sort is stable, so the last sort sets the main key: WhatsApp contacts come first, then
     * primary contacts within each group, then names in descending order. For example, of two
     * WhatsApp contacts, the primary one comes first.
     */
    fun sortContacts(list: List<SearchModels.ContactsModel>): List<SearchModels.ContactsModel> {
        return list.sortedByDescending { it.name }
            .sortedByDescending { it.primary }
            .sortedByDescending { it.hasWhatsApp }
    }

    /**
     * The result is true when every adjacent pair compares <= 0, that is, the list does not
     * decrease. Empty and single-element lists count as sorted. Since map is eager, every pair is
     * compared before all runs. Example: [1, 3, 2] gives (1,3) true and (3,2) false, so false.
     */
    fun <T> isAlreadySorted(list: List<T>, comparator: Comparator<T>): Boolean {
        if (list.isEmpty()) return true

        var previous: T = list.first()
        return list.drop(1)
            .map { current ->
                val result = comparator.compare(previous, current) <= 0
                previous = current
                result
            }
            .all { it }
    }

    /**
     * Works like isAlreadySorted, but a pair in which either title is null counts as out of order.
     * So a null title anywhere in a list of two or more gives false.
     */
    fun isAppsAlreadySorted(list: List<AppInfo>, comparator: Comparator<AppInfo>): Boolean {
        if (list.isEmpty()) return true

        var previous: AppInfo = list.first()
        return list.drop(1)
            .map { current ->
                val result =
                    previous.title != null && current.title != null && comparator.compare(
                        previous,
                        current
                    ) <= 0
                previous = current
                result
            }
            .all { it }
    }

    /**
     * Each axis is scaled on its own to size, so the aspect ratio is not kept. Example: 184x92
     * with size 46 gives factors 0.25 and 0.5, so the result is 46x46. With filtering on, the
     * bitmap is wrapped with the system Resources.
     */
    fun resizeDrawable(originalDrawable: Drawable, size: Int): Drawable {
        val bitmap = drawableToBitmap(originalDrawable)
        val width = if (bitmap.width > 0) bitmap.width else 92
        val height = if (bitmap.height > 0) bitmap.height else 92

        val scaleWidth = (size.toFloat() / width)
        val scaleHeight = (size.toFloat() / height)
        val dimen = Matrix()
        dimen.postScale(scaleWidth, scaleHeight)

        val scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, dimen, true)
        return BitmapDrawable(Resources.getSystem(), scaledBitmap)
    }

    /**
     * Scales the same way as resizeDrawable but returns the bitmap without wrapping it.
     */
    fun resizeDrawableToBitmap(originalDrawable: Drawable, size: Int): Bitmap {
        val bitmap = drawableToBitmap(originalDrawable)
        val width = if (bitmap.width > 0) bitmap.width else 92
        val height = if (bitmap.height > 0) bitmap.height else 92

        val scaleWidth = (size.toFloat() / width)
        val scaleHeight = (size.toFloat() / height)
        val dimen = Matrix()
        dimen.postScale(scaleWidth, scaleHeight)
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, dimen, true)
    }

    /**
     * A BitmapDrawable gives back its own bitmap. Any other drawable is drawn onto a new ARGB_8888
     * bitmap at its intrinsic size, or 192 on any axis where that size is not positive.
     */
    private fun drawableToBitmap(drawable: Drawable): Bitmap {
        if (drawable is BitmapDrawable) {
            return drawable.bitmap
        }

        val width: Int = if (drawable.getIntrinsicWidth() > 0) drawable.getIntrinsicWidth() else 192
        val height: Int = if (drawable.getIntrinsicHeight() > 0) drawable.getIntrinsicHeight() else 192
        try {
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // Calling this also changes the bounds the drawable keeps for later draws.
            drawable.setBounds(0, 0, width, height)
            drawable.draw(canvas)

            return bitmap
        } catch (e: IllegalArgumentException) {
            // An invalid size from createBitmap is thrown again with the width and height in the
            // message.
            throw RuntimeException(
                "Error while creating bitmap of size " + width +
                        " x " + height, e
            )
        }
    }

    fun List<GridSizeMigrationUtil.DbEntry>.filterScreen(screenId: Int): List<GridSizeMigrationUtil.DbEntry> =
        this.filter { it.screenId == screenId }.toList()


    fun isSameList(l1: List<AppInfo>, l2: List<AppInfo>): Boolean {
        return l1.deepEquals(l2)
    }

    /**
     * Equal means the same length and, at each position, the same flattened component string and
     * title, so order matters. The size check is needed because zip stops at the shorter list.
     */
    private fun List<AppInfo>.deepEquals(list: List<AppInfo>): Boolean {
        if (this.size != list.size) {
            return false
        }
        return this.zip(list).all { (appInfo1, appInfo2) ->
            (appInfo1.componentName.flattenToString() == appInfo2.componentName.flattenToString()) && (appInfo1.title == appInfo2.title)
        }
    }

    /**
     * Any pixel with non-zero alpha counts as part of the shape. The bounding box of those pixels
     * is turned into the top-left offset and the smaller of the width and height ratios, all
     * divided by 192 whatever the bitmap's real size. Example: a box from (24,24) to (167,167) is
     * 144 wide, giving 0.125, 0.125 and 0.75.
     */
    fun getMaskArea(originalBitmap: Bitmap): FloatArray {
        val bitmap: Bitmap = originalBitmap.extractAlpha()

        // Get pixel data
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)

        // Initialize bounds
        var minX = width
        var maxX = 0
        var minY = height
        var maxY = 0

        // Find the smallest rectangle
        for (y in 0 until height) {
            for (x in 0 until width) {
                val index = y * width + x
                if (pixels[index] != 0) { // Non-transparent pixel
                    minX = minOf(minX, x)
                    maxX = maxOf(maxX, x)
                    minY = minOf(minY, y)
                    maxY = maxOf(maxY, y)
                }
            }
        }

        // Calculate rectangle size
        val rectWidth = maxX - minX + 1
        val rectHeight = maxY - minY + 1

        // Display bounding rectangle coordinates
        Log.d("MaskBitmapAreaFinder", "Bounding Rectangle Coordinates:")
        Log.d("MaskBitmapAreaFinder", "Min X: $minX")
        Log.d("MaskBitmapAreaFinder", "Min Y: $minY")
        Log.d("MaskBitmapAreaFinder", "Max X: $maxX")
        Log.d("MaskBitmapAreaFinder", "Max Y: $maxY")
        Log.d("MaskBitmapAreaFinder", "Width: $rectWidth")
        Log.d("MaskBitmapAreaFinder", "Height: $rectHeight")

        // Boxes of 10 pixels or less on either side fall back to no offset and scale 1.
        if (rectWidth > 10 && rectHeight > 10) {
            // Calculate the X and Y factors
            val xFactor = minX / 192f // Calculate xFactor
            val yFactor = minY / 192f // Calculate yFactor

            // Reference shortcut dimensions
            val shortcutWidth = 192
            val shortcutHeight = 192

            val xScale = rectWidth / shortcutWidth.toFloat() // Calculate xScale
            val yScale = rectHeight / shortcutHeight.toFloat() // Calculate yScale
            val scale = minOf(xScale, yScale)

            Log.d(
                "MaskBitmapAreaFinder",
                "xScale: $xScale X yScale: $yScale => scale: $scale"
            ) // Display xScale and yScale
            Log.d(
                "MaskBitmapAreaFinder",
                "xFactor: $xFactor X yFactor: $yFactor"
            ) // Display xFactor and yFactor

            return floatArrayOf(xFactor, yFactor, scale)
        } else {
            return floatArrayOf(0f, 0f, 1f)
        }
    }

    /**
     * Unlike getMaskArea, this takes the larger ratio. Example: 96x144 gives 0.5 and 0.75, so
     * 0.75. It returns -1 when either side is 10 or less.
     */
    fun getScale(rect: Rect): Float {
        if (rect.width() > 10 && rect.height() > 10) {
            val xScale = rect.width() / 192f // Calculate xScale
            val yScale = rect.height() / 192f // Calculate yScale
            val scale = maxOf(xScale, yScale)

            Log.d(
                "MaskBitmapAreaFinder",
                "xScale: $xScale X yScale: $yScale => scale: $scale"
            ) // Display xScale and yScale
            return scale
        } else {
            return -1f
        }
    }
}
