/*
 * Caches theme-catalogue data in the local database and returns entity lists decorated with
 * per-user state. insertMaster turns category, tag and color JSON arrays into entities stamped
 * with one TagType. It replaces the stored rows of that type only when at least one active entry
 * was parsed. The insert functions write theme, wallpaper or icon-pack entities, then set
 * downloaded and liked flags from DyLocalPrefRepository on the same objects. Every database call
 * goes through the lateinit database, which must be assigned before any of these functions runs,
 * or Kotlin throws UninitializedPropertyAccessException.
 */
package com.welrovan.smart.android.beta.dytheme.api

import android.content.Context
import android.util.Log
import com.welrovan.smart.android.beta.dytheme.db.DyThemesDatabase
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyCategoryEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyColorsEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyIconPackEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyTagsEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository
import com.welrovan.smart.android.beta.dytheme.utils.parseTimeToMs
import com.welrovan.smart.android.beta.dytheme.utils.toDisabledIconPack
import com.welrovan.smart.android.beta.dytheme.utils.toDisabledTheme
import com.welrovan.smart.android.beta.dytheme.utils.toDisabledWallpaper
import org.json.JSONArray

object DyApiService {

    //local storage service
    private lateinit var database: DyThemesDatabase

    /**
     * Set back to false by dispose.
     */
    private var initializing: Boolean = false

    /**
     * Resolves to "DyApiService", the tag logMessage writes under.
     */
    private val LOG_TAG = DyApiService::class.java.simpleName


    /**
     * Each id becomes one disabled entity through toDisabledTheme, and the whole list is written
     * in a single insertOrUpdateThemes call.
     */
    private suspend fun updateEmptyThemes(packageNames: List<Int>) {
        val disabledThemes: List<DyThemeEntity> = packageNames.map {
            toDisabledTheme(it)
        }.toList()
        database.dyThemesDao().insertOrUpdateThemes(disabledThemes)
    }

    private suspend fun updateEmptyWallpaper(uuids: List<Int>) {
        val disabledWallpaper: List<DyWallpaperEntity> = uuids.map {
            toDisabledWallpaper(it)
        }.toList()
        database.dyWallpapersDao().insertOrUpdateWallpapers(disabledWallpaper)
    }

    private suspend fun updateEmptyIconPack(uuids: List<Int>) {
        val disabledIconPacks: List<DyIconPackEntity> = uuids.map {
            toDisabledIconPack(it)
        }.toList()
        database.dyIconPacksDao().insertOrUpdateIconPacks(disabledIconPacks)
    }

    /**
     * The three arrays are handled independently in the same way, and all rows get tagType. count
     * names the key read first for the document count. With the default "count", the fallback read
     * below hits the same key.
     */
    private suspend fun insertMaster(
        categories: JSONArray,
        tags: JSONArray,
        colors: JSONArray, tagType: TagType,
        count: String = "count"
    ) {
        val categoriesEntity: MutableList<DyCategoryEntity> = mutableListOf()

        for (index in 0 until categories.length()) {
            val category = categories.optJSONObject(index)
            // A missing status counts as active, so only an explicit false skips the entry.
            if (category.optBoolean("status", true)) {
                // optInt yields 0 for a missing or non-numeric key, so 0 triggers the fallback.
                // For example, {"id":7} gives 7, and {"categoryId":3,"id":7} gives 3.
                val id: Int = category.optInt("categoryId").let { if (it == 0) category.optInt("id") else it }
                // optString yields an empty string for a missing key, which makes ifEmpty fall
                // back to "name".
                val name: String = category.optString("categoryName").ifEmpty { category.optString("name") }
                val docCount: Int = category.optInt(count).let { if (it == 0) category.optInt("count") else it }
                // A missing createdAt is passed to parseTimeToMs as an empty string.
                val createdAt: Long = parseTimeToMs(category.optString("createdAt"))
                val imagePath: String = category.optString("imagePath")
                val categoryEntity = DyCategoryEntity(
                    id = id,
                    name = name,
                    count = docCount,
                    type = tagType,
                    createdAt = createdAt,
                    imagePath = imagePath,
                )
                categoriesEntity.add(categoryEntity)
            }
        }

        // An empty or all-disabled array keeps the existing rows. Otherwise only rows of this
        // tagType are deleted before the new ones are inserted, so other types survive.
        if (categoriesEntity.isNotEmpty()) {
            database.dyCategoriesDao().deleteAllByType(tagType)
            database.dyCategoriesDao().insertCategories(categoriesEntity)
        }

        val tagsEntity: MutableList<DyTagsEntity> = mutableListOf()

        for (index in 0 until tags.length()) {
            val tag = tags.optJSONObject(index)
            if (tag.optBoolean("status", true)) {
                val id: Int = tag.optInt("tagId").let { if (it == 0) tag.optInt("id") else it }
                val name: String = tag.optString("tagName").ifEmpty { tag.optString("name") }
                val docCount: Int = tag.optInt(count).let { if (it == 0) tag.optInt("count") else it }
                val createdAt: Long = parseTimeToMs(tag.optString("createdAt"))
                val tagEntity = DyTagsEntity(
                    id = id,
                    name = name,
                    count = docCount,
                    type = tagType,
                    createdAt = createdAt
                )
                tagsEntity.add(tagEntity)
            }
        }
        // Same replace-only-when-non-empty rule as categories, scoped to tagType.
        if (tagsEntity.isNotEmpty()) {
            database.dyTagsDao().deleteAllByType(tagType)
            database.dyTagsDao().insertTags(tagsEntity.toList())
        }

        val colorsEntity: MutableList<DyColorsEntity> = mutableListOf()

        for (index in 0 until colors.length()) {
            val color = colors.optJSONObject(index)
            if (color.optBoolean("status", true)) {
                val id: Int = color.optInt("colorId").let { if (it == 0) color.optInt("id") else it }
                val name: String = color.optString("colorName").ifEmpty { color.optString("name") }
                val docCount: Int = color.optInt(count).let { if (it == 0) color.optInt("count") else it }
                val createdAt: Long = parseTimeToMs(color.optString("createdAt"))
                val hexCode: String = color.optString("hexCode")

                val tagEntity = DyColorsEntity(
                    id = id,
                    name = name,
                    count = docCount,
                    type = tagType,
                    createdAt = createdAt,
                    hexCode = hexCode
                )
                colorsEntity.add(tagEntity)
            }
        }
        // Same rule again. A color array of only status:false entries leaves stored colors
        // unchanged.
        if (colorsEntity.isNotEmpty()) {
            database.dyColorsDao().deleteAllByType(tagType)
            database.dyColorsDao().insertColors(colorsEntity.toList())
        }
    }


    private suspend fun insertThemes(
        context: Context,
        themes: List<DyThemeEntity>
    ): List<DyThemeEntity> {
        // The write happens before the flags are set, so this call does not store the downloaded
        // and liked values. They exist only on the returned objects.
        database.dyThemesDao().insertOrUpdateThemes(themes)
        for (item in themes) {
            // The downloaded state is looked up by packageName, while liked is looked up by id
            // under TagType.Theme.
            item.downloaded =
                DyLocalPrefRepository.isDownloadedTheme(context = context, id = item.packageName)
            item.liked = DyLocalPrefRepository.isLiked(
                context = context,
                tagType = TagType.Theme,
                id = item.id
            )
        }
        return themes
    }

    private suspend fun insertWallpapers(
        context: Context,
        wallpapers: List<DyWallpaperEntity>
    ): List<DyWallpaperEntity> {
        database.dyWallpapersDao().insertOrUpdateWallpapers(wallpapers)
        for (item in wallpapers) {
            // Wallpapers use uuid for the downloaded lookup and id for liked.
            item.downloaded =
                DyLocalPrefRepository.isDownloadedWallpaper(context = context, id = item.uuid)
            item.liked = DyLocalPrefRepository.isLiked(
                context = context,
                tagType = TagType.Wallpaper,
                id = item.id
            )
        }
        // Every wallpaper is written, but only those with status 1 are returned. For example,
        // statuses [1, 0, 1] store three rows and return two.
        return wallpapers.toMutableList().filter { wallpaper -> wallpaper.status == 1 }.toList()
    }

    private suspend fun insertIconPacks(
        context: Context,
        iconPacks: List<DyIconPackEntity>
    ): List<DyIconPackEntity> {
        // Writes with insertIconPacks, whereas themes and wallpapers use insertOrUpdate calls.
        database.dyIconPacksDao().insertIconPacks(iconPacks)
        for (item in iconPacks) {
            item.downloaded =
                DyLocalPrefRepository.isDownloadedIconPack(context = context, id = item.uuid)
            item.liked = DyLocalPrefRepository.isLiked(
                context = context,
                tagType = TagType.IconPack,
                id = item.id
            )
        }
        return iconPacks
    }


    /**
     * print defaults to false, so a call without print = true logs nothing.
     */
    fun logMessage(message: String, print: Boolean = false) {
        if (print) {
            Log.d(LOG_TAG, message)
        }
    }

    fun dispose() {
        initializing = false
    }

    /**
     * Only 400, 401 and 404 have specific texts. Any other code, for example 403 or 500, gets the
     * generic message.
     */
    fun getCommonErrorMessage(code: Int): String {
        return when (code) {
            400 -> "This request is wrong"
            401 -> "You are not authorised to access this file"
            404 -> "The file/page is not found"
            else -> "Something gone wrong"
        }
    }

    fun resetDb(context: Context) {}
}
