/*
 * Gives SearchViewModel theme entities, backed by the shared DyThemeRepository instance.
 */
package com.welrovan.smart.android.beta.dytheme.vm

import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyThemeRepository

class SearchThemeVM : SearchViewModel<DyThemeEntity>(DyThemeRepository.instance) {
}
