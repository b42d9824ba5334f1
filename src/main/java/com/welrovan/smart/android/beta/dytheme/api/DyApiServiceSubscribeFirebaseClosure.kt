/*
 * Wraps a call to DyApiService.subscribe with the code as a suspend function of a CoroutineScope,
 * so it can serve as a coroutine body.
 */
package com.welrovan.smart.android.beta.dytheme.api

import kotlinx.coroutines.CoroutineScope

internal class DyApiServiceSubscribeFirebaseClosure(private val code: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        DyApiService.subscribe(code)
    }
}
