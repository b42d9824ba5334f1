/*
 * Lists the themes the user liked. It uses the same adapter class as the downloads tab, but with
 * the v2 row layout and the downloaded flag set to false. The base fragment drives initAdapter
 * first, then the suspend loadItems.
 */
package com.welrovan.smart.android.beta.dytheme.fragmentx

import com.welrovan.smart.android.beta.dytheme.R
import com.welrovan.smart.android.beta.dytheme.adapterx.DyDownloadThemeAdapter
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyThemeRepository

class ThemeLikedTab : BaseTabListFragment<DyThemeEntity>() {
  override fun getNameRes(): Int = R.string.dy_tab_liked

  override fun initAdapter() {
    recyclerAdapter = DyDownloadThemeAdapter(this)
    recyclerAdapter.apply {
      setLayoutId(R.layout.adapter_item_dytheme_dl_v2)
      setIsDownloaded(false)
      setEmptyPlaceHolderText(resources.getString(R.string.empty_liked_theme))
    }
  }

  override suspend fun loadItems(): List<DyThemeEntity> {
    // A detached fragment has no activity, so this returns an empty list. Otherwise the repository
    // loads the liked themes using the application context.
    val safeContext = activity?.applicationContext ?: return emptyList()
    return DyThemeRepository.getInstance().loadLikedItems(safeContext)
  }

  override fun getTagType(): TagType = TagType.Theme

  companion object {
    fun newInstance(): ThemeLikedTab {
      return ThemeLikedTab()
    }
  }
}
