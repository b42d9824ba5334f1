/*
 * Fetches icon pack data from a remote service and, for downloads, the file path it returns. Both
 * functions check connectivity and a retry cap first, then use the service held in apiService;
 * while that field is null, init is called and on success the function calls itself with the
 * counter raised by 1. A 403 response retries with the counter raised by 2, and other failures end
 * with null. Errors reach the caller as a message through onFinish, and onFinish(null) signals
 * success.
 */
package com.welrovan.smart.android.beta.dytheme.api

import android.content.Context
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.dytheme.db.DyThemesDatabase
import com.welrovan.smart.android.beta.dytheme.db.InitResult
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyIconPackEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository
import com.welrovan.smart.android.beta.dytheme.utils.toIconPack
import org.json.JSONObject

// Suspending functions that load and download icon packs, retrying on failure and
// reporting errors through a callback.
object DyApiService {

    /**
     * Null until init fills it; both functions check it on every call before using it.
     */
    private var apiService: IDyApiService? = null
    /**
     * Read only on the success path after apiService is non-null; reading it before it is assigned
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var database: DyThemesDatabase

    suspend fun loadIconPack(context: Context, id: String, source: String, onFinish: suspend (String?) -> Unit, retryCount: Int = 0): DyIconPackEntity? {
        if (!context.isNetworkAvailable()) {
            onFinish("Theme $id=> No Internet connection")
            return null
        }
        // The cap counts weighted attempts: starting at 0, two 403 responses give 0→2→4, and the
        // third call stops here; an init round followed by one 403 gives 0→1→3.
        if (retryCount >= 3) {
            logMessage("Retry attempts exceeded, Please try again")
            onFinish("Theme  $id=> Retry attempts exceeded, Please try again")
            return null
        }
        // The recursive call re-reads apiService, which only a successful init leaves non-null; if
        // init fails, null is returned at once.
        val service = apiService ?: if (init(context) == InitResult.SUCCESS) {
            return loadIconPack(context, id, source, onFinish, retryCount + 1)
        } else {
            return null
        }
        try {
            val response = service.getIconPack(id)
            when {
                response.code() == 403 -> {
                    return loadIconPack(context, id, source, onFinish, retryCount + 2)
                }
                response.isSuccessful -> {
                    // A missing body is parsed as an empty JSON object rather than failing on
                    // null.
                    val responseBody = response.body()?.string() ?: "{}"
                    val data = JSONObject(responseBody).toIconPack()
                    // Success is reported before the database insert, so an insert error still
                    // reaches the catch and calls onFinish a second time.
                    onFinish(null)
                    val result = listOf(data)
                    database.dyIconPacksDao().insertIconPacks(result)
                    // The downloaded and liked flags come from local preferences and are set on
                    // the returned entity after it is inserted.
                    result.forEach { entity ->
                        entity.downloaded = DyLocalPrefRepository.isDownloadedIconPack(context, entity.uuid)
                        entity.liked = DyLocalPrefRepository.isLiked(context, TagType.IconPack, entity.id)
                    }
                    return result.first()
                }
                else -> {
                    // The full error body is logged, while the caller gets only a generic message.
                    logMessage("code:${response.code()}=> Response: ${response.errorBody()?.string()}")
                    onFinish("code:=> Unknown error occurred")
                    return null
                }
            }
        } catch (e: Exception) {
            logMessage("Error while loading themes: ${e.message}")
            // Falls back to a generic message when the exception carries none.
            onFinish(e.message ?: "code:=> Unknown error occurred")
            return null
        }
    }

    suspend fun downloadIconPack(context: Context, id: Int, onFinish: suspend (String?) -> Unit, retryCount: Int = 0): String? {
        if (!context.isNetworkAvailable()) {
            onFinish("Theme $id=> No Internet connection")
            return null
        }
        if (retryCount >= 3) {
            logMessage("Retry attempts exceeded, Please try again")
            onFinish("Theme  $id=> Retry attempts exceeded, Please try again")
            return null
        }
        val service = apiService ?: if (init(context) == InitResult.SUCCESS) {
            return downloadIconPack(context, id, onFinish, retryCount + 1)
        } else {
            // Unlike loadIconPack, an init failure here is reported to the caller before returning
            // null.
            onFinish("Theme  $id=> Retry attempts exceeded, Please try again")
            return null
        }
        try {
            val response = service.downloadIconPack(id)
            when {
                response.code() == 403 -> {
                    return downloadIconPack(context, id, onFinish, retryCount + 2)
                }
                response.isSuccessful -> {
                    val responseBody = response.body()?.string() ?: "{}"
                    // The result is the filepath field of the response JSON; no other fields are
                    // read.
                    return JSONObject(responseBody).optString("filepath")
                }
                else -> {
                    // The error body can only be read once
                    val message = "code:${response.code()}=> Response: ${response.errorBody()?.string()}"
                    logMessage(message)
                    onFinish(message)
                    return null
                }
            }
        } catch (e: Exception) {
            logMessage("Error while loading themes: ${e.message}")
            onFinish(e.message ?: "code:=> Unknown error occurred")
            return null
        }
    }

}
