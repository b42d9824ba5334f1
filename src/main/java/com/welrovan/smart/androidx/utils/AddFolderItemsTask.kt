/*
 * Builds the category folders in three steps. The flag check and the app list read happen on the
 * calling thread, the category lookups on an IO thread, and the folder creation on the main
 * thread. The flag is written only after folders are added, so a run that returns early or finds
 * no apps is tried again on a later call.
 */
package com.welrovan.smart.androidx.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherModel
import com.android.launcher3.util.ComponentKey
import com.welrovan.smart.android.beta.theme.api.AppExecutors

/**
 * Creates the smart folders once, after the first load: the installed apps grouped by their
 * store category into one folder per category holding at least two apps.
 */
object AddFolderItemsTask {

    private const val PREFS_NAME = "smart_folder"
    private const val KEY_LOADED = "smart_folders_loaded"
    private const val MIN_APPS_PER_FOLDER = 2

    @JvmStatic
    fun loadSmartFoldersIfNotLoaded(launcher: Launcher, model: LauncherModel) {
        val prefs = launcher.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // ApplicationInfo.category exists from Android O, so older devices never build folders.
        if (prefs.getBoolean(KEY_LOADED, false) || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val apps = model.allApps
        if (apps.isEmpty()) return
        val pm = launcher.packageManager
        AppExecutors.executeOnIoThread {
            val groups = LinkedHashMap<String, MutableList<ComponentKey>>()
            for (app in apps) {
                val category = try {
                    pm.getApplicationInfo(app.componentName.packageName, 0).category
                } catch (e: Exception) {
                    ApplicationInfo.CATEGORY_UNDEFINED
                }
                if (category == ApplicationInfo.CATEGORY_UNDEFINED) continue
                // Folders are keyed by the localized category title; an app whose category has no
                // title is skipped.
                val title = ApplicationInfo.getCategoryTitle(launcher, category)?.toString() ?: continue
                groups.getOrPut(title) { ArrayList() }.add(app.componentKey)
            }
            AppExecutors.executeOnMainThread {
                for ((title, keys) in groups) {
                    // With a minimum of two, a category holding a single app makes no folder.
                    if (keys.size >= MIN_APPS_PER_FOLDER) model.addFolder(title, keys)
                }
                prefs.edit().putBoolean(KEY_LOADED, true).apply()
            }
        }
    }
}
