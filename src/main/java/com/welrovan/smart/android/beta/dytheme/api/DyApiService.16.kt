/*
 * Fetches one page of icon packs over the network, parses the JSON into entities, saves them
 * through the database DAO and hands the list to the caller's callback. Before the callback, each
 * pack gets local download and like flags. Outcomes are reported through onFinish, either as the
 * packs with a null error or as an empty list with a message. Recovery paths call getIconPacks
 * again with a higher retryCount, and the client is set up lazily on first use.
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

object DyApiService {
    /**
     * Must be assigned before a successful response is handled; otherwise the access below throws
     * inside the try and becomes an error callback.
     */
    lateinit var database: DyThemesDatabase
    /**
     * Stays null until init succeeds.
     */
    private var apiService: IDyApiService? = null

    /**
     * Retrieves Icon Packs from the API and updates the database.
     *
     * @param context Context of the app.
     * @param page Number of page requested.
     * @param onFinish Callback function to be called once the data is fetched.
     * @param retryCount Number of times the request has been retried.
     */
    suspend fun getIconPacks(
        context: Context,
        page: Int,
        onFinish: suspend (List<DyIconPackEntity>, String?) -> Unit,
        retryCount: Int = 0
    ) {
        if (!context.isNetworkAvailable()) {
            onFinish(listOf(), "IconPacks=> No Internet connection")
            return
        }

        // Bounds the recursive retries, because every retry raises retryCount.
        if (retryCount >= 3) {
            logMessage("IconPacks=> Retry attempts exceeded, Please try again")
            onFinish(listOf(), "IconPacks=> Retry attempts exceeded, Please try again")
            return
        }

        // The property is copied into a local so that the null check smart-casts it.
        val apiService = apiService
        if (apiService == null) {
            if (init(context) == InitResult.SUCCESS) {
                getIconPacks(context, page, onFinish, retryCount + 1)
            }
            return
        }

        try {
            val responseBody = apiService.getIconPacks( page)
            // A 403 costs two retries: from 0 the call retries at 2, and a second 403 reaches 4
            // and stops at the limit check.
            if (responseBody.code() == 403) {
                getIconPacks(context, page, onFinish, retryCount + 2)
            } else if (responseBody.isSuccessful) {
                // A missing body becomes an empty object, so getJSONArray finds no icons array and
                // throws, which lands in the catch.
                val initIconPacksResponse = responseBody.body()?.string() ?: "{}"
                val jsonObject = JSONObject(initIconPacksResponse)
                val total = jsonObject.optInt("total")
                val currentPage = jsonObject.optInt("page")
                val pageSize = jsonObject.optInt("pageSize")

                val iconsArray = jsonObject.getJSONArray("icons")
                val iconPacks = mutableListOf<DyIconPackEntity>()
                for (i in 0 until iconsArray.length()) {
                    // Null or non-object entries are skipped rather than failing the page.
                    val item = iconsArray.optJSONObject(i) ?: continue
                    iconPacks.add(item.toIconPack())
                }

                database.dyIconPacksDao().insertIconPacks(iconPacks)
                // The flags are set after the insert call, on the same objects that go to
                // onFinish.
                for (iconPack in iconPacks) {
                    iconPack.downloaded = DyLocalPrefRepository.isDownloadedIconPack(
                        context, iconPack.uuid
                    )
                    iconPack.liked = DyLocalPrefRepository.isLiked(
                        context, TagType.IconPack, iconPack.id
                    )
                }
                onFinish(iconPacks, null)
            } else {
                logMessage(
                    "code:" + responseBody.code() + "=> Response: " + responseBody.errorBody()?.string()
                )
                when (responseBody.code()) {
                    401 -> {
                        // On a 401 the call retries only if resetting the client reports success.
                        if (resetClient(context)) {
                            getIconPacks(context, page, onFinish, retryCount + 1)
                        } else {
                            onFinish(listOf(), "code:=> Unknown error occurred")
                        }
                    }

                    else -> onFinish(listOf(), "code:=> Unknown error occurred")
                }
            }
        } catch (e: Exception) {
            // This catches network, JSON and DAO failures alike and turns them into an empty-list
            // callback.
            logMessage("Error while loading icon packs: " + e.message)
            onFinish(listOf(), e.message ?: "code:=> Unknown error occurred")
        }
    }

}
