/*
 * Fetches the top theme list from a remote service, stores it in the local themes database and
 * marks each returned theme with its downloaded and liked state from local preferences. The object
 * holds the service client and the database; a null client makes getTopThemes call init first.
 * getTopThemes calls itself with a larger retry count after setup, 403 and 401 responses. Every
 * failure path returns an empty list rather than throwing.
 */
package com.welrovan.smart.android.beta.dytheme.api

import android.content.Context
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.dytheme.db.DyThemesDatabase
import com.welrovan.smart.android.beta.dytheme.db.InitResult
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository
import com.welrovan.smart.android.beta.dytheme.utils.toDyTheme
import org.json.JSONArray

object DyApiService {

    /**
     * Null means not yet initialised.
     */
    private var apiService: IDyApiService? = null
    private lateinit var database: DyThemesDatabase

    // Loads the top themes, retrying when the service is not yet initialised
    // or the session has to be reset.
    suspend fun getTopThemes(context: Context, retryCount: Int = 0): List<DyThemeEntity> {

        if (!isNetworkAvailable(context)) {
            return listOf()
        }

        // Bounds the recursion: each self-call raises retryCount, so the calls end once it reaches
        // 3.
        if (retryCount >= 3) {
            logMessage("Retry attempts exceeded, Please try again")
            return listOf()
        }

        if (apiService == null) {
            val result = init(context)
            if (result == InitResult.SUCCESS)
                return getTopThemes(context, retryCount + 1)

            return listOf()
        }

        return try {
            val apiResponse = getTopItems(context, "Theme") ?: return listOf()

            when {
                apiResponse.code() == 403 -> {
                    // Adds 2 rather than 1: starting from 0, a 403 goes to 2, and a second 403
                    // goes to 4, which ends retrying.
                    getTopThemes(context, retryCount + 2)
                }

                apiResponse.isSuccessful -> {
                    val themes = arrayListOf<DyThemeEntity>()
                    val response = apiResponse.body()?.string() ?: "[]"
                    val themeResponse = JSONArray(response)
                    for (i in 0 until themeResponse.length()) {
                        // Entries that are not JSON objects are skipped.
                        val themeObj = themeResponse.optJSONObject(i) ?: continue
                        themes.add(themeObj.toDyTheme())
                    }

                    if (themes.isNotEmpty()) {
                        val dao = database.dyThemesDao()
                        // The rows are written before the downloaded and liked flags are set, so
                        // only the returned list carries the preference values.
                        dao.insertOrUpdateThemes(themes)
                        themes.forEach {
                            val isDownloaded =
                                DyLocalPrefRepository.isDownloadedTheme(context, it.packageName)
                            it.downloaded = isDownloaded
                            val isLiked =
                                DyLocalPrefRepository.isLiked(context, TagType.Theme, it.id)
                            it.liked = isLiked
                        }
                    }
                    themes
                }

                apiResponse.code() == 401 -> {
                    // Retries only when resetting the client succeeds.
                    if (resetClient(context))
                        getTopThemes(context, retryCount + 1)
                    else
                        listOf()
                }

                else -> {
                    logMessage("code:${apiResponse.code()}=> Response: ${apiResponse.errorBody()?.string()}")
                    listOf()
                }
            }
        } catch (e: Exception) {
            logMessage("Error while loading themes: ${e.message}")
            listOf()
        }
    }

}
