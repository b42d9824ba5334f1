package com.welrovan.smart.android.beta.dytheme.fragmentx

import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity

import kotlinx.coroutines.CoroutineScope

// Pushes the reloaded themes and wallpapers into both adapters.
internal class DyDownloadFragmentReloadListClosure1x1x1(
  private val fragment: DyDownloadFragment,
  private val themes: MutableList<DyThemeEntity>,
  private val wallpapers: MutableList<DyWallpaperEntity>
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    fragment.recyclerAdapterTheme.setItems(themes)
    fragment.recyclerAdapterWall.setItems(wallpapers)
  }
}
