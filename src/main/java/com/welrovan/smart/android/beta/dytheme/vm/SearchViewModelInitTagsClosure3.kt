package com.welrovan.smart.android.beta.dytheme.vm

internal class SearchViewModelInitTagsClosure3(private val callbackInit: (Boolean) -> Unit) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        callbackInit.invoke(p1)
    }
}
