/*
 * Fetches wallpapers for a category, color or tag from the remote API, stores them in the local
 * database and returns the ones with status 1, marked with the locally saved download and like
 * state. The object keeps one API client and database; when the client is missing it calls init
 * and repeats the request. A retry counter stops the recursion.
 */
package com.welrovan.smart.android.beta.dytheme.api

import android.content.Context
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.dytheme.db.DyThemesDatabase
import com.welrovan.smart.android.beta.dytheme.db.InitResult
import com.welrovan.smart.android.beta.dytheme.db.QueryType
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository
import com.welrovan.smart.android.beta.dytheme.utils.toDyWallpaper
import org.json.JSONArray

object DyApiService {
    private var apiService: IDyApiService? = null
    private lateinit var database: DyThemesDatabase

    suspend fun getWallpapersByTypeId(
        context: Context,
        queryType: QueryType,
        queryId: Int,
        retryCount: Int
    ): List<DyWallpaperEntity> {
        if (!isNetworkAvailable(context)) return emptyList()
        // A 403 adds two attempts, so starting from 0 a first 403 retries at 2 and a second 403
        // reaches 4, which stops here.
        if (retryCount >= 3) {
            logMessage("Retry attempts exceeded, Please try again")
            return emptyList()
        }

        if (apiService == null) {
            if (init(context) != InitResult.SUCCESS)
                return emptyList()
            // The retry is counted, so repeated init calls that leave the client null still end at
            // the limit.
            return getWallpapersByTypeId(context, queryType, queryId, retryCount + 1)
        }
        try {
            val response = when (queryType) {
                QueryType.CATEGORY -> apiService!!.getWallpapersByCategoryId(queryId)
                QueryType.COLOR -> apiService!!.getWallpapersByColorId(queryId)
                else -> apiService!!.getWallpapersByTagId(queryId)
            }
            if (response.code() == 403) {
                return getWallpapersByTypeId(context, queryType, queryId, retryCount + 2)
            }
            if (response.isSuccessful) {
                val themeList = ArrayList<DyWallpaperEntity>()
                // A missing body is read as an empty array, giving an empty list and a count of 0.
                val string = response.body()?.string() ?: "[]"
                val jArr = JSONArray(string)
                for (i in 0 until jArr.length()) {
                    // Entries that are not JSON objects are skipped.
                    jArr.optJSONObject(i)?.let { themeList.add(it.toDyWallpaper()) }
                }
                // The count covers every parsed entry, including ones that the status filter later
                // drops.
                val count = themeList.size
                when (queryType) {
                    QueryType.CATEGORY -> database.dyCategoriesDao()
                        .updateCategoryCount(queryId, count, TagType.Wallpaper)
                    QueryType.COLOR -> database.dyColorsDao()
                        .updateCount(queryId, count, TagType.Wallpaper)
                    else -> database.dyTagsDao().updateCount(queryId, count, TagType.Wallpaper)
                }
                database.dyWallpapersDao().insertOrUpdateWallpapers(themeList)
                // The download and like flags are set after the insert call.
                themeList.forEach {
                    it.downloaded = DyLocalPrefRepository.isDownloadedWallpaper(context, it.uuid)
                    it.liked = DyLocalPrefRepository.isLiked(context, TagType.Wallpaper, it.id)
                }
                return themeList.filter { it.status == 1 }
            } else {
                logMessage("code:" + response.code() + "=> Response: " + response.errorBody()?.string())
            }
        } catch (e: Exception) {
            // Parse, network and database errors all end in the empty list returned below.
            logMessage("Error while loading themes: ${e.message}")
        }
        return emptyList()
    }

}
