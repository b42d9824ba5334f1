package com.welrovan.smart.android.beta.dytheme

import androidx.lifecycle.lifecycleScope

import com.welrovan.smart.android.beta.dytheme.utils.UIHelper
import com.welrovan.smart.android.beta.dytheme.utils.WallpaperResource

import kotlinx.coroutines.launch

class CreateDyThemeActivityWallpaperAdapterClosure2x1(private val activity: CreateDyThemeActivity) : (WallpaperResource?) -> Unit {
    override fun invoke(wallpaper: WallpaperResource?) {
        if (wallpaper != null) {
            activity.lifecycleScope.launch {
                activity.selectedWall = wallpaper
                UIHelper.loadWallpaper(wallpaper.file)
                activity.homeScreen.updateWallpaper()
            }
        }
    }
}
