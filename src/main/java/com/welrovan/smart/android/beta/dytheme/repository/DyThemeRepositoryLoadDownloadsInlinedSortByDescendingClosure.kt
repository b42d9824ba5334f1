/*
 * Comparator that moves themes whose packageName equals applied ahead of all others. Because false
 * ranks below true, the swapped Boolean comparison puts matches first, and every other pair ties.
 */
package com.welrovan.smart.android.beta.dytheme.repository

import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import java.util.Comparator

class DyThemeRepositoryLoadDownloadsInlinedSortByDescendingClosure<T : DyThemeEntity>(
    private val applied: String
) : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        compareValues(b.packageName == applied, a.packageName == applied)
}
