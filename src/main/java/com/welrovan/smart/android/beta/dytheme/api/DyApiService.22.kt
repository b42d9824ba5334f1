/*
 * Fetches the wallpaper master JSON and mirrors its inactive wallpaper ids, categories, tags and
 * colors into the local database. loadWallpaperMaster returns null on success and a message string
 * on any failure. It retries by calling itself with a larger retryCount: after init succeeds,
 * after a 403, or after resetClient succeeds on a 401. The object's shared state (apiService,
 * initializing, database) is read on every call. The database must be assigned before a successful
 * response is processed, because lateinit access before assignment throws.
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
import com.welrovan.smart.android.beta.dytheme.utils.toDisabledWallpaper
import com.welrovan.smart.android.beta.dytheme.utils.toIntList
import kotlinx.coroutines.delay
import org.json.JSONArray
import org.json.JSONObject

object DyApiService {

    /**
     * Null sends loadWallpaperMaster through init before any request is made.
     */
    var apiService: IDyApiService? = null
    /**
     * Accessing this before assignment throws; inside the try block that exception is caught and
     * its message is returned.
     */
    lateinit var database: DyThemesDatabase

    /**
     * Only read here: when true, the call waits once and then continues without re-checking the
     * flag.
     */
    var initializing = false


    /**
     * Every retry path adds to retryCount, and reaching 3 stops recursion. For example, 0 → 401
     * reset → 1 → 403 → 3 ends with the retry message.
     */
    suspend fun loadWallpaperMaster(
        context: Context,
        retryCount: Int
    ): String? {
        // The network check comes before the retry limit, so an offline device gets the connection
        // message whatever the count.
        if (!context.isNetworkAvailable()) return "Wallpaper Master=> No Internet connection"
        if (retryCount >= 3) logMessage("Wallpaper Master=> Retry attempts exceeded, Please try again")
        if (retryCount >= 3) return "Wallpaper Master=> Retry attempts exceeded, Please try again"
        // A single fixed two-second pause; the flag is not checked again afterwards.
        if (initializing) {
            delay(2000)
        }
        if (apiService == null) {
            // A successful init counts as one attempt.
            return if (init(context) == InitResult.SUCCESS)
                loadWallpaperMaster(context, retryCount + 1)
            else "Error initializing"
        }
        try {
            val response = apiService!!.getWallpaperMaster()
            // A 403 costs two attempts, so repeated 403s allow at most two requests: 0 → 2 → 4,
            // and 4 stops.
            if (response.code() == 403) {
                return loadWallpaperMaster(context, retryCount + 2)
            }
            if (response.isSuccessful) {
                // A null body becomes an empty object, so every array is empty, no table is
                // replaced, and the call still reports success.
                val data = response.body()?.let { JSONObject(it.string()) } ?: JSONObject("{}")
                val tagsArray = data.optJSONArray("tags") ?: JSONArray()
                val categoriesArray = data.optJSONArray("categories") ?: JSONArray()
                val colorsArray = data.optJSONArray("colors") ?: JSONArray()
                // A missing key gives the library's default string rather than null, and that
                // default is what gets stored.
                val storageUrl = data.optString("storage_server_url")
                // Store inactive wallpaper ids as disabled wallpapers
                data.optJSONArray("inactiveWallpaperIds")?.let {
                    // These rows are upserted before the category, tag and color sections, so they
                    // are saved even if parsing fails later.
                    it.toIntList().run {
                        database.dyWallpapersDao().insertOrUpdateWallpapers(this.map {
                            it.toDisabledWallpaper()
                        })
                    }
                }
                logMessage("WALL:storageUrl: $storageUrl  ,c: ${categoriesArray.length()}, c:${colorsArray.length()} , t:${tagsArray.length()} ")
                val sharedPreferences = context.getSharedPreferences("dyThemeApp", Context.MODE_PRIVATE)
                // commit writes synchronously, so the URL is saved before any database replacement
                // begins.
                sharedPreferences.edit().putString("storage_url_Wallpaper", storageUrl).commit()
                // All three replacements below are limited to the Wallpaper tag type, so rows of
                // other types are left alone.
                val currentTagType = TagType.Wallpaper
                // categoriesArray
                categoriesArray.run {
                    mutableListOf<DyCategoryEntity>().apply {
                        for (i in 0 until length()) {
                            val obj = optJSONObject(i)
                            // A missing status counts as active; only an explicit false drops the
                            // entry.
                            val isActive = obj.optBoolean("status", true)
                            if (!isActive) continue
                            add(
                                DyCategoryEntity(
                                    categoryId = obj.optInt("categoryId").let {
                                        // Either id key is accepted. {"id":7} gives 7, and
                                        // {"categoryId":5,"id":7} gives 5.
                                        if (it == 0) obj.optInt("id") else it
                                    },
                                    categoryName = obj.optString("categoryName").let {
                                        if (it.isEmpty()) obj.optString("name") else it
                                    },
                                    wallpaperCount = obj.optInt("wallpaperCount").let {
                                        if (it == 0) obj.optInt("count") else it
                                    },
                                    updatedAt = obj.optString("createdAt").parseTimeToMs(),
                                    dyTagType = currentTagType,
                                    imagePath = obj.optString("imagePath"),
                                    enabled = 1
                                )
                            )
                        }
                    }
                }.run {
                    // An empty list leaves the stored categories as they are, so a response with
                    // no active categories keeps the previous data instead of clearing it.
                    if (this.isNotEmpty()) {
                        // Step 1: Delete all entries matching the current dyTagType
                        database.dyCategoriesDao().deleteAllByType(currentTagType)
                        // Step 2: Insert new items
                        database.dyCategoriesDao().insertCategories(this)
                    }
                }


                // tagsArray
                tagsArray.run {
                    // Same mapping rules as categories, with no image path.
                    mutableListOf<DyTagsEntity>().apply {
                        for (i in 0 until length()) {
                            val obj = optJSONObject(i)
                            val isActive = obj.optBoolean("status", true)
                            if (!isActive) continue
                            add(
                                DyTagsEntity(
                                    tagId = obj.optInt("tagId").let {
                                        if (it == 0) obj.optInt("id") else it
                                    },
                                    tagName = obj.optString("tagName").let {
                                        if (it.isEmpty()) obj.optString("name") else it
                                    },
                                    wallpaperCount = obj.optInt("wallpaperCount").let {
                                        if (it == 0) obj.optInt("count") else it
                                    },
                                    updatedAt = obj.optString("createdAt").parseTimeToMs(),
                                    dyTagType = currentTagType,
                                    enabled = 1
                                )
                            )
                        }
                    }
                }.run {
                    // As with categories, an empty list keeps the existing Wallpaper tags.
                    if (this.isNotEmpty()) {
                        // Step 1: Delete all entries matching the current dyTagType
                        database.dyTagsDao().deleteAllByType(currentTagType)
                        // Step 2: Insert new items
                        database.dyTagsDao().insertTags(this)
                    }
                }


                // colorsArray
                colorsArray.run {
                    mutableListOf<DyColorsEntity>().apply {
                        for (i in 0 until length()) {
                            val obj = optJSONObject(i)
                            val isActive = obj.optBoolean("status", true)
                            if (!isActive) continue
                            add(
                                DyColorsEntity(
                                    colorId = obj.optInt("colorId").let {
                                        if (it == 0) obj.optInt("id") else it
                                    },
                                    colorName = obj.optString("colorName").let {
                                        if (it.isEmpty()) obj.optString("name") else it
                                    },
                                    hexCode = obj.optString("hexCode"),
                                    wallpaperCount = obj.optInt("wallpaperCount").let {
                                        if (it == 0) obj.optInt("count") else it
                                    },
                                    updatedAt = obj.optString("createdAt").parseTimeToMs(),
                                    dyTagType = currentTagType,
                                    enabled = 1
                                )
                            )
                        }
                    }
                }.run {
                    // Old Wallpaper colors are removed only when a replacement list exists.
                    if (this.isNotEmpty()) {
                        // Step 1: Delete all entries matching the current dyTagType
                        database.dyColorsDao().deleteAllByType(currentTagType)
                        // Step 2: Insert new items
                        database.dyColorsDao().insertColors(this)
                    }
                }
                // Null is the success signal for callers; any non-null value is an error message.
                return null
            } else {
                // The error body is read here, so it is consumed before the status code is
                // examined.
                this.logMessage("code:${response.code()}=> Response: ${response.errorBody()?.string()}")
                return when (response.code()) {
                    401 -> {
                        // unauthorized, reset the Client
                        if (resetClient(context)) {
                            loadWallpaperMaster(context, retryCount + 1)
                        } else {
                            return "code:=> Unknown error occurred"
                        }
                    }
                    else -> {
                        return "code:=> Unknown error occurred"
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure in the request, JSON parsing or database writes lands here and ends the
            // call without a retry.
            logMessage("Error while loading icon packs: ${e.message}")
            // Used when the exception carries no message, so the caller always receives a non-null
            // string.
            return e.message ?: "code:$=> Unknown error occurred"
        }
    }
}
