package com.welrovan.smart.android.beta.dytheme

import android.view.View

import kotlinx.coroutines.CoroutineScope

class CreateDyThemeActivityLoadItemsClosure2x1(private val activity: CreateDyThemeActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.themeAdapter.update()
        activity.progressbar.visibility = View.GONE
    }
}
