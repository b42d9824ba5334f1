/*
 * Fetches one page of themes for a given part from a remote service, caches the parsed themes in
 * the local database, marks each with downloaded and liked flags from local preferences, and
 * reports the outcome through the onFinish callback. Failures are handled by calling the method
 * again with a higher retryCount, so one attempt budget covers init, 401 and 403 retries.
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
import org.json.JSONObject

object DyApiService {

    /**
     * Because this is lateinit, it must be assigned before a successful response reaches the
     * database write.
     */
    private lateinit var database: DyThemesDatabase
    /**
     * Null means no client yet, so getThemesParts calls init and tries again.
     */
    private var apiService: IDyApiService? = null

    suspend fun getThemesParts(
        context: Context,
        parts: String,
        page: Int,
        onFinish: suspend (themes: List<DyThemeEntity>, totalPages: Int, totalCount: Int, error: String?) -> Unit,
        retryCount: Int = 0,
    ) {
        if (!isNetworkAvailable(context))
            return onFinish(emptyList(), 0, 0, "Themes Parts=> No Internet connection")
        // Worked example: a 403 adds 2, so two 403 replies go 0 → 2 → 4 and stop here, while each
        // 401 or init retry adds only 1.
        if (retryCount >= 3) {
            logMessage("Retry attempts exceeded, Please try again", true)
            return onFinish(
                emptyList(), 0, 0, "Themes=> Retry attempts exceeded, Please try again"
            )
        }

        val service = apiService
        if (service == null) {
            if (init(context) == InitResult.SUCCESS)
                getThemesParts(context, parts, page, onFinish, retryCount + 1)
            return
        }

        try {
            val response = service.getThemesParts(parts, page)
            // Forbidden: try again, counting two attempts.
            if (response.code() == 403) {
                getThemesParts(context, parts, page, onFinish, retryCount + 2)
                return
            }
            if (response.isSuccessful) {
                val themes = mutableListOf<DyThemeEntity>()
                // A missing body becomes an empty object, so getJSONArray("themes") throws and the
                // catch reports that as an error.
                val jsonString = response.body()?.string() ?: "{}"
                val themesObj = JSONObject(jsonString)
                val totalPages = themesObj.optInt("totalPages")
                val themesJson = themesObj.getJSONArray("themes")
                val totalThemesCount = themesObj.optInt("totalThemesCount")

                // Null entries in the array are skipped rather than failing the page.
                for (i in 0..<themesJson.length()) {
                    val themeJson = themesJson.optJSONObject(i)
                    themeJson?.let { themes.add(it.toDyTheme()) }
                }

                database.dyThemesDao().insertOrUpdateThemes(themes)

                // isDownloaded and isLiked come from local preferences, not the response, and are
                // set after the database write.
                themes.forEach {
                    it.isDownloaded = DyLocalPrefRepository.isDownloadedTheme(
                        context, it.packageName
                    )
                    it.isLiked = DyLocalPrefRepository.isLiked(context, TagType.Theme, it.id)
                }

                onFinish(themes, totalPages, totalThemesCount, null)
                return

            } else {
                // Unauthorized: reset the client and try again.
                if (response.code() == 401) {
                    if (!resetClient(context)) return
                    getThemesParts(context, parts, page, onFinish, retryCount + 1)
                    return
                }
                // Other error codes are logged and fall through to the generic error callback at
                // the end.
                logMessage("code:${response.code()}=> Response: ${response.errorBody()?.string()}", true)
            }
        } catch (e: Exception) {
            logMessage("Error while loading themes: ${e.message}", true)
            // Network and JSON parsing errors are both reported here with the exception message.
            onFinish(emptyList(), 0, 0, e.message ?: "code:=> Unknown error occurred")
            return
        }
        onFinish(emptyList(), 0, 0, "code:=> Unknown error occurred")
    }
}
