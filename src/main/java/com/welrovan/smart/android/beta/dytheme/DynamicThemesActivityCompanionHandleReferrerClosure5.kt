package com.welrovan.smart.android.beta.dytheme

object DynamicThemesActivityCompanionHandleReferrerClosure5 : (Boolean) -> Unit {

    override fun invoke(isSuccess: Boolean) {}
}
