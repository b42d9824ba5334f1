/*
 * Feeds theme entities to a RecyclerView, keeping one placeholder slot while the list is empty and
 * marking the tapped theme by its package name. setItems replaces the list and ends the loading
 * state without redrawing, so callers follow it with update(), which rebinds every row.
 */
package com.welrovan.smart.android.beta.dytheme

import android.app.Activity
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welrovan.smart.android.beta.dytheme.adapter.BaseDyAdapter
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity

class ThemeAdapter(activity: Activity, private val onItemTap: (DyThemeEntity) -> Unit) : BaseDyAdapter<DyThemeEntity>(activity) {

    private val themes = mutableListOf<DyThemeEntity>()
    /**
     * Starts true so an empty list reads as loading until the first setItems call; after that, an
     * empty list reads as no data.
     */
    private var isLoading = true
    private var selectedTheme: String? = null

    override fun setItems(list: List<DyThemeEntity>) {
        themes.clear()
        themes.addAll(list)
        isLoading = false
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CreateDyThemeActivity.Companion.WallpaperHolder(
            inflater.inflate(
                R.layout.item_row_item, parent, false
            )
        )

    }

    // 1 = loading, 2 = no data, 4 = theme item
    override fun getItemViewType(position: Int): Int {
        return if (themes.isEmpty()) {
            if (isLoading) {
                1
            } else {
                2
            }
        } else {
            4
        }
    }

    override fun update() {
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CreateDyThemeActivity.Companion.WallpaperHolder) {
            holder.onBind(themes[position], selectedTheme)
            holder.itemView.setOnClickListener {
                // Records the tapped theme's package name before calling back; update() then
                // rebinds all rows so every holder receives the new selection.
                selectedTheme = themes[position].packageName
                onItemTap(themes[position])
                update()
            }

        }
    }

    override fun getItemCount(): Int {
        // Example: before setItems the count is 1 with type 1, after setItems(emptyList()) it is 1
        // with type 2, and with three themes it is 3.
        return if (themes.isEmpty()) 1 else themes.size
    }
}
