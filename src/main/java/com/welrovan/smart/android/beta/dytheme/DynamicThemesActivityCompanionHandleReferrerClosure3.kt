package com.welrovan.smart.android.beta.dytheme

import android.util.Log

object DynamicThemesActivityCompanionHandleReferrerClosure3 : (Int) -> Unit {

    override fun invoke(percent: Int) {
        Log.e("TAG", "Downloading percent -> $percent %")
    }
}
