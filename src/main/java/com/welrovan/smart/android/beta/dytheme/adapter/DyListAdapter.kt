/*
 * Keeps the entity list and a loading flag, and from them works out the row count and each row's
 * view type: real items, then one trailing loading row while loading, or a single centered loading
 * row or empty row when there are no items. setItems, updateLoading and reset each redraw the
 * whole list. Tapping the empty row reloads only when the host is DynamicThemesActivity.
 */
package com.welrovan.smart.android.beta.dytheme.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welrovan.smart.android.beta.dytheme.DynamicThemesActivity
import com.welrovan.smart.android.beta.dytheme.R

abstract class DyListAdapter<Entity>(activity: Activity) :
    BaseDyAdapter<Entity>(activity) {

    /**
     * An empty string keeps the empty layout's own text.
     */
    private var emptyText: String = ""

    private val items = mutableListOf<Entity>()

    fun getItemAt(position: Int): Entity {
        return items[position]
    }

    /**
     * Starts true, so before the first result a list with no items shows the centered loading row
     * rather than the empty row.
     */
    private var isLoading: Boolean = true

    fun setEmptyPlaceHolderText(txt: String) {
        this.emptyText = txt
    }

    override fun getEmptyLayout(inf: LayoutInflater, parent: ViewGroup): View {
        return super.getEmptyLayout(inf, parent).also {
            if (emptyText.isNotEmpty()) {
                it.findViewById<TextView>(R.id.tv_empty_txt)?.let { tv ->
                    tv.text = emptyText
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == TYPE_EMPTY && activity is DynamicThemesActivity) {
            holder.itemView.setOnClickListener {
                activity.reload()
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // With no items and loading, this gives one CENTER_LOADING row; with no items and not
        // loading, one EMPTY row; with five items and loading, positions 0–4 are ITEM and position
        // 5 is LOADING.
        val isEmpty = items.size == 0 && !isLoading
        return if (isEmpty) {
            TYPE_EMPTY
        } else if (position < items.size) {
            TYPE_ITEM
        } else {
            if (items.size == 0) {
                TYPE_CENTER_LOADING
            } else {
                TYPE_LOADING
            }
        }
    }

    override fun getItemCount(): Int {
        val hasMore = isLoading
        // An empty list always reports one row, which is either the empty row or the centered
        // loading row.
        return if (items.size == 0) {
            1
        } else {
            if (hasMore) {
                items.size + 1
            } else {
                items.size
            }
        }
    }

    fun updateLoading(loading: Boolean) {
        isLoading = loading
        update()
    }

    /**
     * Leaves isLoading as it is, so the single row becomes the centered loading row or the empty
     * row depending on that flag.
     */
    fun reset() {
        items.clear()
        notifyDataSetChanged()
    }

    override fun update() {
        notifyDataSetChanged()
    }

    override fun setItems(list: List<Entity>) {
        items.clear()
        items.addAll(list)
        update()
    }
}
