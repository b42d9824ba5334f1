package com.welrovan.smart.android.beta.dytheme

import kotlinx.coroutines.CoroutineScope

class DynamicThemesActivityLoadClosure1x3x1(private val activity: DynamicThemesActivity) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.load()
    }
}
