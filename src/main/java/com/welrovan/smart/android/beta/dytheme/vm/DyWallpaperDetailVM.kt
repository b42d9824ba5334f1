/*
 * Wallpaper detail view model on the shared wallpaper repository. Each override changes the given
 * entity in place and emits it again through itemModel.
 */
package com.welrovan.smart.android.beta.dytheme.vm

import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyWallpaperRepository

class DyWallpaperDetailVM : DyDetailViewModel<DyWallpaperEntity>(DyWallpaperRepository.getInstance()) {
    // override hàm cập nhật size và like
    override fun updateLike(like: Boolean, data: DyWallpaperEntity) {
        data.isLiked = like
        // setValue must run on the main thread. updateSize posts instead, so it can be called from
        // any thread.
        itemModel.value = data
    }

    override fun updateSize(size: String, data: DyWallpaperEntity) {
        data.fileSizeFormatted = size
        itemModel.postValue(data)
    }

}
