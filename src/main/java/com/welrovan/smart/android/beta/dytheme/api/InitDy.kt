/*
 * Opens the database, then calls DyApiService.init with attempt numbers from 1 while the coroutine
 * is active and the index is below 3. SUCCESS, ATTEMPT_FAILED and FAILED_NO_NETWORK end at once,
 * and other results advance to the next attempt. FAILED_NO_TOKEN holds the index at 2, so it can
 * repeat until another result arrives or the scope is cancelled. initializing is cleared on each
 * exit from the loop.
 */
package com.welrovan.smart.android.beta.dytheme.api

import android.content.Context
import android.os.SystemClock

import com.welrovan.smart.android.beta.dytheme.db.InitResult

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

suspend  fun CoroutineScope.initDy1(context: Context) {
    DyApiService.getDatabase(context)
    var index = 1
    while (this.isActive && index < 3) {
        val startTime: Long = SystemClock.elapsedRealtime()
        val result = DyApiService.init(context, index)
        val stopTime: Long = SystemClock.elapsedRealtime()
        val time: Long = stopTime - startTime
        DyApiService.logMessage("Initializing dy result:=> ${result}: time:=> " +
                "${time}ms")

        if (result == InitResult.SUCCESS) {
            DyApiService.logMessage("Initialization dy success")
            DyApiService.initializing = false
            return
        }

        if(result == InitResult.ATTEMPT_FAILED || result == InitResult.FAILED_NO_NETWORK){
            DyApiService.logMessage("Initialization dy timeout")
            DyApiService.initializing = false
            return
        }
        // For example, an unlisted failure on attempt 1 gives index 2, and a second one gives 3,
        // which ends the loop.
        index++
        // Without a token, wait briefly and keep retrying as the second attempt
        if(result == InitResult.FAILED_NO_TOKEN) {
            delay(500)
            index = 2
        }
    }

    DyApiService.initializing = false
}
