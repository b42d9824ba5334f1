/*
 * Supplies the concrete classes the NexusLauncherActivity base needs: this activity itself, the
 * themes, settings and splash activities, and the notification listener service. Each start or
 * open method first calls Crash.logScreenView with a screen constant chosen from the caller's
 * source string, then launches its target through the base class's startSafeActivity or
 * startSafeActivityForResult. The settings sub-pages for search, hidden apps and the app drawer
 * all open SettingsActivity. They differ only by the view id passed in EXTRA_ID. The class also
 * subscribes the device to the "news" messaging topic.
 */
package com.welrovan.smart.android.beta

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.service.notification.NotificationListenerService
import android.util.Log

import com.google.firebase.messaging.FirebaseMessaging
import com.welrovan.smart.android.beta.common.Crash
import com.welrovan.smart.android.beta.screenlock.NLService
import com.welrovan.smart.android.beta.settings.ui.AppDrawerFragment
import com.welrovan.smart.android.beta.settings.ui.HiddenAppsFragment
import com.welrovan.smart.android.beta.settings.ui.SearchFragment
import com.welrovan.smart.android.beta.settings.ui.SettingsActivity
import com.welrovan.smart.android.beta.settings.ui.ThemesActivity
import com.welrovan.smart.androidx.NexusLauncherActivity

class Launcher : NexusLauncherActivity() {

    override fun getActivityClass(): Class<out Activity> {
        return Launcher::class.java
    }

    override fun getThemesActivity(): Class<out Activity> {
        return ThemesActivity::class.java
    }

    override fun startThemesActivity(source: String?) {
        // Only exact source strings pick a specific screen: "Gesture" logs ThemesByGesture. Any
        // other value, including null, falls to else and logs ThemesBySearch, with null replaced
        // by "unknown".
        when (source) {
            "MenuScreen" -> {
                Crash.logScreenView(
                    Crash.Screens.ThemesByMenu, source, ThemesActivity::class.java
                )
            }
            "Gesture" -> {
                Crash.logScreenView(
                    Crash.Screens.ThemesByGesture, source, ThemesActivity::class.java
                )
            }
            "LeftPage_More" -> {
                Crash.logScreenView(
                    Crash.Screens.ThemesByLeft, source, ThemesActivity::class.java
                )
            }
            else -> {
                Crash.logScreenView(
                    Crash.Screens.ThemesBySearch, source ?: "unknown", ThemesActivity::class.java
                )
            }
        }


        // Kotlin reads themesActivity through getThemesActivity(), so the target comes from the
        // override above, which is ThemesActivity.
        val intent = Intent(this, themesActivity)
        startSafeActivity(intent)
    }

    override fun startWallpaper(source: String?) {
        // Only the exact "Gesture" source counts as a gesture. Null or any other value is logged
        // as a menu open, with null shown as "unknown".
        if (source == "Gesture") {
            Crash.logScreenView(
                Crash.Screens.WallpapersByGesture, source, WallpaperActivity::class.java
            )
        } else {
            Crash.logScreenView(
                Crash.Screens.WallpapersByMenu, source ?: "unknown", WallpaperActivity::class.java
            )
        }

        val intent = Intent(Intent.ACTION_SET_WALLPAPER)
        // Setting an explicit component on the ACTION_SET_WALLPAPER intent sends it straight to
        // this app's WallpaperActivity rather than letting the system resolve the action.
        intent.component = ComponentName(this, WallpaperActivity::class.java)
        startSafeActivity(intent)
    }

    override fun getNotificationClass(): Class<out NotificationListenerService> {
        return NLService::class.java
    }

    override fun getSettingsClass(): Class<out Activity> {
        return SettingsActivity::class.java
    }

    override fun getSplashActivity(): Class<out Activity> {
        return SplashActivity::class.java
    }


    override fun startLauncherSettings(source: String?) {
        Crash.logScreenView(
            Crash.Screens.LauncherSettingMenu, source ?: "unknown", SettingsActivity::class.java
        )

        startSafeActivity(Intent(this, SettingsActivity::class.java))
    }

    override fun openSearchSettings(source: String?) {
        Crash.logScreenView(
            Crash.Screens.SearchSettingsBySearch, source ?: "unknown", SearchFragment::class.java
        )

        // The screen is logged as SearchFragment, but the launch goes to SettingsActivity;
        // EXTRA_ID set to R.id.lin_search identifies the section to open.
        startSafeActivityForResult(
            Intent(this, SettingsActivity::class.java).putExtra(
                SettingsActivity.EXTRA_ID, R.id.lin_search
            )
        )
    }

    /**
     * The source here is non-nullable, so it is logged as given with no "unknown" fallback.
     */
    override fun openHiddenApps(source: String) {
        Crash.logScreenView(
            Crash.Screens.HiddenAppsByPop, source, HiddenAppsFragment::class.java
        )

        startSafeActivityForResult(
            Intent(this, SettingsActivity::class.java).putExtra(
                SettingsActivity.EXTRA_ID, R.id.lin_hideapps
            )
        )
    }

    override fun openDrawerSettings() {
        // This method takes no source, so the fixed "AppDrawerMenu" label is always logged.
        Crash.logScreenView(
            Crash.Screens.AppDrawerSettingByPop, "AppDrawerMenu", AppDrawerFragment::class.java
        )

        startSafeActivityForResult(
            Intent(this, SettingsActivity::class.java).putExtra(
                SettingsActivity.EXTRA_ID, R.id.lin_app_drawer
            )
        )
    }

    override fun subscribeToPushService() {
        try {
            // addOnCompleteListener fires on both success and failure, so this message is written
            // even when the subscription fails. Exceptions thrown while starting the call are
            // caught and dropped.
            FirebaseMessaging.getInstance().subscribeToTopic("news").addOnCompleteListener {
                Log.d("TAG", "Subscribed for news")
            }
        } catch (e: Exception) {
        }
    }
}
