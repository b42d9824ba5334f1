/*
 * Picks random themes from the local database on an IO coroutine, drops the ones the preferences
 * repository reports as downloaded, and passes the rest to a listener on the main thread.
 */
package com.welrovan.smart.android.beta.dytheme.repository

import android.content.Context
import com.welrovan.smart.android.beta.dytheme.db.DyThemesDatabase
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object DyLocalThemeRepository {

    interface ILocalListener {
        fun onLoaded(items: List<DyThemeEntity>)
    }

    fun loadRandomThemes(context: Context, callback: ILocalListener) {
        // Database and preference reads run off the main thread, and the callback then switches to
        // Main, so onLoaded runs on the main thread.
        GlobalScope.launch(Dispatchers.IO) {
            val firstPartDownloadedIcons = loadThemes(context)
            withContext(Dispatchers.Main) {
                callback.onLoaded(firstPartDownloadedIcons)
            }
        }
    }

    private suspend fun loadThemes(context: Context): List<DyThemeEntity> {
        return try {
            val dyThemesDao = DyThemesDatabase.getDatabase(context).dyThemesDao()
            val randomThemes = dyThemesDao.getRandomThemes()
            val notDownloadedIcons = arrayListOf<DyThemeEntity>()
            randomThemes.forEach {
                val downloadedTheme = DyLocalPrefRepository.isDownloadedTheme(context, it.packageName)
                if (!downloadedTheme) {
                    notDownloadedIcons.add(it)
                }
            }
            notDownloadedIcons
        } catch (e: Exception) {
            // Any exception while reading gives an empty list, so the listener still receives
            // onLoaded instead of nothing.
            listOf()
        }
    }

}
