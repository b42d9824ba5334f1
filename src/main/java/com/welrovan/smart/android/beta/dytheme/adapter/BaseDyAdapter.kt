/*
 * Provides a base RecyclerView adapter that builds the shared loading, empty and header rows
 * itself and passes every other view type to a subclass. It is built either from a list fragment,
 * using that fragment's activity, or from an activity directly; both keep one inflater. Subclasses
 * return the companion's type constants from getItemViewType, fill data through setItems and
 * refresh with update.
 */
package com.welrovan.smart.android.beta.dytheme.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welrovan.smart.android.beta.dytheme.R
import com.welrovan.smart.android.beta.dytheme.fragmentx.DyBaseListFragment
import com.welrovan.smart.android.beta.theme.widget.LoadingView

abstract class BaseDyAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected val activity: Activity
    protected val inflater: LayoutInflater

    /**
     * requireActivity throws IllegalStateException when the fragment is not attached, so this
     * constructor must run only after attachment.
     */
    constructor(fragment: DyBaseListFragment<*>) {
        activity = fragment.requireActivity()
        inflater = LayoutInflater.from(activity)
    }

    constructor(activity: Activity) {
        this.activity = activity
        this.inflater = LayoutInflater.from(activity)
    }

    abstract fun update()
    abstract fun setItems(items: List<T>)

    /**
     * Types 0 to 3 are built here. TYPE_ITEM, and any value not matched, goes to
     * onCreateItemViewHolder.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_CENTER_LOADING -> {
                val view = inflater.inflate(R.layout.adapter_item_dyloading_center, viewGroup, false)
                // Both loading layouts tint their LoadingView with the same fixed color.
                view.findViewById<LoadingView>(R.id.loading_view)
                    .setColor(-12361473)
                OtherViewHolder(view)
            }
            TYPE_LOADING -> {
                val view = inflater.inflate(R.layout.adapter_item_dyloading, viewGroup, false)
                view.findViewById<LoadingView>(R.id.loading_view)
                    .setColor(-12361473)
                OtherViewHolder(view)
            }
            TYPE_EMPTY -> {
                OtherViewHolder(getEmptyLayout(inflater, viewGroup))
            }
            TYPE_HEADER -> {
                val view = inflater.inflate(R.layout.adapter_item_dyheader, viewGroup, false)
                HeaderViewHolder(view)
            }
            else -> onCreateItemViewHolder(viewGroup, viewType)
        }
    }

    protected abstract fun onCreateItemViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    /**
     * Subclasses may override this to supply their own empty view. Passing false keeps the view
     * unattached, because RecyclerView attaches it itself.
     */
    protected open fun getEmptyLayout(inf: LayoutInflater, parent: ViewGroup): View {
        return inf.inflate(R.layout.adapter_item_dyempty, parent, false)
    }

    /**
     * Subclasses' getItemViewType must return these values, and they must stay distinct for the
     * dispatch above.
     */
    companion object {
        const val TYPE_CENTER_LOADING = 0
        const val TYPE_LOADING = 1
        const val TYPE_EMPTY = 2
        const val TYPE_HEADER = 3
        const val TYPE_ITEM = 4

        class OtherViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView)

        class HeaderViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * The title view is looked up once, when the holder is created, so setTitle does no
             * lookup on each bind.
             */
            private val headerTxtView: TextView = itemView.findViewById(R.id.header_title)

            fun setTitle(title: String) {
                headerTxtView.text = title
            }
        }
    }
}
