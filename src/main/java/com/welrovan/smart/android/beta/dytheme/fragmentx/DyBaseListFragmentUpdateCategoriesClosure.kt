package com.welrovan.smart.android.beta.dytheme.fragmentx

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.welrovan.smart.android.beta.common.dip2px
import com.welrovan.smart.android.beta.dytheme.R
import com.welrovan.smart.android.beta.dytheme.db.entity.DyCategoryEntity

import kotlinx.coroutines.CoroutineScope

internal class DyBaseListFragmentUpdateCategoriesClosure<T>(
    private val categories: List<DyCategoryEntity>,
    private val view: View,
    private val fragment: DyBaseListFragment<T>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (!categories.isEmpty()) {
            val rv: RecyclerView = view.findViewById(R.id.hr_list)
            view.findViewById<View>(R.id.cat_title).visibility = View.VISIBLE
            rv.visibility = View.VISIBLE
            rv.adapter = fragment.CategoryAdapter(categories)
        } else {
            view.findViewById<View>(R.id.hr_list).visibility = View.GONE
            view.findViewById<View>(R.id.cat_title).visibility = View.GONE
            fragment.maxTranslate = fragment.requireActivity().dip2px(95f).toFloat()
            fragment.maxPadding = fragment.requireActivity().dip2px(170f)
            fragment.mRecyclerView.setPadding(0, fragment.maxPadding, 0, 0)
        }
    }
}
