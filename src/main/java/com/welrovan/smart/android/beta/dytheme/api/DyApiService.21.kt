/*
 * Copies a remote theme catalogue into the local database. One suspend entry point checks
 * connectivity and a retry budget, creates the shared API client when needed, fetches the master
 * JSON, and replaces the stored categories, tags and colours of the Theme type. The object holds
 * shared state: the database must be assigned before any call, the client is built on demand and
 * can be rebuilt after a 401, and a flag marks an initialization in progress. Every retry calls
 * the same method again with a higher count, so the count check limits how deep the recursion
 * goes.
 */
package com.welrovan.smart.android.beta.dytheme.api

import android.content.Context
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.dytheme.db.DyThemesDatabase
import com.welrovan.smart.android.beta.dytheme.db.InitResult
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyCategoryEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyColorsEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyTagsEntity
import com.welrovan.smart.android.beta.dytheme.utils.parseTimeToMs
import com.welrovan.smart.android.beta.dytheme.utils.toDisabledTheme
import com.welrovan.smart.android.beta.dytheme.utils.toIntList
import kotlinx.coroutines.delay
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject

object DyApiService {
    /**
     * Must be assigned before loadThemeMaster runs, because reading a lateinit property before
     * assignment throws UninitializedPropertyAccessException.
     */
    lateinit var database: DyThemesDatabase
    /**
     * Stays null until init succeeds, and loadThemeMaster takes null as the signal to initialize
     * and call itself again.
     */
    private var apiService: IDyApiService? = null
    private var initializing = false

    // Fetches the theme master data and stores its categories, tags and colours.
    // Returns null on success, otherwise an error message.
    suspend fun loadThemeMaster(context: Context, retryCount: Int): String? {


        if (!isNetworkAvailable(context)) {
            return "Theme Master=> No Internet connection"
        }

        // The budget allows counts 0, 1 and 2 and stops at 3 or more. Starting from 0, a 403 moves
        // to 2 and a second 403 moves to 4, which ends here.
        if (retryCount >= 3) {
            logMessage("Theme Master=> Retry attempts exceeded, Please try again")
            return "Theme Master=> Retry attempts exceeded, Please try again"
        }

        // A fixed delay, not a join: after two seconds the code goes on whether or not the other
        // initialization has finished.
        if (initializing) {
            delay(2000)// wait for the running initialization
        }

        // A successful init uses one attempt, because the recursive call passes retryCount + 1.
        if (apiService == null) {
            return if (init(context) == InitResult.SUCCESS) {
                loadThemeMaster(context, retryCount + 1)
            } else {
                "Error initializing"
            }
        }

        return try {
            var s = ""
            val response = apiService!!.getThemesMaster()


            // A 403 uses two attempts of the budget instead of one.
            if (response.code() == 403) {
                return loadThemeMaster(context, retryCount + 2)
            } else if (response.isSuccessful) {
                val responseBody: ResponseBody? = response.body()
                // A null body becomes an empty object, so each optJSONArray below falls back to an
                // empty array, nothing is stored, and the method still returns null.
                s = responseBody?.string() ?: "{}"
                val data = JSONObject(s)
                val jTags: JSONArray = data.optJSONArray("tags") ?: JSONArray()
                val jCategories: JSONArray = data.optJSONArray("categories") ?: JSONArray()
                val jColors: JSONArray = data.optJSONArray("colors") ?: JSONArray()
                val storageUrl = data.optString("storage_server_url")
                // Unlike the three arrays above, this one stays nullable, and when it is absent no
                // disabled themes are written.
                val disabledIds = data.optJSONArray("inactiveThemeIds")

                logMessage("Theme:storageUrl: $storageUrl  ,c: ${jCategories.length()}, c:${jColors.length()} , t:${jTags.length()} ")
                // Each inactive id becomes a disabled-theme entity through toDisabledTheme, and
                // the whole list goes to insertOrUpdateThemes in one call.
                disabledIds?.toIntList()?.let { ids ->
                    database.dyThemesDao().insertOrUpdateThemes(ids.map { id -> id.toDisabledTheme() }.toList())
                }
                // commit() writes synchronously before the category parsing starts.
                val prefs = context.getSharedPreferences("dyThemeApp", Context.MODE_PRIVATE)
                prefs.edit().putString("storage_url_Theme", storageUrl).commit()
                val tagType = TagType.Theme
                val categoryList = ArrayList<DyCategoryEntity>()

                // An entry is skipped only when its status is explicitly false, since a missing
                // status defaults to true.
                for (i in 0 until jCategories.length()) {
                    val cObj: JSONObject = jCategories.optJSONObject(i)
                    val status = cObj.optBoolean("status", true)
                    if (status) {
                        // Each field reads a specific key first and uses a generic one when that
                        // value is 0 or empty. For example, {"id":7} gives 7 and
                        // {"categoryId":5,"id":7} gives 5, but a real categoryId of 0 also falls
                        // through to id.
                        val id = cObj.optInt("categoryId").let {
                            if (it == 0) cObj.optInt("id") else it
                        }
                        val name = cObj.optString("categoryName").let {
                            if (it.isEmpty()) cObj.optString("name") else it
                        }

                        val tCount = cObj.optInt("themeCount").let {
                            if (it == 0) cObj.optInt("count") else it
                        }

                        val createdAt = cObj.optString("createdAt").parseTimeToMs()
                        val ip = cObj.optString("imagePath")
                        categoryList.add(
                            DyCategoryEntity(
                                categoryId = id, name = name, imagePath = ip, createdAt = createdAt, type = tagType,
                                count = tCount
                            )
                        )
                    }
                }


                // The delete-then-insert runs only for a non-empty list, so a response whose
                // categories are empty or all inactive keeps the categories stored earlier.
                if (categoryList.isNotEmpty()) {
                    database.dyCategoriesDao().deleteAllByType(tagType)
                    database.dyCategoriesDao().insertCategories(categoryList)
                }

                val tagList: ArrayList<DyTagsEntity> = ArrayList()
                // Tags are parsed the same way as categories, with tagId and tagName as the
                // specific keys, and they have no image path.
                for (i in 0 until jTags.length()) {
                    val cObj = jTags.optJSONObject(i)
                    val status = cObj.optBoolean("status", true)
                    if (status) {

                        val id = cObj.optInt("tagId").let {
                            if (it == 0) cObj.optInt("id") else it
                        }
                        val name = cObj.optString("tagName").let {
                            if (it.isEmpty()) cObj.optString("name") else it
                        }
                        val tCount = cObj.optInt("themeCount").let {
                            if (it == 0) cObj.optInt("count") else it
                        }
                        val createdAt = cObj.optString("createdAt").parseTimeToMs()
                        tagList.add(DyTagsEntity(tagId = id, name = name, createdAt = createdAt, type = tagType, count = tCount))
                    }
                }


                // Same guard as for categories, so an empty tag list leaves the stored tags in
                // place.
                if (tagList.isNotEmpty()) {
                    database.dyTagsDao().deleteAllByType(tagType)
                    database.dyTagsDao().insertTags(tagList.toList())
                }

                val colorList: ArrayList<DyColorsEntity> = ArrayList()

                for (i in 0 until jColors.length()) {
                    val cObj = jColors.optJSONObject(i)
                    val status = cObj.optBoolean("status", true)
                    if (status) {

                        val id = cObj.optInt("colorId").let {
                            if (it == 0) cObj.optInt("id") else it
                        }
                        val name = cObj.optString("colorName").let {
                            if (it.isEmpty()) cObj.optString("name") else it
                        }
                        val tCount = cObj.optInt("themeCount").let {
                            if (it == 0) cObj.optInt("count") else it
                        }
                        val createdAt = cObj.optString("createdAt").parseTimeToMs()
                        // The hex code is stored exactly as received.
                        val hexCode = cObj.optString("hexCode")
                        colorList.add(
                            DyColorsEntity(
                                colorId = id, name = name, hexCode = hexCode, createdAt = createdAt, type = tagType,
                                count = tCount
                            )
                        )
                    }
                }


                // Same guard again, so the stored colours change only when at least one active
                // colour arrived.
                if (colorList.isNotEmpty()) {
                    database.dyColorsDao().deleteAllByType(tagType)
                    database.dyColorsDao().insertColors(colorList.toList())
                }
                // Null is the success value the caller checks for.
                null
            } else {
                logMessage("code:${response.code()}=> Response: ${response.errorBody()?.string()}")
                // Only a 401 leads to a client reset and a retry that uses one attempt; every
                // other error code returns the generic message without retrying.
                if (response.code() == 401) {
                    if (resetClient(context)) {
                        loadThemeMaster(context, retryCount + 1)
                    } else {
                        "code:=> Unknown error occurred"
                    }
                } else {
                    "code:=> Unknown error occurred"
                }
            }

        } catch (e: Exception) {
            // Any exception ends up here, including one thrown after some tables were already
            // replaced. Those replacements stay in place, and the caller receives the exception's
            // message.
            logMessage("Error while loading icon packs: ${e.message}")
            e.message ?: "code:=> Unknown error occurred"
        }
    }


}
