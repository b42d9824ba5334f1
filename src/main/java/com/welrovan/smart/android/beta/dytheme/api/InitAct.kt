/*
 * Calls DyApiService.init up to twice, passing the attempt number, and logs each attempt's
 * duration. SUCCESS or ATTEMPT_FAILED ends the loop at once, and any other result moves on to the
 * next attempt. On every exit, initializing is cleared. The Boolean returned is whether
 * DyApiService.apiService is non-null, not the last init result.
 */
package com.welrovan.smart.android.beta.dytheme.api

import android.content.Context
import android.os.SystemClock

import com.welrovan.smart.android.beta.dytheme.db.InitResult

suspend fun initAct2(context: Context) : Boolean {
    for (index in 1..2) {

        val startTime: Long = SystemClock.elapsedRealtime()
        DyApiService.logMessage("Initializing: attempt:=> $index")

        val result = DyApiService.init(context, index)

        val stopTime: Long = SystemClock.elapsedRealtime()
        val time: Long = stopTime - startTime
        DyApiService.logMessage("Initializing result:=> ${result} : time:=> " +
                "${time}ms")

        if (result == InitResult.SUCCESS) {
            DyApiService.logMessage("Initialization success")
            DyApiService.initializing = false
            DyApiService.initializing = false
            return DyApiService.apiService != null
        }

        // ATTEMPT_FAILED stops retrying, whereas other failure results fall through to attempt 2.
        if(result == InitResult.ATTEMPT_FAILED){
            DyApiService.logMessage("Initialization timeout")
            DyApiService.initializing = false
            DyApiService.initializing = false
            return DyApiService.apiService != null
        }
    }
    DyApiService.initializing = false
    return DyApiService.apiService != null
}
