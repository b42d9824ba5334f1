/*
 * Shows downloaded wallpapers as a list tab. The wallpaper adapter and repository take the place
 * of the theme ones, and getTagType reports TagType.Wallpaper. The base fragment builds the
 * adapter through initAdapter and fills it from the suspend loadItems.
 */
package com.welrovan.smart.android.beta.dytheme.fragmentx

import com.welrovan.smart.android.beta.dytheme.R
import com.welrovan.smart.android.beta.dytheme.adapterx.DyDownloadWallAdapter
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyWallpaperRepository

class WallDownloadsTab : BaseTabListFragment<DyWallpaperEntity>() {
  override fun getNameRes(): Int = R.string.dy_tab_dl

  override fun initAdapter() {
    recyclerAdapter = DyDownloadWallAdapter(this)
    recyclerAdapter.apply {
      setLayoutId(R.layout.adapter_item_dywallpaper_dl_v)
      // As in the theme downloads tab, setIsDownloaded is not called, so the adapter keeps its
      // default.
      setEmptyPlaceHolderText(resources.getString(R.string.empty_download_wall))
    }
  }

  override suspend fun loadItems(): List<DyWallpaperEntity> {
    // An empty list is returned when no activity is attached.
    val safeContext = activity?.applicationContext ?: return emptyList()
    return DyWallpaperRepository.getInstance().loadDownloads(safeContext)
  }

  override fun getTagType(): TagType = TagType.Wallpaper

  companion object {
    fun newInstance(): WallDownloadsTab {
      return WallDownloadsTab()
    }
  }
}
