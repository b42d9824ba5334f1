/*
 * Drives ApplyThemeActivity with an APPLY intent and then checks what the apply left behind: the
 * stored icon pack, the active theme helper, a theme color, the system wallpaper and the icon
 * provider. The first apply uses a theme folder that the test writes on disk as type "dy_theme".
 * The second apply names a package that the test never installs and expects the app's own package
 * back as the icon pack. The apply helper handles the asynchronous side, so each test step runs
 * only after the activity has handed off to another activity.
 */
package com.welrovan.smart.android.beta.theme

import android.app.WallpaperManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import com.android.launcher3.LauncherAppState
import com.welrovan.smart.android.beta.ApplyThemeActivity
import com.welrovan.smart.android.beta.settings.AppSettings
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils
import com.welrovan.smart.androidx.themepack.DyThemeHelper
import com.welrovan.smart.androidx.themepack.PackageThemeHelper
import com.welrovan.smart.androidx.themepack.ThemeFactory
import com.welrovan.smart.androidx.themepack.ThemedIconProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ApplyThemeTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Sends the intent with "package" and "type" extras, then polls every 100 ms for up to 30 s,
     * idling the main looper each round, until the activity has started some other activity. That
     * first started intent is returned. If nothing starts before the deadline, home!! throws and
     * the test fails.
     */
    private fun apply(pack: String, type: String): Intent {
        val intent = Intent("com.welrovan.smart.android.beta.intent.action.APPLY")
            .setPackage(app.packageName).putExtra("package", pack).putExtra("type", type)
        val activity = Robolectric.buildActivity(ApplyThemeActivity::class.java, intent).setup().get()
        val deadline = System.currentTimeMillis() + 30000
        var home: Intent? = null
        while (home == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
            home = shadowOf(activity).nextStartedActivity
        }
        // The ThemeFactory load is awaited after the handoff, so callers read the theme only once
        // this call returns.
        ThemeFactory.get(app).ensureInitialLoadComplete()
        return home!!
    }

    @Test
    fun appliesAThemeFolderThenFallsBackToOwnPackForAnUninstalledPack() {
        // The folder name "_sea" is the same string passed as the pack name at 59, and the
        // assertion at 61 expects it back as the icon pack.
        val folder = File(ThemeUtils.getAppDir(app, "theme"), "_sea")
        File(folder, "images").mkdirs()
        File(folder, "theme.json").writeText("{\"name\": \"Sea\"}")
        // The accent value #FF0000 is what the assertion at 64 compares with Color.RED.
        File(folder, "config.xml").writeText("<config><color name=\"accent\" value=\"#FF0000\"/></config>")
        // The wallpaper drawable "sea" matches images/sea.jpg written below, and the check at 65
        // expects a system wallpaper bitmap to be set from it.
        File(folder, "appfilter.xml").writeText("<resources><wallpaper drawable=\"sea\"/><scale factor=\"0.8\"/></resources>")
        File(folder, "images/sea.jpg").outputStream().use {
            // Writes a blank 90x160 ARGB bitmap as a JPEG at quality 90, which is enough for the
            // wallpaper to decode.
            Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }

        val home = apply("_sea", "dy_theme")
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME))
        assertEquals("_sea", AppSettings.get(app).iconPack)
        val theme = ThemeFactory.get(app).theme
        assertTrue(theme.themeHelper is DyThemeHelper)
        assertEquals(Color.RED, theme.getColor("accent", 0))
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM))
        assertTrue(LauncherAppState.getInstance(app).iconCache.iconProvider is ThemedIconProvider)

        // The returned intent is not needed here; only the settings and the theme after the apply
        // are checked.
        apply("com.example.theme1", "package")
        assertEquals(app.packageName, AppSettings.get(app).iconPack)
        assertTrue(ThemeFactory.get(app).theme.themeHelper is PackageThemeHelper)
        folder.deleteRecursively()
    }
}
