/*
 * Lets the user apply a stored wallpaper image to the home screen, the lock screen or both, and
 * records which wallpaper was last applied to the home screen. setWallpaper finds wallpaper.jpg in
 * a folder named by the entity's uuid under getAppDir("wallpaper"), shows a three-item chooser and
 * passes the chosen flag to apply. apply writes the image on the IO dispatcher, records the id for
 * home-screen writes, broadcasts the uuid locally on success and calls back on the main thread.
 * isCurrentWallpaper reads that record.
 */
package com.welrovan.smart.android.beta.dytheme.utils

import android.app.Activity
import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.welrovan.smart.android.beta.dytheme.R
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity
import java.io.File
import java.io.FileInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object ApplyWallpaper {

    private const val PREFS = "DyAppliedWallpapers"

    fun isCurrentWallpaper(context: Context, uuid: String, wallId: Int): Boolean {
        // -1 marks "no record for this uuid", so the result is true only when a stored id exists
        // and equals wallId; for example, stored 7 with wallId 7 gives true.
        val applied = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(uuid, -1)
        return applied != -1 && applied == wallId
    }

    fun setWallpaper(activity: Activity, wallpaper: DyWallpaperEntity, callback: (Boolean) -> Unit) {
        val file = File(File(activity.getAppDir("wallpaper"), wallpaper.uuid), "wallpaper.jpg")
        // A missing image reports failure at once, without showing the chooser.
        if (!file.exists()) {
            callback(false)
            return
        }
        // The order matches the dialog items, so index 0 is home, 1 is lock and 2 is both.
        val flags = intArrayOf(
            WallpaperManager.FLAG_SYSTEM,
            WallpaperManager.FLAG_LOCK,
            WallpaperManager.FLAG_SYSTEM or WallpaperManager.FLAG_LOCK
        )
        AlertDialog.Builder(activity)
            .setItems(
                arrayOf(
                    activity.getString(R.string.wall_type_home),
                    activity.getString(R.string.wall_type_lock),
                    activity.getString(R.string.wall_type_both)
                )
            ) { _, which -> apply(activity.applicationContext, wallpaper, file, flags[which], callback) }
            .setOnCancelListener { callback(false) }
            .show()
    }

    private fun apply(context: Context, wallpaper: DyWallpaperEntity, file: File, flag: Int, callback: (Boolean) -> Unit) {
        // The job is not tied to the activity's lifecycle, which is why it is handed the
        // application context.
        GlobalScope.launch(Dispatchers.IO) {
            val success = try {
                val manager = WallpaperManager.getInstance(context)
                FileInputStream(file).use { manager.setStream(it, null, true, flag) }
                // Only writes that include the home screen update the record; clear() leaves at
                // most this one uuid, and below API 24 the id is stored as 0.
                if (flag and WallpaperManager.FLAG_SYSTEM != 0) {
                    val id = if (Build.VERSION.SDK_INT >= 24) manager.getWallpaperId(WallpaperManager.FLAG_SYSTEM) else 0
                    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().putInt(wallpaper.uuid, id).apply()
                }
                true
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
            withContext(Dispatchers.Main) {
                if (success) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(
                        Intent("com.dy.theme.action.ACTION_WALLPAPER_UPDATE").putExtra("extra_id", wallpaper.uuid)
                    )
                }
                callback(success)
            }
        }
    }
}
