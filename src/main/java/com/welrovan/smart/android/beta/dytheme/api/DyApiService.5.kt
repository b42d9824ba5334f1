/*
 * Fetches the top-ranked icon packs and wallpapers from the remote API, writes them to the local
 * database and marks each one as downloaded or liked from local preferences. Both methods share
 * the lazily set apiService and database. On first use they call init and recurse, and every retry
 * path raises retryCount so recursion is bounded. Any failure, including no network, yields an
 * empty list instead of an exception.
 */
package com.welrovan.smart.android.beta.dytheme.api

import android.content.Context
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.dytheme.db.DyThemesDatabase
import com.welrovan.smart.android.beta.dytheme.db.InitResult
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyIconPackEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository
import com.welrovan.smart.android.beta.dytheme.utils.toDyWallpaper
import com.welrovan.smart.android.beta.dytheme.utils.toIconPack
import org.json.JSONArray

object DyApiService {
    /**
     * Read only after the apiService null check has passed; reading it before it is assigned
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var database: DyThemesDatabase
    private var apiService: IDyApiService? = null

    suspend fun getTopIconPacks(
        context: Context,
        retryCount: Int = 0
    ): List<DyIconPackEntity> {
        if (!context.isNetworkAvailable()) {
            return emptyList()
        }
        // Normal retries add 1 and a 403 adds 2, so from 0 a 403 allows one more call at 2, and a
        // second 403 reaches 4 and stops here.
        if (retryCount >= 3) {
            return emptyList()
        }
        // A successful init counts as one attempt, so the recursive call starts at retryCount + 1.
        if (apiService == null) {
            val result = init(context)
            if (result == InitResult.SUCCESS) {
                return getTopIconPacks(context, retryCount + 1)
            }
            return emptyList()
        }

        try {
            val response = getTopItems(context, "Icon") ?: return emptyList()

            if (response.code() == 403) {
                return getTopIconPacks(context, retryCount + 2)
            }

            if (response.isSuccessful) {
                val iconPacks = mutableListOf<DyIconPackEntity>()
                // A missing body is parsed as an empty array and returns an empty list;
                // optJSONObject skips elements that are not objects.
                val body = response.body()?.string() ?: "[]"
                val jsonArray = JSONArray(body)
                for (i in 0..<jsonArray.length()) {
                    jsonArray.optJSONObject(i)?.let {
                        iconPacks.add(it.toIconPack())
                    }
                }
                val iconPacksDao = database.dyIconPacksDao()
                // The parsed entities are inserted before their downloaded and liked fields are
                // set, so those flags are applied only to the returned objects after the insert
                // call.
                iconPacksDao.insertIconPacks(iconPacks)
                iconPacks.forEach {
                    it.downloaded =
                        DyLocalPrefRepository.isDownloadedIconPack(context, it.uuid)
                    it.liked =
                        DyLocalPrefRepository.isLiked(context, TagType.IconPack, it.id)
                }
                return iconPacks
            } else if (response.code() == 401) {
                val result = resetClient(context)
                if (result) {
                    return getTopIconPacks(context, retryCount + 1)
                }
                return emptyList()
            } else {
                logMessage("code:${response.code()}=> Response: ${response.errorBody()?.string()}")
                return emptyList()
            }

        } catch (e: Exception) {
            logMessage("Error while loading top icon packs: ${e.message}")
            return emptyList()
        }
    }

    /**
     * Unlike getTopIconPacks, retryCount has no default, so callers must pass the starting count,
     * normally 0.
     */
    suspend fun getTopWallpaper(context: Context, retryCount: Int): List<DyWallpaperEntity> {
        if (!context.isNetworkAvailable()) {
            return emptyList()
        }
        if (retryCount >= 3) {
            logMessage("Retry attempts exceeded, Please try again")
            return emptyList()
        }
        if (apiService == null) {
            val result = init(context)
            if (result == InitResult.SUCCESS) {
                return getTopWallpaper(context, retryCount + 1)
            }
            return emptyList()
        }
        try {
            val response = getTopItems(context, "Wallpaper") ?: return emptyList()
            if (response.code() == 403) {
                return getTopWallpaper(context, retryCount + 2)
            }

            if (response.isSuccessful) {
                val topWallpapers = mutableListOf<DyWallpaperEntity>()
                val body = response.body()?.string() ?: "[]"
                val jsonArray = JSONArray(body)
                for (i in 0..<jsonArray.length()) {
                    jsonArray.optJSONObject(i)?.let {
                        topWallpapers.add(it.toDyWallpaper())
                    }
                }
                database.dyWallpapersDao().insertOrUpdateWallpapers(topWallpapers)
                topWallpapers.forEach {
                    it.downloaded = DyLocalPrefRepository.isDownloadedWallpaper(context, it.uuid)
                    it.liked = DyLocalPrefRepository.isLiked(context, TagType.Wallpaper, it.id)
                }
                // Every parsed wallpaper is stored, but only those with status 1 are returned;
                // three results with statuses 1, 0, 1 return two.
                return topWallpapers.toMutableList().filter { it.status == 1 }.toList()
            } else if (response.code() == 401) {
                val result = resetClient(context)
                if (result) {
                    return getTopWallpaper(context, retryCount + 1)
                }
                return emptyList()
            } else {
                logMessage("code:${response.code()}=> Response: ${response.errorBody()?.string()}")
                return emptyList()
            }
        } catch (e: Exception) {
            logMessage("Error while loading top wallpapers: ${e.message}")
            return emptyList()
        }
    }

}
