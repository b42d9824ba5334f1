/*
 * Specializes the detail view model for icon pack entities by writing the like flag or the
 * formatted size onto the entity itself and republishing that same object through itemModel.
 */
package com.welrovan.smart.android.beta.dytheme.vm

import com.welrovan.smart.android.beta.dytheme.db.entity.DyIconPackEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyIconPackRepository

class DyIconPackDetailVM: DyDetailViewModel<DyIconPackEntity>(
    DyIconPackRepository.getInstance()
) {
    override fun updateLike(like: Boolean, data: DyIconPackEntity) {
        data.isLiked=like
        itemModel.value=data
    }

    override fun updateSize(size: String,data: DyIconPackEntity) {
        data.fileSizeFormatted=size
        itemModel.postValue(data)
    }
}
