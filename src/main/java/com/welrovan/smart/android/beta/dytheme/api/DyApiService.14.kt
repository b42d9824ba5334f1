/*
 * Fetches a single wallpaper by id through a lazily created API client, stores it in the local
 * database and returns it. The outcome goes to the onFinish callback: null on success, or an error
 * message. Retries happen by recursive calls with a larger retryCount, so every path stops once
 * the limit is reached. The client and database are shared by all calls.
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
     * Any call made with retryCount of 3 or more stops at once and reports the limit.
     */
    private const val retryLimit = 3
    private lateinit var database: DyThemesDatabase
    /**
     * Stays null until init succeeds; while it is null, a call initialises the client and then
     * retries.
     */
    private var apiService: IDyApiService? = null


    // Loads a wallpaper: checks connectivity and retry limits, initialises the API
    // client when needed, fetches the wallpaper, handles error responses and
    // stores the result in the database.
    suspend fun loadWallpaper(
        context: Context,
        id: String,
        source: String,
        onFinish: suspend (errorMessage: String?) -> Unit,
        retryCount: Int = 0
    ): DyWallpaperEntity? {
        if (!context.isNetworkAvailable()) {
            onFinish("Theme $id=> No Internet connection")
            return null
        }

        if (retryCount >= retryLimit) {
            logMessage("Retry attempts exceeded, Please try again")
            onFinish("Theme  $id=> Retry attempts exceeded, Please try again")
            return null
        }

        if (apiService == null) {
            val initResult = init(context)
            // Any other init result returns null straight away.
            return if (initResult == InitResult.SUCCESS) {
                return loadWallpaper(context, id, source, onFinish, retryCount + 1)
            } else null
        }

        try {
            val response = apiService!!.getWallpaper(id)
            // A 403 uses up two attempts: from 0 the retry runs at 2, and a second 403 moves it to
            // 4, which stops.
            if (response.code() == 403) {
                return loadWallpaper(
                    context,
                    id,
                    source,
                    onFinish,
                    retryCount = retryCount + 2
                )
            }
            if (response.isSuccessful) {
                // A missing body is parsed as "{}".
                val json = JSONObject(response.body()?.string() ?: "{}")
                val wallpapers = listOf(json.toDyWallpaper())
                // database is lateinit, so it must already be assigned here or this access throws.
                database.dyWallpapersDao().insertOrUpdateWallpapers(wallpapers)
                for (wallpaper in wallpapers) {
                    // These flags come from local preferences and are set after the insert.
                    wallpaper.downloaded = DyLocalPrefRepository.isDownloadedWallpaper(context, wallpaper.uuid)
                    wallpaper.liked = DyLocalPrefRepository.isLiked(context, TagType.Wallpaper, wallpaper.id)
                }
                val selectedWallPapers = wallpapers.filter { it.status == 1 }
                // If no wallpaper has status 1, first() throws, and the catch below reports that
                // error.
                val selectedWallpaper = selectedWallPapers.first()
                onFinish(null)
                return selectedWallpaper
            } else {
                val responseCode = response.code()
                val responseErrorMessage = response.errorBody()?.string()
                logMessage("code:$responseCode=> Response: $responseErrorMessage")
                if (response.code() == 401) {
                    // If the reset fails, execution falls through to the generic error at the end.
                    val isSuccess = resetClient(context)
                    if (isSuccess) {
                        return loadWallpaper(
                            context,
                            id,
                            source,
                            onFinish,
                            retryCount + 1
                        )
                    }
                }
            }
        } catch (e: Exception) {
            logMessage("Error while loading themes: ${e.message}")
            onFinish(e.message ?: "code:=> Unknown error occurred")
            return null
        }
        // Reached for unsuccessful responses other than a 401 that was retried.
        onFinish("code:=> Unknown error occurred")
        return null
    }

}
