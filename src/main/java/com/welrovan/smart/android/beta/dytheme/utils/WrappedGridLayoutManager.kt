/*
 * A GridLayoutManager whose layout pass catches IndexOutOfBoundsException and prints it, so that
 * exception from the superclass does not propagate out of onLayoutChildren.
 */
package com.welrovan.smart.android.beta.dytheme.utils

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class WrappedGridLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }
    }
}
