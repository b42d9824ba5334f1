package com.welrovan.smart.android.beta.dytheme

import android.util.Log

object DynamicThemesActivityCompanionHandleReferrerClosure6 : (Int) -> Unit {

    override fun invoke(percent: Int) {
        Log.d("TAG", "Downloading percent -> $percent %")
    }
}
