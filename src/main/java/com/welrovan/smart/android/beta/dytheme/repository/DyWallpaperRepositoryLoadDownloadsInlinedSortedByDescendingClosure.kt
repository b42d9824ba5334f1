/*
 * Comparator that ranks wallpapers by the value ApplyWallpaper.isCurrentWallpaper returns for
 * their uuid and the given wallId, highest first. For a Boolean result, true sorts ahead of false.
 */
package com.welrovan.smart.android.beta.dytheme.repository

import android.content.Context
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity
import com.welrovan.smart.android.beta.dytheme.utils.ApplyWallpaper
import java.util.Comparator

class DyWallpaperRepositoryLoadDownloadsInlinedSortedByDescendingClosure<T : DyWallpaperEntity>(
    private val context: Context,
    private val wallId: Int
) : Comparator<T> {
    /**
     * Each comparison calls isCurrentWallpaper twice, b before a, so a sort makes many such calls.
     * Its answer for a uuid must not change during the sort, or the ordering stops being
     * consistent.
     */
    override fun compare(a: T, b: T): Int =
        compareValues(
            ApplyWallpaper.isCurrentWallpaper(context, b.uuid, wallId),
            ApplyWallpaper.isCurrentWallpaper(context, a.uuid, wallId)
        )
}
