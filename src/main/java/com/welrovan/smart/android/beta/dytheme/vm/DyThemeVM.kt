/*
 * Binds the generic DyViewModel to theme entities, taking its repository from
 * DyThemeRepository.getInstance().
 */
package com.welrovan.smart.android.beta.dytheme.vm

import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyThemeRepository

class DyThemeVM: DyViewModel<DyThemeEntity>(DyThemeRepository.getInstance())
