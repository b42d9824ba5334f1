/*
 * Sends a like request for an icon pack through a shared API service and reports failures through
 * a suspend callback. Each call checks connectivity and a retry budget, sets up the service when
 * absent and then calls itself again, so retries recurse and share one attempt counter.
 */
package com.welrovan.smart.android.beta.dytheme.api

import android.content.Context
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.dytheme.db.InitResult

object DyApiService {
    private var apiService: IDyApiService? = null

    suspend fun likeIconPack(
        context: Context,
        id: Int,
        onFinish: suspend (String) -> Unit,
        retryCount: Int
    ) : String? {
        if (!isNetworkAvailable(context)) {
            val msg = "Theme $id=> No Internet connection"
            onFinish.invoke(msg)
            return null
        }

        // Counts 0 to 2 proceed. For example, a 403 at count 1 recurses with 3 and stops here.
        if (retryCount >= 3) {
            val msg = "Retry attempts exceeded, Please try again"
            logMessage(msg)
            val msg2 = "Theme  $id=> $msg"
            onFinish.invoke(msg2)
            return null
        }
        // A missing service triggers init. Success spends one attempt on the recursive call, and
        // failure reports through onFinish and returns null.
        val call = apiService ?: run {
            val result = init(context)
            if (result != InitResult.SUCCESS) {
                val msg2 = "Theme  $id=> Retry attempts exceeded, Please try again"
                onFinish.invoke(msg2)
                return null
            }
            return likeIconPack(context, id, onFinish, retryCount + 1)
        }
        return try {
            val responseBody = call.likeIconPack(id)
            // A 403 response is retried, counting as two attempts
            if(responseBody.code()==403) {
                return likeIconPack(context, id, onFinish, retryCount + 2)
            }
            // Non-403 errors are only logged and return null without calling onFinish.
            if (responseBody.isSuccessful) {
                "success"
            } else {
                val code = responseBody.code()
                val errorText = responseBody.errorBody()?.string()
                logMessage("code:$code=> Response: $errorText")
                null
            }
        } catch (e: Exception) {
            logMessage("Error while loading themes: ${e.message}")
            // Falls back to fixed text when the exception carries no message.
            onFinish.invoke(e.message?:"code:=> Unknown error occurred")
            null
        }

    }

}
