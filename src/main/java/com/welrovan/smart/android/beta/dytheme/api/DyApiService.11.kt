/*
 * Fetches one page of wallpapers from a remote service, stores every parsed entry in the local
 * database and passes the result to a caller-supplied callback. getWallpapers recurses on itself
 * for retries, sharing the lazily created client held in apiService and the database that init is
 * expected to set up first.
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
    private var apiService: IDyApiService? = null
    /**
     * Used on the success path, so it must be initialized before a response is parsed.
     */
    private lateinit var database: DyThemesDatabase

    // Fetches a page of wallpapers, retries on failure, resets the client on
    // unauthorized responses, parses the result and reports it through a callback.
    suspend fun getWallpapers(
        context: Context,
        page: Int,
        onFinish: suspend (List<DyWallpaperEntity>, String?) -> Unit, retryCount: Int = 0
    ) {
        if (!context.isNetworkAvailable()) {
            onFinish(emptyList(), "Wallpapers=> No Internet connection")
            return
        }
        // Each retry adds to retryCount, so at most three requests are made when starting from
        // zero.
        if (retryCount >= 3) {
            logMessage("Retry attempts exceeded, Please try again")
            onFinish(emptyList(), "Wallpapers=> Retry attempts exceeded, Please try again")
            return
        }
        // Creating the client uses up one retry. If init does not return SUCCESS, the method
        // returns without calling onFinish.
        if (apiService == null) {
            if (init(context) != InitResult.SUCCESS) {
                return
            } else {
                getWallpapers(context, page, onFinish, retryCount + 1)
                return
            }
        }
        try {
            val themesResponse = apiService!!.getWallpapers(page)
            // A 403 adds two to the count. Starting from zero it goes to 2, and a second 403 goes
            // to 4, which stops at the limit check.
            if (themesResponse.code() == 403) {
                getWallpapers(context, page, onFinish, retryCount + 2)
                return
            } else if (!themesResponse.isSuccessful) {
                logMessage("code:${themesResponse.code()}=> Response: ${themesResponse.errorBody()?.string()}")
                // A 401 retries only if resetClient reports success. Otherwise it falls through to
                // the generic error at the end.
                if (themesResponse.code() == 401) {
                    val resetStatus = resetClient(context)
                    if (resetStatus) {
                        getWallpapers(context, page, onFinish, retryCount + 1)
                        return
                    }
                }
            } else {
                val wallpapers = mutableListOf<DyWallpaperEntity>()
                // A missing body parses as an empty object, so getJSONArray throws and the catch
                // block reports the error.
                val jsonObject = JSONObject(themesResponse.body()?.string() ?: "{}")
                jsonObject.optInt("total")
                jsonObject.optInt("page")
                jsonObject.optInt("pageSize")
                val wallpapersArray = jsonObject.getJSONArray("wallpapers")
                logMessage("wallpapers: $page code:${themesResponse.code()}=> Response: ${wallpapersArray.length()}")
                for (i in 0 until wallpapersArray.length()) {
                    val json = wallpapersArray.optJSONObject(i)
                    json?.let {
                        wallpapers.add(it.toDyWallpaper())
                    }
                }
                // All parsed entries are written, whatever their status, before the local
                // downloaded and liked flags are set.
                database.dyWallpapersDao().insertOrUpdateWallpapers(wallpapers)
                wallpapers.forEach {
                    it.downloaded =
                        DyLocalPrefRepository.isDownloadedWallpaper(context, it.uuid)
                    it.liked = DyLocalPrefRepository.isLiked(
                        context,
                        TagType.Wallpaper,
                        it.id
                    )
                }

                // Only entries with status 1 reach the caller. For example, three parsed entries
                // with statuses 1, 0 and 1 deliver two.
                onFinish(wallpapers.toMutableList().filter { it.status == 1 }.toList(), null)
                return
            }
        } catch (e: Exception) {
            logMessage("Error while loading wallpapers: ${e.message}")
            onFinish(emptyList(), e.message ?: "code:=> Unknown error occurred")
            return
        }
        // Reached for a non-success code other than 403, or for a 401 whose client reset failed.
        onFinish(emptyList(), "code:=> Unknown error occurred")
    }

}
