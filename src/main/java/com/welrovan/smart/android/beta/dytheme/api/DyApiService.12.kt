/*
 * Fetches one page of wallpapers for the given parts value from the remote API, saves them to the
 * local database and reports them through onFinish. The single suspend method lazily initializes
 * the API client and retries by calling itself recursively with a growing retryCount. Every
 * failure path hands onFinish an empty list, zero counts and an error message.
 */
package com.welrovan.smart.android.beta.dytheme.api

import android.content.Context
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.dytheme.db.DyThemesDatabase
import com.welrovan.smart.android.beta.dytheme.db.InitResult
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository
import com.welrovan.smart.android.beta.dytheme.utils.toDyWallpaper
import org.json.JSONObject

object DyApiService {
    /**
     * Checked before each request; while it is null, init is called and the request is retried.
     */
    private var apiService: IDyApiService? = null
    private lateinit var database: DyThemesDatabase

    suspend fun getWallpapersParts(context: Context, parts: String,page: Int,onFinish: suspend (List<DyWallpaperEntity>, Int, Int, String?) -> Unit,retryCount: Int = 0) {
        if (!isNetworkAvailable(context)) {
            onFinish(emptyList(), 0, 0, "Wallpapers Parts=> No Internet connection")
            return
        }
        // The cap covers all retry kinds: with 403 adding 2 and other retries adding 1, a 403 at
        // count 1 yields a call at 3, which stops here.
        if (retryCount >= 3) {
            logMessage("Retry attempts exceeded, Please try again")
            onFinish(emptyList(), 0, 0, "Wallpapers=> Retry attempts exceeded, Please try again")
            return
        }
        // A local copy lets the null check smart-cast the mutable property.
        val apiService = apiService
        if (apiService == null) {
            val result = init(context)
            // Only a successful init leads to a retry, with the count one higher.
            if (result == InitResult.SUCCESS) {
                getWallpapersParts(context, parts, page, onFinish, retryCount + 1)
            }
            return
        }
        try {
            val response = apiService.getWallpaperParts(parts,page)
            val responseCode=response.code();
            if(responseCode==403){
                getWallpapersParts(context, parts, page, onFinish, retryCount + 2)
                return
            }
            if (response.isSuccessful) {
                val result = mutableListOf<DyWallpaperEntity>()
                // A missing body parses as an empty object, where getJSONArray throws and the
                // catch below reports the error.
                val data = response.body()?.string() ?: "{}"
                val jsonObject = JSONObject(data)
                // optInt yields 0 when the key is absent.
                val totalPages = jsonObject.optInt("totalPages")
                val totalWallpapersCount = jsonObject.optInt("totalWallpapersCount")
                val wallpapersArray = jsonObject.getJSONArray("wallpapers")
                for (i in 0 until wallpapersArray.length()) {
                    // Array entries that are not objects are skipped.
                    val wallpaper = wallpapersArray.optJSONObject(i)
                    wallpaper?.let {
                        val wallpaperItem = toDyWallpaper(it)
                        result.add(wallpaperItem)
                    }
                }
                val dao = database.dyWallpapersDao()
                // Every parsed wallpaper is stored, whatever its status.
                dao.insertOrUpdateWallpapers(result)
                for (i in 0 until result.size) {
                    val wallpaperItem = result[i]
                    // The downloaded and liked flags come from local preferences and are set after
                    // the insert, on the objects handed to onFinish.
                    wallpaperItem.downloaded = DyLocalPrefRepository.isDownloadedWallpaper(context, wallpaperItem.uuid)
                    wallpaperItem.liked = DyLocalPrefRepository.isLiked(context, TagType.Wallpaper, wallpaperItem.id)
                }
                // Only wallpapers with status 1 reach the callback.
                onFinish(result.filter { it.status == 1 }, totalPages, totalWallpapersCount, null)
                return
            } else {
                val responseCode = response.code()
                val errorBody = response.errorBody()?.string()
                logMessage("code:$responseCode=> Response: $errorBody")
                // A 401 resets the client and retries; if the reset fails, control falls through
                // to the generic error.
                if (response.code() == 401) {
                    if (resetClient(context)) {
                        getWallpapersParts(context, parts, page, onFinish, retryCount + 1)
                        return
                    }
                }
            }
        } catch (e: Exception) {
            logMessage("Error while loading wallpapers: ${e.message}")
            onFinish(emptyList(), 0, 0, e.message ?: "code:=> Unknown error occurred")
            return
        }
        // Failed responses that a client reset did not recover end here
        onFinish(emptyList(), 0, 0, "code:=> Unknown error occurred")
    }
}
