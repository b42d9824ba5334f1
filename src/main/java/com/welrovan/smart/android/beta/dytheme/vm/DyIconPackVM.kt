/*
 * Binds the generic DyViewModel to icon pack entities, using the repository from
 * DyIconPackRepository.getInstance().
 */
package com.welrovan.smart.android.beta.dytheme.vm

import com.welrovan.smart.android.beta.dytheme.db.entity.DyIconPackEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyIconPackRepository

class DyIconPackVM: DyViewModel<DyIconPackEntity>(DyIconPackRepository.getInstance())
