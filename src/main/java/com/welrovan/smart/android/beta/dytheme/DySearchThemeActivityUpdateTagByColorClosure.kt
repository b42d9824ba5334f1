package com.welrovan.smart.android.beta.dytheme

internal object DySearchThemeActivityUpdateTagByColorClosure : Function1<Boolean, Unit> {

  override fun invoke(value: Boolean) {

  }

}
