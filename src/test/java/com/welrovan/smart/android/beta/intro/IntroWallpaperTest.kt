/*
 * Robolectric test of the first-launch flow on SplashActivity. With the first-launch setting
 * forced on, it ticks the agreement box, presses launch and skip, and waits until the intro layout
 * is added to the overlay. It checks that the first built-in wallpaper is preselected, presses
 * done, and expects a home intent, a system wallpaper bitmap, and the first-launch flag cleared.
 */
package com.welrovan.smart.android.beta.intro

import android.app.WallpaperManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import com.welrovan.smart.android.beta.R
import com.welrovan.smart.android.beta.SplashActivity
import com.welrovan.smart.android.beta.settings.AppSettings
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class IntroWallpaperTest {

    /**
     * Gives up silently after 30 seconds, and the caller's asserts then report the failure. Each
     * round runs 500 ms of main-looper time and sleeps 100 ms of real time, so both posted tasks
     * and background threads can progress.
     */
    private fun waitFor(what: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30000
        while (System.currentTimeMillis() < deadline && !what()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(100)
        }
    }

    @Test
    fun firstRunOffersTheBuiltInWallpaperAndSetsIt() {
        val app = RuntimeEnvironment.getApplication()
        // Forces the first-run path whatever state an earlier run left behind.
        AppSettings.get(app).setAppFirstLaunch(true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        splash.findViewById<CheckBox>(R.id.cb_agr).isChecked = true
        splash.findViewById<View>(R.id.btn_launch).performClick()
        // Runs pending main-thread work from the launch click, so the skip button is present
        // before it is clicked.
        shadowOf(Looper.getMainLooper()).idle()
        splash.findViewById<View>(R.id.btn_skip).performClick()

        // The overlay id comes from the widget module's R class, not from the app's R.
        val overlay = splash.findViewById<FrameLayout>(com.welrovan.smart.android.beta.widget.R.id.overlay)
        waitFor { overlay.childCount > 0 && overlay.getChildAt(0) is IntroLayout }
        val intro = overlay.getChildAt(0) as IntroLayout
        assertTrue(intro.findViewById<View>(R.id.wallpaper_1).isSelected)

        intro.findViewById<View>(R.id.btn_done).performClick()
        var home: Intent? = null
        waitFor {
            // nextStartedActivity removes each intent it returns, so non-home intents are skipped
            // and only the home intent is kept.
            shadowOf(splash).nextStartedActivity?.let { if (it.hasCategory(Intent.CATEGORY_HOME)) home = it }
            home != null
        }
        assertTrue(home!!.hasCategory(Intent.CATEGORY_HOME))
        // The shadow WallpaperManager holds a bitmap for FLAG_SYSTEM only if the intro actually
        // set the wallpaper.
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM))
        assertFalse(AppSettings.get(app).isAppFirstLaunch)
    }
}
