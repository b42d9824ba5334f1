package com.welrovan.smart.android.beta.dytheme.fragmentx

import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity

import kotlinx.coroutines.CoroutineScope

internal class DyDownloadFragmentReloadWallpapersClosure1x1(
  private val fragment: DyDownloadFragment,
  private val wallpapers: MutableList<DyWallpaperEntity>
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    fragment.recyclerAdapterWall.setItems(wallpapers)
  }
}
