/*
 * Covers the game portal on the launcher's left page and its EULA dialog. setUp marks wifi on,
 * sets country GB, clears first launch and selects the GAME left-page mode. One test follows a
 * banner from the remote config through the EULA into FullNewsActivity, then checks repeat clicks
 * and the offline toast. Another test checks that opening news pauses a running game. A third
 * shows that large en-IN-only banners still load for GB. The last checks that openGameZop ignores
 * non-http URLs, opens the EULA link and asks again when agree is pressed unticked.
 */
package com.welrovan.smart.android.beta.widget

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import com.welrovan.smart.android.beta.Launcher
import com.welrovan.smart.android.beta.LocalServers
import com.welrovan.smart.android.beta.common.Crash
import com.welrovan.smart.android.beta.common.GameZopUtils
import com.welrovan.smart.android.beta.settings.AppSettings
import com.welrovan.smart.android.beta.snakegame.GameView
import com.welrovan.smart.android.news.AdvancedWebView
import com.welrovan.smart.android.news.FullNewsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import com.welrovan.smart.android.beta.theme.R as ThemeR

@RunWith(RobolectricTestRunner::class)
class GamePortalEulaTest {

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        LocalServers.setWifi(app, true)
        // commit() writes synchronously, so the country code is in UserRemoteConfig before the
        // launcher or GameZopUtils read it.
        app.getSharedPreferences("UserRemoteConfig", Context.MODE_PRIVATE).edit().putString("countryCode", "GB").commit()
        AppSettings.get().setAppFirstLaunch(false)
        // The ordinal of MODE.GAME is stored under "_pref_left_mode", so the left page builds its
        // game section.
        AppSettings.get().setInt("_pref_left_mode", ContentLeftPage.MODE.GAME.ordinal)
    }

    @Test
    fun bannerFromServerOpensGameAfterEulaOnce() {
        val app = RuntimeEnvironment.getApplication()
        val config = app.getSharedPreferences("UserRemoteConfig", Context.MODE_PRIVATE)
        // The callback is empty. The test relies on this call leading to a "games" entry in
        // UserRemoteConfig, which the next line waits for.
        Crash.checkCountry(app) { }
        LocalServers.waitFor { config.getString("games", null) != null }

        val launcher = Robolectric.buildActivity(Launcher::class.java).setup().visible().get()
        launcher.workspace.setCurrentPage(0)
        val banner = launcher.findViewById<ImageView>(R.id.im_gamaezop_banner)
        // The banner's tag becomes a String once a banner is loaded, and that string is the game
        // URL checked below.
        LocalServers.waitFor { banner.tag is String }
        val url = banner.tag as String
        // The URL must point at the local test server on port 8096.
        assertTrue(url, url.startsWith("http://127.0.0.1:8096/"))
        banner.performClick()
        val eula = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(eula.isShowing)
        // The box is ticked before agree, which is what makes the acceptance stick as
        // eula_accepted true at 268.
        eula.findViewById<CheckBox>(ThemeR.id.check).isChecked = true
        eula.findViewById<View>(ThemeR.id.btn_agree).performClick()
        assertTrue(config.getBoolean("eula_accepted", false))
        val started = shadowOf(launcher).nextStartedActivity
        assertEquals(FullNewsActivity::class.java.name, started.component!!.className)
        assertEquals(url, started.getStringExtra("news_url"))
        val page = Robolectric.buildActivity(FullNewsActivity::class.java, started).setup().get()
        assertEquals(url, shadowOf(page.findViewById<AdvancedWebView>(ThemeR.id.newswebview)).lastLoadedUrl)

        banner.performClick()
        // After acceptance, the latest dialog is still the first one, meaning the second click
        // went straight to the game without asking again.
        assertEquals(eula, ShadowAlertDialog.getLatestAlertDialog())
        // The comparison uses the banner's current tag rather than url, because a new show may
        // have put a different game on the banner.
        assertEquals("each show may pick another game", banner.tag, shadowOf(launcher).nextStartedActivity.getStringExtra("news_url"))

        // Drains every queued started intent, so the null check at 283 sees only what the offline
        // click starts.
        while (shadowOf(launcher).nextStartedActivity != null) continue
        LocalServers.setWifi(app, false)
        banner.performClick()
        assertEquals(launcher.getString(com.welrovan.smart.android.beta.snakegame.R.string.no_internet), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(launcher).nextStartedActivity)
    }

    @Test
    fun newsButtonPausesTheGameInPlay() {
        val launcher = Robolectric.buildActivity(Launcher::class.java).setup().visible().get()
        launcher.workspace.setCurrentPage(0)
        // Advances the main looper 600 ms so the left page finishes building before its views are
        // used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val board = launcher.findViewById<GameView>(R.id.game_view)
        // btn_pause starts the game from its idle state, as the next assertion confirms.
        launcher.findViewById<View>(R.id.btn_pause).performClick()
        assertTrue(board.isRunningOrStarting)
        launcher.findViewById<View>(R.id.fab_to_news).performClick()
        assertEquals(View.VISIBLE, launcher.findViewById<View>(R.id.news_layout).visibility)
        assertEquals(GameView.STATE.PAUSED, board.state)
    }

    @Test
    fun largeBannersAllForIndiaStillShowOutsideIndia() {
        val app = RuntimeEnvironment.getApplication()
        // One enabled game with no locales and two large static banners, both tagged en-IN.
        // bannerLastCheckTime is set to now alongside it.
        app.getSharedPreferences("UserRemoteConfig", Context.MODE_PRIVATE).edit()
            .putString("games", """[{"enable":true,"locales":[],"url":"http://127.0.0.1:8096/g","banners":[{"url":"a","lang":"en-IN","type":"static","size":"large"},{"url":"b","lang":"en-IN","type":"static","size":"large"}]}]""")
            .putLong("bannerLastCheckTime", System.currentTimeMillis()).commit()
        GameZopUtils.loadJSON(app)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // loadBanner returning true means a banner was chosen even though the country code is GB.
        assertTrue(GameZopUtils.loadBanner(ImageView(activity)))
    }

    @Test
    fun eulaLinkReadsAssetAndAgreeUntickedAsksAgainAndNonHttpIsIgnored() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val game = "http://127.0.0.1:8096/gamezop/arcade/"
        FullNewsActivity.openGameZop(activity, "file:///android_asset/eula.html")
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        FullNewsActivity.openGameZop(activity, game)
        val first = ShadowAlertDialog.getLatestAlertDialog()
        // The read-more link starts FullNewsActivity on the bundled eula.html asset.
        first.findViewById<View>(ThemeR.id.readmore).performClick()
        assertEquals("file:///android_asset/eula.html", shadowOf(activity).nextStartedActivity.getStringExtra("news_url"))
        first.findViewById<CheckBox>(ThemeR.id.check).isChecked = false
        first.findViewById<View>(ThemeR.id.btn_agree).performClick()
        // The read uses true as its default, so the check passes only if a stored false was
        // actually written.
        assertFalse(activity.getSharedPreferences("UserRemoteConfig", Context.MODE_PRIVATE).getBoolean("eula_accepted", true))
        // The game still opens after an unticked agree.
        assertEquals(game, shadowOf(activity).nextStartedActivity.getStringExtra("news_url"))

        FullNewsActivity.openGameZop(activity, game)
        // Since acceptance was not recorded, the next open builds a new dialog.
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog())
    }
}
