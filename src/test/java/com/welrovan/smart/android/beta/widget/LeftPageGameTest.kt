/*
 * Runs the launcher on a 360x640 dp xhdpi screen with a network that reports no capabilities, and
 * goes to the left page. There it expects the snake game and the themes strip, with the hotseat
 * hidden. It plays the game by feeding a scripted sweep through the arrow buttons until the score
 * changes, then lets the game run to OVER. It checks that the best score is shown and saved, then
 * restarts and pauses the game. It also verifies that the workspace rejects touches while the game
 * runs and accepts them once paused. Back then returns to the default page with the hotseat shown.
 */
package com.welrovan.smart.android.beta.widget

import android.content.Context
import android.graphics.Rect
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.welrovan.smart.android.beta.Launcher
import com.welrovan.smart.android.beta.settings.AppSettings
import com.welrovan.smart.android.beta.settings.ui.ThemesActivity
import com.welrovan.smart.android.beta.snakegame.GameView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LeftPageGameTest {

    @Before
    fun setUp() {
        AppSettings.get().setAppFirstLaunch(false)
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // ShadowNetworkCapabilities.newInstance() has no transports or capabilities, so the active
        // network looks offline to the left page.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance())
    }

    /**
     * Advances the Robolectric main looper clock by ms, running every task that falls due.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Sends a DOWN at the view's center and reports whether onTouchEvent consumed it. A CANCEL at
     * the same point then ends the gesture, so the workspace is not left mid-touch for later
     * checks.
     */
    private fun pageTakesTouch(v: View): Boolean {
        val t = SystemClock.uptimeMillis()
        val taken = v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.width / 2f, v.height / 2f, 0))
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, v.width / 2f, v.height / 2f, 0))
        return taken
    }

    /** Directions (0 right, 1 down, 2 left, 3 up) over every free cell of the 20x22 board from the head at (4,11). */
    private fun sweep(): List<Int> {
        val moves = mutableListOf<Int>()
        // Fifteen right moves take the head from column 4 to column 19, the last column.
        repeat(15) { moves += 0 }
        // Rows 12 to 21 each get one down move and 19 horizontal moves, going left on row 12 and
        // right on row 13 and so on. Row 21 therefore ends at column 19.
        for (row in 12..21) { moves += 1; repeat(19) { moves += if ((row - 11) % 2 == 1) 2 else 0 } }
        // Twenty-one up moves climb column 19 from row 21 to row 0.
        repeat(21) { moves += 3 }
        // Row 0 runs 19 left to column 0. Rows 1 to 10 each step down and make 18 moves, keeping
        // off column 19 already used, and row 10 ends at column 0.
        for (row in 0..10) { if (row > 0) moves += 1; repeat(if (row == 0) 19 else 18) { moves += if (row % 2 == 0) 2 else 0 } }
        // A final down to row 11, column 0, then right to column 1 makes 447 moves in total.
        moves += 1; moves += 0
        return moves
    }

    @Test
    fun offlineLeftPageShowsSnakeGameAndThemesStrip() {
        val launcher = Robolectric.buildActivity(Launcher::class.java).setup().visible().get()
        launcher.workspace.setCurrentPage(0)
        idle(600)
        val hotseat = launcher.hotseat
        // On the left page, neither the hotseat nor its search bar may be shown.
        assertFalse(hotseat.isShown || launcher.findViewById<View>(R.id.search_container_hotseat).isShown)
        assertEquals(View.VISIBLE, launcher.findViewById<View>(R.id.scroll_page).visibility)
        assertEquals(View.GONE, launcher.findViewById<View>(R.id.news_layout).visibility)
        val strip = launcher.findViewById<android.view.ViewGroup>(R.id.theme_list)
        idle(500)
        // The first entry in the theme strip is tagged with the launcher's own package name.
        assertEquals(launcher.packageName, strip.getChildAt(0).tag)
        launcher.findViewById<View>(R.id.btn_side_more).performClick()
        assertEquals(ThemesActivity::class.java.name, shadowOf(launcher).nextStartedActivity.component!!.className)

        val game = launcher.findViewById<SnakeGameLayout>(R.id.game_layout)
        val board = game.findViewById<GameView>(R.id.game_view)
        val score = game.findViewById<TextView>(R.id.tv_score)
        val buttons = listOf(R.id.right, R.id.bottom, R.id.left, R.id.up).map { game.findViewById<View>(it) }
        game.findViewById<View>(R.id.btn_pause).performClick()
        assertTrue(board.isRunningOrStarting)
        // While the game runs, the workspace must not take touches, so swipes go to the game.
        assertFalse(pageTakesTouch(launcher.workspace))
        idle(3000)
        val controls = game.findViewById<View>(R.id.game_contol_layout)
        val shown = Rect()
        // The controls are fully on screen only when their visible rect is as tall as the view.
        assertTrue(controls.getGlobalVisibleRect(shown) && shown.height() == controls.height)

        for (move in sweep()) {
            // Stops at the first score change. Each click is followed by 220 ms so the game can
            // advance.
            if (score.text != "0") break
            buttons[move].performClick()
            idle(220)
        }
        // Waits up to 201 rounds of 220 ms for the game to end on its own.
        for (i in 0..200) if (board.isRunningOrStarting) idle(220)
        assertEquals(GameView.STATE.OVER, board.state)
        val best = game.findViewById<TextView>(R.id.tv_best_score).text.toString()
        assertTrue(score.text.toString().toLong() >= 1)
        assertEquals(score.text.toString(), best)
        // The best score is saved under "best_score" in the "SnakeGame" preferences.
        assertEquals(best.toLong(), launcher.getSharedPreferences("SnakeGame", Context.MODE_PRIVATE).getLong("best_score", 0))

        game.findViewById<View>(R.id.btn_restart).performClick()
        assertEquals("0", score.text.toString())
        assertEquals(best, game.findViewById<TextView>(R.id.tv_best_score).text.toString())
        game.findViewById<View>(R.id.btn_pause).performClick()
        assertEquals(GameView.STATE.PAUSED, board.state)
        assertTrue(pageTakesTouch(launcher.workspace))

        launcher.onBackPressed()
        // Runs 60 frames of 16 ms, each with computeScroll, so the page-scroll animation can
        // finish before the page is checked.
        repeat(60) { launcher.workspace.computeScroll(); idle(16) }
        assertEquals(launcher.workspace.defaultPage, launcher.workspace.currentPage)
        assertTrue(hotseat.isShown && hotseat.alpha == 1f)
    }
}
