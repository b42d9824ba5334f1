package com.welrovan.smart.android.beta.dytheme.api

import android.content.Context
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.dytheme.db.DyThemesDatabase
import com.welrovan.smart.android.beta.dytheme.db.InitResult
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyIconPackEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository
import com.welrovan.smart.android.beta.dytheme.utils.toIconPack
import org.json.JSONArray

// This file shows part of the DyApiService object: the retrying load of the icon packs
// for one category, which reads them from the API and stores them in the database.
// Members used here and declared in other parts of the object:
//   suspend fun init(context: Context, i: Int): InitResult  (i has a default value)
//   fun logMessage(s: String, z: Boolean)  (z has a default value)
//   suspend fun loadIconPack(context: Context, id: String, source: String,
//       onFinish: suspend (String) -> Unit, retryCount: Int = 0): DyIconPackEntity
object DyApiService {
    /**
     * Must be assigned before any successful response is handled, because reading an unset
     * lateinit property throws.
     */
    private lateinit var database: DyThemesDatabase

    /**
     * While this is null, calls go through init() and then retry.
     */
    private var apiService: IDyApiService? = null

    /**
     * Retries share one budget in retryCount: a 403 adds 2 and a missing service adds 1, and the
     * call gives up once the count reaches 3. Every failure returns an empty list instead of
     * throwing.
     */
    suspend fun getIconPacksByCategoryId(
        context: Context,
        categoryId: Int,
        retryCount: Int
    ): List<DyIconPackEntity> {
        if (!context.isNetworkAvailable()) {
            return emptyList()
        }
        // Starting from 0, a second 403 brings the count to 4, so only two requests are made.
        if (retryCount >= 3) {
            logMessage("Retry attempts exceeded, Please try again")
            return emptyList()
        }
        apiService?.let { service ->
            try {
                val response = service.getIconPacksByCategoryId(categoryId)
                if (response.code() == 403) {
                    // Adding 2 means a 403 costs twice as much of the budget as re-initialising.
                    return getIconPacksByCategoryId(context, categoryId, retryCount + 2)
                }
                if (!response.isSuccessful) {
                    logMessage("code:${response.code()}=> Response: ${response.errorBody()?.string()}")
                    return emptyList()
                }
                val list = arrayListOf<DyIconPackEntity>()
                // A null body is parsed as an empty array, so the category count is still written,
                // as 0.
                val body = response.body()?.string() ?: "[]"
                val jsonArray = JSONArray(body)
                for (i in 0 until jsonArray.length()) {
                    // Array entries that are not JSON objects are skipped and do not add to the
                    // count.
                    jsonArray.optJSONObject(i)?.let {
                        list.add(it.toIconPack())
                    }
                }
                database.dyCategoriesDao().updateCategoryCount(categoryId, list.size, TagType.IconPack)
                database.dyIconPacksDao().insertIconPacks(list)
                // The downloaded and liked flags come from local preferences and are set only
                // after the database write.
                list.forEach {
                    it.downloaded = DyLocalPrefRepository.isDownloadedIconPack(context, it.uuid)
                    it.liked = DyLocalPrefRepository.isLiked(context, TagType.IconPack, it.id)
                }
                return list
            } catch (e: Exception) {
                // Exceptions are not retried; control falls through to the empty result below.
                logMessage("Error while loading icons: ${e.message}")
            }
        } ?: run {
            // init() runs with its default second argument, and only SUCCESS leads to a retry.
            val result = init(context)
            if (result != InitResult.SUCCESS) {
                return emptyList()
            }
            return getIconPacksByCategoryId(context, categoryId, retryCount + 1)
        }
        return emptyList()
    }

}
