/*
 * Comparator that sorts entity pairs by their Int? second value, highest first. compareValues
 * ranks null lowest, so the swapped arguments send nulls last: 2, null, 5 becomes 5, 2, null.
 */
package com.welrovan.smart.android.beta.dytheme.repository

import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import java.util.Comparator

/**
 * Orders [DyThemeEntity] pairs by descending second value.
 */
class DyThemeRepositoryLoadRelatedItemsInlinedSortedByDescendingClosure<T : Pair<DyThemeEntity, Int?>> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues(b.second, a.second)
}
