/*
 * Gives SearchViewModel icon-pack entities, backed by the shared DyIconPackRepository instance.
 */
package com.welrovan.smart.android.beta.dytheme.vm

import com.welrovan.smart.android.beta.dytheme.db.entity.DyIconPackEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyIconPackRepository

class SearchIconVM : SearchViewModel<DyIconPackEntity>(DyIconPackRepository.instance) {
}
