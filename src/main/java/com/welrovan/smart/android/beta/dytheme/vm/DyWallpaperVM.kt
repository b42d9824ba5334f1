/*
 * Binds the generic list view model to wallpaper entities through the shared wallpaper repository.
 */
package com.welrovan.smart.android.beta.dytheme.vm

import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyWallpaperRepository

class DyWallpaperVM : DyViewModel<DyWallpaperEntity>(DyWallpaperRepository.getInstance())
