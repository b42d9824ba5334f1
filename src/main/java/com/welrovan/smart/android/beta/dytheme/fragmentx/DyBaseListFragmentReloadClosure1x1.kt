package com.welrovan.smart.android.beta.dytheme.fragmentx

import androidx.fragment.app.FragmentActivity

import com.welrovan.smart.android.beta.dytheme.DynamicThemesActivity

internal
class DyBaseListFragmentReloadClosure1x1(private val activity: FragmentActivity) : (Boolean) -> Unit {

    override fun invoke(reload: Boolean) {
        if (activity is DynamicThemesActivity) {
            activity.onLoaded()
        }
    }
}
