/*
 * Stores launched components as one semicolon-joined string in private preferences, at most 20,
 * most recent first. addToRecent moves a key to the front. recentApps parses the string back into
 * keys and drops any that ComponentKey.fromString can't resolve. Both lock the same instance, so a
 * read can't interleave with an update.
 */
package com.welrovan.smart.androidx

import android.content.Context
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.util.ComponentKey

/**
 * Keeps the most recently launched apps, newest first, for the drawer's and the search's
 * predictions.
 */
class AppPredictor(private val launcher: NexusLauncherActivity) {

    private val prefs = launcher.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    val recentApps: List<ComponentKey>
        @Synchronized get() = loadKeys().mapNotNull { ComponentKey.fromString(it, launcher) }

    @Synchronized
    fun addToRecent(info: ItemInfo?) {
        val key = info?.componentKey ?: return
        val keys = loadKeys()
        val value = key.toString()
        keys.remove(value)
        keys.add(0, value)
        // Example: [A, B, C] plus B becomes [B, A, C]; a 21st key drops the oldest.
        while (keys.size > MAX_RECENTS) keys.removeAt(keys.size - 1)
        prefs.edit().putString(KEY_RECENTS, keys.joinToString(SEPARATOR)).apply()
    }

    private fun loadKeys(): MutableList<String> {
        val saved = prefs.getString(KEY_RECENTS, null)
        if (saved.isNullOrEmpty()) return ArrayList()
        return saved.split(SEPARATOR).filter { it.isNotEmpty() }.toMutableList()
    }

    companion object {
        private const val PREFS_NAME = "app_predictor"
        private const val KEY_RECENTS = "recent_apps"
        private const val SEPARATOR = ";"
        private const val MAX_RECENTS = 20
    }
}
