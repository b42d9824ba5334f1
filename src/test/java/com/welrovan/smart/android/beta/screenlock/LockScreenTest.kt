/*
 * Robolectric test of showing the lock screen and unlocking it by swipe, passcode and pattern. The
 * setup enables the lock, posts a sticky battery broadcast at level 57 of 100, and initialises
 * AppSettings. The single test then switches lock modes in turn: a pager swipe with no secure
 * lock, mode 1 with the passcode 1234, and mode 2 with a stored pattern hash. It ends with five
 * wrong passcodes and expects the pad to refuse even the right code.
 */
package com.welrovan.smart.android.beta.screenlock

import android.app.Application
import android.content.Intent
import android.graphics.drawable.LayerDrawable
import android.os.BatteryManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.welrovan.smart.android.beta.lock.pattern.LockPatternUtils
import com.welrovan.smart.android.beta.lock.pattern.LockPatternView
import com.welrovan.smart.android.beta.lock.pattern.LockPatternView.Cell
import com.welrovan.smart.android.beta.screenlock.widget.DisableViewPager
import com.welrovan.smart.android.beta.settings.AppSettings
import com.welrovan.smart.android.beta.settings.LockSetting
import com.welrovan.smart.android.beta.settings.ThemeSettings
import com.welrovan.smart.android.beta.widget.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LockScreenTest {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        enableLockScreen(app)
        // Sticky, so the lock can read the battery state when it is created later; 57 of 100 is
        // expected to show as 57%.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100))
        AppSettings.init(app)
    }

    private fun screen(action: String) {
        // Each broadcast is followed by one second of main-looper time, so the lock can appear or
        // update.
        app.sendBroadcast(Intent(action))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun screenOffShowsTheLockAndSwipeOrPasscodeUnlocks() {
        assertTrue(LockSetting.get().isLockScreenEnable)
        Robolectric.buildService(NLService::class.java).create()

        screen(Intent.ACTION_SCREEN_OFF)
        // Screen off and then on; exactly one lock view must be present and visible.
        screen(Intent.ACTION_SCREEN_ON)
        val lock = lockViews(app).single()
        assertEquals(View.VISIBLE, lock.visibility)
        val clock = lock.findViewById<TextView>(R.id.digitalClockView)
        assertTrue(clock.text.contains(":"))
        // The first argument is the failure message; the clock colour is compared with the current
        // theme's clock setting.
        assertEquals("the time shows in the theme's clock colour", ThemeSettings.get(app).clockTimeColor, clock.currentTextColor)
        assertEquals("57%", lock.findViewById<TextView>(R.id.text_battery_value).text.toString())
        // The background drawable is set after background work finishes, so real time passes
        // before the looper is run.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(lock.findViewById<ImageView>(R.id.image_lock_background).drawable)

        // Moving the pager to page 2 counts as the unlocking swipe.
        lock.findViewById<DisableViewPager>(R.id.pager_lock).currentItem = 2
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("a swipe without a secure lock unlocks", lockViews(app).isEmpty())

        LockSetting.get().setLockMode(1, false)
        // Passcode 1234 with length 4; the false argument is passed the same way for the pattern
        // below.
        AppSettings.get().setRecoveryPasscode("1234", 4, false)
        screen(Intent.ACTION_SCREEN_OFF)
        screen(Intent.ACTION_SCREEN_ON)
        val secured = lockViews(app).single()
        // Each digit resolves an id named passcode_btn plus the digit; an unknown name gives id 0,
        // findViewById then returns null, and the click throws.
        fun type(code: String) = code.forEach {
            secured.findViewById<View>(app.resources.getIdentifier("passcode_btn$it", "id", app.packageName)).performClick()
        }
        val title = secured.findViewById<TextView>(R.id.passcode_lock_title)
        type("1")
        val dot = secured.findViewById<ImageView>(R.id.passcode_dot1)
        // The dot counts as shown only if it is selected and the first layer of its current
        // drawable has non-empty bounds.
        assertTrue("a typed digit shows its dot", dot.isSelected && !(dot.drawable.current as LayerDrawable).getDrawable(0).bounds.isEmpty)
        // With the earlier 1 this makes the four digits 1111, which is a full but wrong code.
        type("111")
        assertEquals(app.getString(com.welrovan.smart.android.beta.snakegame.R.string.passcode_title_verify_wrong), title.text.toString())
        // The prompt is expected to change back from the wrong-code title to the normal one within
        // one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("after the shake the pad asks again",
                app.getString(com.welrovan.smart.android.beta.snakegame.R.string.passcode_title_verify), title.text.toString())
        type("1234")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("the right passcode unlocks", lockViews(app).isEmpty())

        val l = listOf(Cell.of(0, 0), Cell.of(1, 0), Cell.of(2, 0), Cell.of(2, 1), Cell.of(2, 2))
        LockSetting.get().setLockMode(2, false)
        // The pattern is stored as a SHA-1 of its cells, which the drawn pattern must match.
        AppSettings.get().setRecoveryPattern(false, LockPatternUtils.patternToSha1(l))
        screen(Intent.ACTION_SCREEN_OFF)
        val patternLock = lockViews(app).single()
        // Laid out at 1080 by 1920 so the pattern view has a size; draw works out touch points
        // from that size.
        patternLock.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        patternLock.layout(0, 0, 1080, 1920)
        val pattern = patternLock.findViewById<LockPatternView>(R.id.pattern_view)
        // The same cells in reverse order make a wrong pattern.
        draw(pattern, l.reversed())
        assertEquals("a wrong pattern keeps the lock", 1, lockViews(app).size)
        // Two seconds pass after the wrong attempt before the right pattern is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        draw(pattern, l)
        assertTrue("the right pattern unlocks", lockViews(app).isEmpty())

        LockSetting.get().setLockMode(1, false)
        screen(Intent.ACTION_SCREEN_OFF)
        val again = lockViews(app).single()
        val title2 = again.findViewById<TextView>(R.id.passcode_lock_title)
        // Five wrong codes, with one second of looper time after each attempt.
        repeat(5) {
            "1111".forEach { again.findViewById<View>(app.resources.getIdentifier("passcode_btn$it", "id", app.packageName)).performClick() }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The title text is also the failure message, so a failure shows what the pad said
        // instead.
        assertTrue(title2.text.toString(), title2.text.startsWith("Try again in"))
        "1234".forEach { again.findViewById<View>(app.resources.getIdentifier("passcode_btn$it", "id", app.packageName)).performClick() }
        shadowOf(Looper.getMainLooper()).idle()
        // During the wait, even the right code must leave the single lock view in place.
        assertEquals("five wrong codes make the pad wait", 1, lockViews(app).size)
    }

    /**
     * Splits the padded content into a 3 by 3 grid and touches the centre of each cell; at width
     * 1080 with no padding a cell is 360 px wide, so column 1 gives x 540.
     */
    private fun draw(view: View, cells: List<Cell>) {
        val w = (view.width - view.paddingLeft - view.paddingRight) / 3f
        val h = (view.height - view.paddingTop - view.paddingBottom) / 3f
        val t = SystemClock.uptimeMillis()
        cells.forEachIndexed { i, c ->
            val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50L, action,
                    view.paddingLeft + (c.column + 0.5f) * w, view.paddingTop + (c.row + 0.5f) * h, 0))
        }
        val last = cells.last()
        // The touch is lifted at the last cell 50 ms after the final move, which ends the pattern.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + cells.size * 50L, MotionEvent.ACTION_UP,
                view.paddingLeft + (last.column + 0.5f) * w, view.paddingTop + (last.row + 0.5f) * h, 0))
    }
}
