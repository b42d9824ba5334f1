/*
 * Wipes the launcher's stored state and relaunches it. resetLauncher runs in the fragment's
 * lifecycle scope and sets SharedValues.mShouldRestart. It then awaits resetAll, which works on
 * the IO dispatcher to delete or clear the listed shared-preference files and two databases and
 * then calls AppSettings.init. Finally it starts the package's launcher activity and finishes the
 * current one.
 */
package com.welrovan.smart.androidx.utils

import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.welrovan.smart.android.beta.SharedValues
import com.welrovan.smart.android.beta.settings.AppSettings
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object ResetHelper {

    fun resetLauncher(fragment: Fragment) {
        fragment.lifecycleScope.launch {
            try {
                // Set before any deletion, so the flag stays true even if the reset later throws.
                SharedValues.mShouldRestart = true
                val context = fragment.requireActivity().applicationContext

                resetAll(context)

                fragment.requireActivity().startActivity(
                    Intent(Intent.ACTION_MAIN)
                        .addCategory(Intent.CATEGORY_LAUNCHER)
                        .setPackage(context.packageName)
                )
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Runs in finally, so the activity closes even when the reset or startActivity
                // fails; the safe call avoids throwing once the fragment is detached.
                fragment.activity?.finish()
            }
        }
    }

    private suspend fun resetAll(context: Context) {
        withContext(Dispatchers.IO) {

            // Below API 24 the data directory is found from the launcher database path, two
            // parents up from the file. If that database is absent, preference cleanup is skipped.
            val appDataDir: File? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                context.dataDir
            } else {
                val dbFile = context.getDatabasePath("cmb_launcher.db")
                if (dbFile.exists()) dbFile.parentFile?.parentFile else null
            }
            if (appDataDir != null) {
                val prefsArray = arrayOf(
                    "com.welrovan.smart.android.beta.prefs",
                    "UserConfig",
                    "application_settings",
                    "lock_settings",
                    "search_settings",
                    "UserRemoteConfig",
                    "theme_settings",
                    "smart_folder",
                    "pref_language"
                )
                prefsArray.forEach { prefFileName ->
                    val file = File(appDataDir, "shared_prefs/$prefFileName.xml")
                    Log.e("FILE", "$prefFileName => ${file.exists()} => " + file.absolutePath)
                    if (file.exists()) {
                        Log.e("FILE", "$prefFileName =>Delete " + file.delete())
                    } else {
                        Log.e(
                            "FILE",
                            "$prefFileName =>Cleared " + context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE).edit()
                                .clear().commit()
                        )
                    }
                }
            }

            arrayOf("cmb_launcher.db", "cmb_app_icons.db").forEach {
                // Each database has its own try, so a failure on one still lets the other be
                // deleted and AppSettings.init run.
                try {
                    val dbFile = context.getDatabasePath(it)
                    Log.e("FILE", "$it => ${dbFile.exists()} => ${dbFile.absolutePath}")
                    if (dbFile.exists())
                        dbFile.delete()
                } catch (e: Exception) {
                }
            }

            // Called after all deletions, so it runs against the wiped storage.
            AppSettings.init(context)
        }
    }
}
