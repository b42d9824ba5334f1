package com.welrovan.smart.android.beta.dytheme

class DynamicThemesActivityLoadClosure1x2x1(private val activity: DynamicThemesActivity) : () -> Unit {

    override fun invoke() {
        activity.setupAdapter()
    }
}
