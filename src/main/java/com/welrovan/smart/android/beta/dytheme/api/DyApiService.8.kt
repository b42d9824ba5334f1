/*
 * Fetches themes for one category, color or tag through the shared apiService client, stores them
 * in the local database and returns them marked with the device's download and like state. The
 * single entry point calls itself to retry after lazy initialisation, a 403 or a successful client
 * reset, raising retryCount each time until it reaches 3. No network, exhausted retries, an error
 * response or any exception all end in an empty list.
 */
package com.welrovan.smart.android.beta.dytheme.api

import android.content.Context
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.dytheme.db.DyThemesDatabase
import com.welrovan.smart.android.beta.dytheme.db.InitResult
import com.welrovan.smart.android.beta.dytheme.db.QueryType
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository
import com.welrovan.smart.android.beta.dytheme.utils.toDyTheme
import org.json.JSONArray

object DyApiService {
    private lateinit var database: DyThemesDatabase
    /**
     * Stays null until init reports SUCCESS; every branch below dereferences it with !! only after
     * that null check.
     */
    internal var apiService: IDyApiService? = null

    suspend fun getThemesByTypeId(
        context: Context,
        queryType: QueryType,
        queryId: Int,
        retryCount: Int
    ): List<DyThemeEntity> {
        if (!isNetworkAvailable(context)) return emptyList()

        // The cap is on the weighted count, not on the number of calls: a 403 adds 2, while
        // initialisation and a client reset add 1.
        if (retryCount >= 3) {
            logMessage("Retry attempts exceeded, Please try again")
            return emptyList()
        }

        // Lazily initialise the client, then retry once it is ready
        if (apiService == null) {
            return when (init(context)) {
                InitResult.SUCCESS -> {
                    getThemesByTypeId(context, queryType, queryId, retryCount + 1)
                }

                else -> emptyList()
            }
        }

        try {
            val response = when (queryType) {
                QueryType.CATEGORY -> apiService!!.getThemesByCategoryId(queryId)
                QueryType.COLOR -> apiService!!.getThemesByColorId(queryId)
                else -> apiService!!.getThemesByTagId(queryId)
            }

            // A 403 counts double, so from retryCount 0 the retry runs at 2, and a second 403
            // moves to 4 and stops at the cap.
            if (response.code() == 403) {
                return getThemesByTypeId(context, queryType, queryId, retryCount + 2)
            }

            if (response.isSuccessful) {
                val themes = mutableListOf<DyThemeEntity>()
                // A missing body parses as an empty array, giving zero themes and writing a count
                // of 0.
                val responseBody = response.body()?.string() ?: "[]"
                val jsonArray = JSONArray(responseBody)
                for (i in 0 until jsonArray.length()) {
                    // Entries that are not JSON objects are skipped rather than failing the whole
                    // parse.
                    jsonArray.optJSONObject(i)?.let { themes.add(it.toDyTheme()) }
                }

                // The stored count is the size of the parsed list, so skipped entries are not
                // counted.
                database.also {
                    when (queryType) {
                        QueryType.CATEGORY -> it.dyCategoriesDao().updateCategoryCount(
                            queryId,
                            themes.size,
                            TagType.Theme
                        )

                        QueryType.COLOR -> it.dyColorsDao()
                            .updateCount(queryId, themes.size, TagType.Theme)

                        else -> it.dyTagsDao().updateCount(queryId, themes.size, TagType.Theme)
                    }

                    it.dyThemesDao().insertOrUpdateThemes(themes)
                }
                // These flags are set after the database write and come from local preferences, so
                // only the returned objects carry them.
                themes.forEach {
                    it.downloaded =
                        DyLocalPrefRepository.isDownloadedTheme(context, it.packageName)
                    it.liked = DyLocalPrefRepository.isLiked(context, TagType.Theme, it.id)
                }
                return themes
            } else {
                if (response.code() == 401) {
                    // When resetClient returns false, execution falls through to the empty list
                    // below.
                    if (resetClient(context)) {
                        return getThemesByTypeId(context, queryType, queryId, retryCount + 1)
                    }
                } else {
                    logMessage("code:${response.code()}=> Response: ${response.errorBody()?.string()}")
                }
            }
        } catch (e: Exception) {
            // A parse or database failure drops every theme already built and returns empty.
            logMessage("Error while loading themes: ${e.message}")
        }

        return emptyList()
    }

}
