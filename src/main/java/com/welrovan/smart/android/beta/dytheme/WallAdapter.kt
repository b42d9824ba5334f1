/*
 * Feeds wallpaper resources to a RecyclerView, keeping one placeholder slot while the list is
 * empty and marking the tapped wallpaper by its id. setItems swaps the list and ends the loading
 * state without redrawing, so update() must follow it to rebind every row.
 */
package com.welrovan.smart.android.beta.dytheme

import android.app.Activity
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welrovan.smart.android.beta.dytheme.adapter.BaseDyAdapter
import com.welrovan.smart.android.beta.dytheme.utils.WallpaperResource

class WallAdapter(activity:Activity, private val onItemTap: (WallpaperResource) -> Unit):BaseDyAdapter<WallpaperResource>(activity) {

    private val wallpapers = mutableListOf<WallpaperResource>()
    /**
     * While true, an empty list shows as loading; once setItems has run, an empty list shows as no
     * data.
     */
    private var isLoading = true
    private var selectedWall:String? = null

    override fun setItems(list: List<WallpaperResource>) {
        wallpapers.clear()
        wallpapers.addAll(list)
        isLoading = false
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CreateDyThemeActivity.Companion.WallpaperHolder(inflater.inflate(
            R.layout.item_row_item, parent, false))

    }

    override fun update() {
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CreateDyThemeActivity.Companion.WallpaperHolder) {
            holder.onBindWallpaper(wallpapers[position], selectedWall)
            holder.itemView.setOnClickListener {
                // Stores the tapped wallpaper's id before the callback; update() rebinds all rows
                // so each holder sees the new selection through onBindWallpaper.
                selectedWall = wallpapers[position].id
                onItemTap(wallpapers[position])
                update()
            }

        }

    }

    // 1 = loading, 2 = no data, 4 = wallpaper item
    override fun getItemViewType(position: Int): Int {
        return if (wallpapers.isEmpty()) {
            if (isLoading) {
                1
            } else {
                2
            }
        }else{
            4
        }
    }

    override fun getItemCount(): Int {
        // Example: an empty list yields count 1 for the placeholder, and five wallpapers yield 5,
        // each of type 4.
        return if(wallpapers.isEmpty()) 1 else wallpapers.size
    }
}
