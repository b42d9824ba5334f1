/*
 * Comparator that sorts theme entities by id from largest to smallest by passing its arguments to
 * compareValues in swapped order.
 */
package com.welrovan.smart.android.beta.dytheme.repository

import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import java.util.Comparator

/**
 * Orders [DyThemeEntity]s by descending id.
 */
class DyThemeRepositoryGetItemsInlinedSortedByDescendingClosure<T : DyThemeEntity> : Comparator<T> {
    /**
     * For ids 3 and 7 this returns compareValues(7, 3), which is positive, so 7 sorts before 3.
     */
    override fun compare(a: T, b: T): Int = compareValues(b.id, a.id)
}
