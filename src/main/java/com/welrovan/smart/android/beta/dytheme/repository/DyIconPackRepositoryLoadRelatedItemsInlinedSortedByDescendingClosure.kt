package com.welrovan.smart.android.beta.dytheme.repository

// Orders pairs by their second value, highest first.
class DyIconPackRepositoryLoadRelatedItemsInlinedSortedByDescendingClosure<T> : Comparator<Pair<T, Int>> {
    override fun compare(o1: Pair<T, Int>, o2: Pair<T, Int>) =
        compareValues(o2.second, o1.second)
}
