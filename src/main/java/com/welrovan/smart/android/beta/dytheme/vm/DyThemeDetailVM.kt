/*
 * Specializes the detail view model for theme entities: likes and sizes are written onto the
 * entity, then itemModel is set directly for a like and posted for a size.
 */
package com.welrovan.smart.android.beta.dytheme.vm

import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyThemeRepository

class DyThemeDetailVM : DyDetailViewModel<DyThemeEntity>(DyThemeRepository.getInstance()) {

    override fun updateLike(like: Boolean, data: DyThemeEntity) {
        data.isLiked=like
        itemModel.value=data
   }

    override fun updateSize(size: String, data: DyThemeEntity) {
        data.fileSizeFormatted=size
        itemModel.postValue(data)
    }

}
