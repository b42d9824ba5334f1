/*
 * Wraps two remote theme calls, downloading and liking a theme by id, around one shared service
 * reference and a small retry budget. Each call first checks connectivity, then uses the stored
 * service. If the service is still null, it calls init and, on success, calls itself again with a
 * higher retry count. Failures are reported as text through the suspend onFinish callback while
 * the function returns null, and recursion stops once retryCount reaches 3.
 */
package com.welrovan.smart.android.beta.dytheme.api

import android.content.Context
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.dytheme.db.InitResult
import org.json.JSONObject

object DyApiService {
    /**
     * Read once into a local on each attempt; while it is null, every call runs init before it
     * tries the request.
     */
    private var apiService: IDyApiService? = null

    /**
     * Returns the filePath field of the JSON body on success, or null once onFinish has been told
     * why. retryCount counts the budget already spent, so callers normally leave it at 0.
     */
    suspend fun downloadTheme(
        context: Context,
        id: Int,
        onFinish: suspend (msg: String) -> Unit,
        retryCount: Int = 0,
    ): String? {
        val result = if (!isNetworkAvailable(context)) {
            onFinish("Theme $id=> No Internet connection")
            null
        } else if (retryCount < 3) {
            val service = apiService
            if (service != null) {
                try {
                    val response = service.downloadTheme(id)
                    if (response.code() == 403) {
                        // A 403 costs two units of budget. From 0 it retries at 2, while from 1 or
                        // 2 the next call lands in the exceeded branch at 3 or 4.
                        downloadTheme(context, id, onFinish, retryCount + 2)
                    } else {
                        if (response.isSuccessful) {
                            // A missing body parses as an empty object, so optString yields an
                            // empty string rather than null.
                            val json = JSONObject(response.body()?.string() ?: "{}")
                            json.optString("filePath")
                        } else {
                            val content = response.code()
                            // The error body can only be read once, so keep it for the callback too
                            val errorBody = response.errorBody()?.string()
                            logMessage("code:$content=> Response: $errorBody")
                            if (response.code() == 401) {
                                // Only a 401 is retried here, and only when resetClient returns
                                // true. Every other error code goes straight to onFinish with the
                                // kept error body.
                                val isFetchNotCalled = resetClient(context)
                                if (isFetchNotCalled) {
                                    downloadTheme(context, id, onFinish, retryCount + 1)
                                } else {
                                    val errorMsg =
                                        "code:${response.code()}=> Response: $errorBody"
                                    onFinish(errorMsg)
                                    null
                                }
                            } else {
                                val errorMsg =
                                    "code:${response.code()}=> Response: $errorBody"
                                onFinish(errorMsg)
                                null
                            }
                        }
                    }
                } catch (e: Exception) {
                    logMessage("Error while loading themes: ${e.message}")
                    val errorMsg = e.message ?: "code:=> Unknown error occurred"
                    onFinish(errorMsg)
                    null
                }
            } else {
                // With no service yet, a successful init spends one unit of budget. A failed init
                // reports the same message used for an exhausted budget.
                if (init(context) == InitResult.SUCCESS) {
                    downloadTheme(context, id, onFinish, retryCount + 1)
                } else {
                    onFinish("Theme  $id=> Retry attempts exceeded, Please try again")
                    null
                }
            }
        } else {
            logMessage("Retry attempts exceeded, Please try again")
            onFinish("Theme  $id=> Retry attempts exceeded, Please try again")
            null
        }
        return result
    }

    /**
     * Follows the same connectivity, init and retry rules as downloadTheme but returns the literal
     * success on a 2xx response. A non-403 error response is only logged, so onFinish is not
     * called and the caller just sees null.
     */
    suspend fun likeTheme(
        context: Context,
        id: Int,
        onFinish: suspend (msg: String) -> Unit,
        retryCount: Int = 0,
    ): String? {
        val result = if (!isNetworkAvailable(context)) {
            onFinish("Theme $id=> No Internet connection")
            null
        } else if (retryCount < 3) {
            val service = apiService
            if (service != null) {
                try {
                    val response = service.likeTheme(id)
                    if (response.code() == 403) {
                        likeTheme(context, id, onFinish, retryCount + 2)
                    } else {
                        if (response.isSuccessful) {
                            "success"
                        } else {
                            val content = response.code()
                            logMessage("code:$content=> Response: ${response.errorBody()?.string()}")
                            null
                        }
                    }
                } catch (e: Exception) {
                    logMessage("Error while loading themes: ${e.message}")
                    val errorMsg = e.message ?: "code:=> Unknown error occurred"
                    onFinish(errorMsg)
                    null
                }
            } else {
                if (init(context) == InitResult.SUCCESS) {
                    likeTheme(context, id, onFinish, retryCount + 1)
                } else {
                    onFinish("Theme  $id=> Retry attempts exceeded, Please try again")
                    null
                }
            }
        } else {
            logMessage("Retry attempts exceeded, Please try again")
            onFinish("Theme  $id=> Retry attempts exceeded, Please try again")
            null
        }
        return result
    }

}
