/*
 * Base RecyclerView adapter for download lists. It keeps its own list of entities, replaces that
 * list whole on setItems and redraws everything through notifyDataSetChanged. An empty list still
 * yields one row of type TYPE_EMPTY, and the placeholder text set here is written into the empty
 * layout the parent supplies. Subclasses supply the item layout and the downloaded flag.
 */
package com.welrovan.smart.android.beta.dytheme.adapterx

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.welrovan.smart.android.beta.dytheme.R
import com.welrovan.smart.android.beta.dytheme.adapter.BaseDyAdapter

abstract class DyBaseDownloadsAdapter<Entity : Any>(fragment: Fragment) : BaseDyAdapter<Entity>(fragment.requireActivity()) {

    abstract fun setLayoutId(@LayoutRes id: Int)

    abstract fun setIsDownloaded(isDownloaded: Boolean)

    private val items = arrayListOf<Entity>()

    private var emptyText = ""

    fun getItemAt(position: Int) = items[position]

    /**
     * Clearing before adding means the adapter holds only the latest list. The entries are copied
     * into items, so later changes to the caller's list do not reach the adapter.
     */
    override fun setItems(list: List<Entity>) {
        items.clear()
        items.addAll(list)
        update()
    }

    override fun getItemViewType(position: Int): Int {
        return if (items.isEmpty()) TYPE_EMPTY else TYPE_ITEM
    }

    /**
     * An empty list still reports one row, for the placeholder. For example, 0 items gives 1 and 3
     * items gives 3.
     */
    override fun getItemCount(): Int {
        val size = items.size
        return if (size == 0) 1 else size
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun update() {
        notifyDataSetChanged()
    }

    fun setEmptyPlaceHolderText(txt: String) {
        emptyText = txt
    }

    /**
     * The text view is changed only when placeholder text was set; otherwise the layout keeps its
     * own text.
     */
    override fun getEmptyLayout(inf: LayoutInflater, parent: ViewGroup): View {
        val v = super.getEmptyLayout(inf, parent)
        if (emptyText.isNotEmpty()) {
            val tv = v.findViewById<TextView>(R.id.tv_empty_txt)
            tv?.text = emptyText
        }
        return v
    }
}
