/*
 * Comparator that sorts wallpaper entities by id from largest to smallest. For ids 3 and 7 it
 * returns compareValues(7, 3), which is positive, so 7 comes first.
 */
package com.welrovan.smart.android.beta.dytheme.repository

import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity
import java.util.Comparator

/**
 * Orders [DyWallpaperEntity]s by descending id.
 */
class DyWallpaperRepositoryGetItemsInlinedSortedByDescendingClosure<T : DyWallpaperEntity> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues(b.id, a.id)
}
