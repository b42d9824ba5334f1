/*
 * Fetches the icon-pack master data from the remote API and mirrors it into the local database,
 * returning null on success or a message string on failure. The response feeds three passes that
 * rebuild the icon-pack categories, tags and colors. It also stores inactive icon ids as disabled
 * packs and saves the storage server URL to shared preferences. The client is created lazily
 * through init, reset on a 401, and every retry is a recursive call with a growing counter. The
 * database field must be assigned before the first call.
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
import com.welrovan.smart.android.beta.dytheme.utils.toDisabledIconPack
import com.welrovan.smart.android.beta.dytheme.utils.toIntList
import kotlinx.coroutines.delay
import org.json.JSONArray
import org.json.JSONObject

object DyApiService {
    /**
     * Must be assigned before loadIconPackMaster runs, because every write goes through it and
     * lateinit throws if it is unset.
     */
    lateinit var database: DyThemesDatabase

    /**
     * When true, the call waits a fixed two seconds once, then goes on to check the client.
     */
    private var initializing = false
    /**
     * Stays null until init succeeds, and a null client sends the call through init and then a
     * retry.
     */
    private var apiService: IDyApiService? = null

    suspend fun loadIconPackMaster(context: Context, retryCount: Int): String? {
        if(!isNetworkAvailable(context)) return "IconPack Master=> No Internet connection"

        // Only retryCount values 0, 1 and 2 reach the request, so a call started at 0 makes at
        // most three attempts.
        if (retryCount >= 3) {
            logMessage("IconPacks Master=> Retry attempts exceeded, Please try again")
            return "IconPacks Master=> Retry attempts exceeded, Please try again"
        }

        if(initializing) delay(2000)
        if(apiService == null){
            val result = init(context)
            if(result != InitResult.SUCCESS) return "Error initializing"
            // The retry after a successful init uses up one attempt, so a call started at 0 has
            // two left.
            return loadIconPackMaster(context, retryCount+1)
        }
        try {
            val response = apiService!!.getIconPackMaster()
            when(response.code()){
                403 ->{
                    // A 403 uses up two attempts: from 0 it retries at 2, and a second 403 jumps
                    // to 4, which stops at the limit.
                    return loadIconPackMaster(context, retryCount+2)
                }
            }
            val jsonObject: JSONObject
            val tags: JSONArray
            val categories: JSONArray
            val colors: JSONArray
            // API call successful
            if (response.isSuccessful) {
                // A missing body is parsed as an empty object, so all three arrays come out empty
                // and no stored rows are replaced.
                jsonObject = JSONObject(response.body()?.string() ?: "{}")
                tags = jsonObject.optJSONArray("tags") ?: JSONArray()
                categories = jsonObject.optJSONArray("categories") ?: JSONArray()
                colors = jsonObject.optJSONArray("colors") ?: JSONArray()
                val storageUrl = jsonObject.optString("storage_server_url")
                // Inactive ids are upserted as disabled icon-pack entries before the lists below
                // are processed.
                jsonObject.optJSONArray("inactiveIconsIds")?.let {
                    database.dyIconPacksDao().insertOrUpdateIconPacks(it.toIntList().map {
                        it.toDisabledIconPack()
                    }.toList())
                }
                // commit writes synchronously before any list is parsed, so the URL is kept even
                // if a later step throws.
                context.getSharedPreferences("dyThemeApp", Context.MODE_PRIVATE).edit().putString("storage_url_IconPack", storageUrl).commit()
            }
            else {
                val errorMsg = "code:${response.code()}=> Response: ${response.errorBody()?.string()}"
                logMessage(errorMsg)
                when(response.code()){
                    401 -> {
                        // The call retries only when resetClient returns true; otherwise it falls
                        // through to the generic message.
                        if(resetClient(context)){
                            return loadIconPackMaster(context, retryCount+1)
                        }
                    }
                }
                return "code:=> Unknown error occurred"
            }
            val type = TagType.IconPack
            jsonObject.let {
                val categoryList = ArrayList<DyCategoryEntity>()
                for (i in 0 until categories.length()) {
                    val category: JSONObject = categories.optJSONObject(i)
                    // An entry whose status is false is skipped, and an entry with no status key
                    // counts as active.
                    if (!category.optBoolean("status", true)) {
                        continue
                    }
                    // Each field falls back to a shorter key, so {"id": 7, "count": 3} gives id 7
                    // and count 3 when categoryId and iconsCount are absent or zero.
                    categoryList.add(
                        DyCategoryEntity(
                            categoryId = category.optInt("categoryId").takeIf { it != 0 } ?: category.optInt("id"),
                            categoryName = category.optString("categoryName").takeIf { it.isNotEmpty() } ?: category.optString("name"),
                            imagePath = category.optString("imagePath"),
                            createdAt = parseTimeToMs(category.optString("createdAt")),
                            categoryType = type,
                            categoryCount = category.optInt("iconsCount").takeIf { it != 0 } ?: category.optInt("count"),
                        )
                    )
                }
                // Replace old categories in db
                if(categoryList.isNotEmpty()) {
                    // Rows are replaced only when at least one active category arrived, so an
                    // empty or all-inactive list keeps the old rows.
                    database.dyCategoriesDao().deleteAllByType(type)
                    database.dyCategoriesDao().insertCategories(categoryList)
                }
            }
            jsonObject.let {
                val tagList = ArrayList<DyTagsEntity>()
                for (i in 0 until tags.length()) {
                    val obj = tags.optJSONObject(i)
                    if (!obj.optBoolean("status", true)) {
                        continue
                    }
                    tagList.add(
                        DyTagsEntity(
                            tagId = obj.optInt("tagId").takeIf { it != 0 } ?: obj.optInt("id"),
                            tagName = obj.optString("tagName").takeIf { it.isNotEmpty() } ?: obj.optString("name"),
                            createdAt = parseTimeToMs(obj.optString("createdAt")),
                            tagType = type,
                            tagCount = obj.optInt("iconsCount").takeIf { it != 0 } ?: obj.optInt("count"),
                        )
                    )
                }
                // Tags follow the same rule: stored tags of this type are deleted only when the
                // new list is not empty.
                if(tagList.isNotEmpty()) {
                    // Replace old tags in db
                    database.dyTagsDao().deleteAllByType(type)
                    database.dyTagsDao().insertTags(tagList.toList())
                }
            }
            jsonObject.let {
                val themeColors = ArrayList<DyColorsEntity>()
                for (i in 0 until colors.length()) {
                    val themeColor = colors.optJSONObject(i)
                    if (!themeColor.optBoolean("status", true)) {
                        continue
                    }
                    themeColors.add(
                        DyColorsEntity(
                            colorId = themeColor.optInt("colorId").takeIf { it != 0 } ?: themeColor.optInt("id"),
                            colorName = themeColor.optString("colorName").takeIf { it.isNotEmpty() } ?: themeColor.optString("name"),
                            hexCode = themeColor.optString("hexCode"),
                            createdAt = parseTimeToMs(themeColor.optString("createdAt")),
                            colorType = type,
                            colorCount = themeColor.optInt("iconsCount").takeIf { it != 0 } ?: themeColor.optInt("count"),
                        )
                    )
                }
                // Replace old colors in db
                if(themeColors.isNotEmpty()) {
                    // Colors are replaced under the same rule, and each color also keeps its
                    // hexCode.
                    database.dyColorsDao().deleteAllByType(type)
                    database.dyColorsDao().insertColors(themeColors.toList())
                }
            }
        } catch (error: Exception) {
            // Any exception, whether from the network, the JSON parsing or the database, ends the
            // call with its message, and writes made before it are kept.
            logMessage("Error while loading icon packs: ${error.message}")
            return error.message ?: "code:=> Unknown error occurred"
        }
        // A null result means the request succeeded and all three lists were processed.
        return null
    }
}
