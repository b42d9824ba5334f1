/*
 * Wraps a shared, lazily created IDyApiService client in two suspend calls: one fetches a
 * wallpaper's file path and the other likes a wallpaper. Both use the same scheme: check
 * connectivity, stop once retryCount reaches the cap, create the client on first use and recurse,
 * and recurse again on a 403. Failures go to the onFinish callback, and the call returns null.
 */
package com.welrovan.smart.android.beta.dytheme.api

import android.content.Context
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.dytheme.db.InitResult
import org.json.JSONObject

object DyApiService {
    private const val MAX_RETRY_ATTEMPTS = 3
    /**
     * Null until init succeeds; both calls share it, so whichever runs first creates it.
     */
    private var apiService: IDyApiService? = null

    suspend fun downloadWallpaper(
        context: Context,
        id: Int,
        onFinish: suspend (String) -> Unit,
        retryCount: Int = 0
    ): String? {
        if (!context.isNetworkAvailable()) {
            onFinish("Theme $id=> No Internet connection")
            return null
        }

        // Traced: a first call at 0 creates the client and recurses at 1, and a 403 then jumps to
        // 3 and stops here. With a ready client, 0 gives 2 on a 403, then 4 after a second 403, so
        // at most two requests go out.
        if (retryCount >= MAX_RETRY_ATTEMPTS) {
            logMessage("Retry attempts exceeded, Please try again")
            onFinish("Theme  $id=> Retry attempts exceeded, Please try again")
            return null
        }
        // Initialise the client on first use, then retry the call
        apiService ?: if (init(context) == InitResult.SUCCESS) return downloadWallpaper(
            context,
            id,
            onFinish,
            retryCount + 1
        ) else {
            // An init failure reports the retry message, with no log.
            onFinish("Theme  $id=> Retry attempts exceeded, Please try again")
            return null
        }

        try {
            // The elvis branch above returns whenever apiService is null, so the non-null
            // assertion holds.
            val res = apiService!!.downloadWallpaper(theme_id = id)
            if (res.code() == 403) {
                return downloadWallpaper(context, id, onFinish, retryCount + 2)
            }

            if (res.isSuccessful) {
                // A missing body is parsed as an empty object, so a missing path still yields a
                // string, not null.
                val data = JSONObject(res.body()?.string() ?: "{}")
                return data.optString("filepath")
            } else {
                val message = "code:${res.code()}=> Response: ${res.errorBody()?.string()}"
                logMessage(message)

                onFinish(message)
            }

        } catch (e: Exception) {
            logMessage("Error while loading themes: ${e.message}")
            // Exceptions, including malformed JSON, are both logged and reported.
            onFinish(e.message ?: "code:=> Unknown error occurred")
        }
        return null
    }

    suspend fun likeWallpaper(
        context: Context,
        id: Int,
        onFinish: suspend (String) -> Unit,
        retryCount: Int = 0
    ): String? {
        if (!context.isNetworkAvailable()) {
            onFinish("Theme $id=> No Internet connection")
            return null
        }

        if (retryCount >= MAX_RETRY_ATTEMPTS) {
            logMessage("Retry attempts exceeded, Please try again")
            onFinish("Theme  $id=> Retry attempts exceeded, Please try again")
            return null
        }
        // Initialise the client on first use, then retry the call
        apiService ?: if (init(context) == InitResult.SUCCESS) return likeWallpaper(
            context,
            id,
            onFinish,
            retryCount + 1
        ) else {
            onFinish("Theme  $id=> Retry attempts exceeded, Please try again")
            return null
        }

        try {
            val res = apiService!!.likeWallpaper(theme_id = id)
            if (res.code() == 403) {
                return likeWallpaper(context, id, onFinish, retryCount + 2)
            }

            if (res.isSuccessful) {
                // A fixed marker; the response body is ignored.
                return "success"
            } else {
                // Unlike downloadWallpaper, a failed response is only logged here, and the caller
                // just gets null.
                logMessage("code:${res.code()}=> Response: ${res.errorBody()?.string()}")
            }

        } catch (e: Exception) {
            logMessage("Error while loading themes: ${e.message}")
            onFinish(e.message ?: "code:=> Unknown error occurred")
        }
        return null
    }

}
