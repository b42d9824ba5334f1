package com.welrovan.smart.android.beta.dytheme.fragmentx

import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity

import kotlinx.coroutines.CoroutineScope

internal class DyDownloadFragmentReloadThemeClosure1x1(
  private val fragment: DyDownloadFragment,
  private val themes: MutableList<DyThemeEntity>
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    fragment.recyclerAdapterTheme.setItems(themes)
  }
}
