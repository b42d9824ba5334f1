/*
 * Reads a tag type's cached masters from the database and preferences, reloads them from the
 * remote source when they are incomplete or stale, and reports success to the callback. The
 * loading flag stays true until just before the callback runs.
 */
package com.welrovan.smart.android.beta.dytheme.repository

import android.content.Context
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.dytheme.db.TagType

internal suspend fun DyRepository<*>.loadMasters(type: TagType, context: Context, callback: suspend (Boolean) -> Unit) {
    loading = true
    categories.clear()
    var tagCount = database.dyTagsDao().getTagsCount(type)
    var colorCount = database.dyColorsDao().getColorsCount(type)
    categories.addAll(database.dyCategoriesDao().getCategories(type))
    val prefs = context.getSharedPreferences("dyThemeApp", Context.MODE_PRIVATE)
    baseStorageUrl = prefs.getString("storage_url_${type.name}", "") ?: ""
    // A reload is needed if tags, colors, categories or the storage URL are missing; for example,
    // a tagCount of 0 forces one.
    val shouldLoadMaster = !(tagCount != 0 && colorCount != 0 && categories.isNotEmpty() && baseStorageUrl.isNotEmpty())
    DyRepository.logMessage("should Load  ${type.name}-> ${shouldLoadMaster} , $colorCount,$tagCount,${categories.size} fileUrl-> $baseStorageUrl")
    // Complete cached masters are still reloaded once they are older than an hour
    val retry =
        if (!shouldLoadMaster) {
            // A missing timestamp reads as 0, which forces a reload when online.
            val lastLoadTime = prefs.getLong("master_${type.name}_load_time", 0)
            isNetworkAvailable(context) && System.currentTimeMillis() - lastLoadTime > 3600000
        } else true
    val success =
        if (retry) {
            // A non-null result counts as success only if the data read above was already
            // complete.
            loadRemoteMaster(context)?.let {
                DyRepository.logMessage("ON Master-> $it")
                tagCount != 0 && colorCount != 0 && categories.isNotEmpty() && baseStorageUrl.isNotEmpty()
            } ?: run {
                baseStorageUrl = prefs.getString("storage_url_${type.name}", "") ?: ""
                prefs.edit().putLong("master_${type.name}_load_time", System.currentTimeMillis()).commit()
                categories.clear()
                categories.addAll(database.dyCategoriesDao().getCategories(type))
                true
            }
        } else !shouldLoadMaster
    loading = false
    callback(success)
}
