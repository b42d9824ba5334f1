/*
 * Comparator that sorts wallpaper pairs by their Int? second value, highest first. compareValues
 * ranks null lowest, so the swapped arguments put nulls last: 2, null, 5 becomes 5, 2, null.
 */
package com.welrovan.smart.android.beta.dytheme.repository

import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity
import java.util.Comparator

/**
 * Orders [DyWallpaperEntity] pairs by descending second value.
 */
class DyWallpaperRepositoryLoadRelatedItemsInlinedSortedByDescendingClosure<T : Pair<DyWallpaperEntity, Int?>> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues(b.second, a.second)
}
