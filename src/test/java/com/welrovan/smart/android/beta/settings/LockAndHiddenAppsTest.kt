/*
 * Tests the hidden-apps screen's own lock under Robolectric: creating a passcode or a pattern,
 * verifying it before the list opens, hiding, launching and unhiding an app, and changing the lock
 * type. Lock state lives in LockSetting and AppSettings, always with the boolean argument true in
 * these tests, and the @Before method resets it to mode 0 with an empty passcode and pattern. The
 * settings activity starts PasscodeActivity or PatternActivity for a result. The helpers build
 * that activity from the captured intent, type digits or draw cells into it, then hand its result
 * code and intent back through receiveResult.
 */
package com.welrovan.smart.android.beta.settings

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.os.Process
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.android.launcher3.util.ComponentKey
import com.welrovan.smart.android.beta.HomeStart
import com.welrovan.smart.android.beta.R
import com.welrovan.smart.android.beta.lock.PasscodeActivity
import com.welrovan.smart.android.beta.lock.PatternActivity
import com.welrovan.smart.android.beta.lock.pattern.LockPatternUtils
import com.welrovan.smart.android.beta.lock.pattern.LockPatternView
import com.welrovan.smart.android.beta.settings.ui.HiddenAppsFragment
import com.welrovan.smart.android.beta.settings.ui.SettingsActivity
import com.welrovan.smart.androidx.CMMAppFilter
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.time.Duration
import com.welrovan.smart.android.beta.widget.R as WR

@RunWith(RobolectricTestRunner::class)
class LockAndHiddenAppsTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun noHiddenLock() {
        LockSetting.get().setLockMode(0, true)
        AppSettings.get().setRecoveryPasscode("", 4, true)
        AppSettings.get().setRecoveryPattern(true, "")
    }

    /**
     * idleFor advances the looper clock by one second while running tasks, so work posted with a
     * delay of up to a second also runs.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * Polls check for up to 10 seconds, idling and sleeping 50 ms between tries, then fails with
     * "timed out" if it still returns false.
     */
    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!check() && System.currentTimeMillis() < end) { idle(); Thread.sleep(50) }
        assertTrue("timed out", check())
    }

    private fun openHiddenApps(): SettingsActivity {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        idle()
        activity.findViewById<View>(R.id.lin_hideapps).performClick()
        idle()
        return activity
    }

    /**
     * Maps each character to a pad by c - '0', so '7' clicks passcode_btn7; only digit strings are
     * valid. With settle false the looper is not run, so text shown right after the entry can be
     * read before later posted work changes it.
     */
    private fun type(pass: Activity, code: String, settle: Boolean = true) {
        val pads = intArrayOf(WR.id.passcode_btn0, WR.id.passcode_btn1, WR.id.passcode_btn2, WR.id.passcode_btn3,
            WR.id.passcode_btn4, WR.id.passcode_btn5, WR.id.passcode_btn6, WR.id.passcode_btn7, WR.id.passcode_btn8, WR.id.passcode_btn9)
        for (c in code) pass.findViewById<View>(pads[c - '0']).performClick()
        if (settle) idle()
    }

    /**
     * Divides the view into a 3x3 grid and touches each cell's centre. For a 300-pixel-wide view w
     * is 100, so column 2 lands at x = 250. The first cell is a DOWN and the rest are MOVEs at t +
     * i; the UP repeats the last cell at t + 9.
     */
    private fun draw(activity: Activity, cells: List<LockPatternView.Cell>) {
        val view = activity.findViewById<LockPatternView>(R.id.pattern_view)
        val w = view.width / 3f
        val h = view.height / 3f
        val t = SystemClock.uptimeMillis()
        cells.forEachIndexed { i, c ->
            val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            view.onTouchEvent(MotionEvent.obtain(t, t + i, action, (c.column + 0.5f) * w, (c.row + 0.5f) * h, 0))
        }
        val last = cells.last()
        view.onTouchEvent(MotionEvent.obtain(t, t + 9, MotionEvent.ACTION_UP, (last.column + 0.5f) * w, (last.row + 0.5f) * h, 0))
        idle()
    }

    /**
     * Expects the next activity started for a result to be PasscodeActivity and builds it from
     * that intent. The optional mismatch entry checks the "did not match" title, and the optional
     * wrong entry checks that the screen stays open. The code is then typed once, or twice if the
     * screen has not finished, which covers both a verify screen and a create screen that asks for
     * confirmation.
     */
    private fun answer(activity: SettingsActivity, code: String, wrong: String? = null, mismatch: String? = null) {
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PasscodeActivity::class.java.name, request.intent.component!!.className)
        val pass = Robolectric.buildActivity(PasscodeActivity::class.java, request.intent).setup().get()
        if (mismatch != null) {
            type(pass, code)
            type(pass, mismatch, settle = false)
            assertEquals("Passcodes did not match. Try again", pass.findViewById<TextView>(WR.id.passcode_lock_title).text.toString())
            idle()
        }
        if (wrong != null) {
            type(pass, wrong)
            assertFalse(pass.isFinishing)
        }
        type(pass, code)
        if (!pass.isFinishing) type(pass, code)
        assertTrue(pass.isFinishing)
        shadowOf(activity).receiveResult(request.intent, shadowOf(pass).resultCode, shadowOf(pass).resultIntent)
        idle()
    }

    /**
     * A RecyclerView adds no children until it is measured and laid out, so each poll forces a
     * 1000x2000 layout and searches the bound rows for the label; the apps may only appear after
     * several idles.
     */
    private fun rowOf(fragment: Fragment, label: String): View {
        val grid = fragment.requireView().findViewById<RecyclerView>(R.id.app_grid)
        var row: View? = null
        waitFor {
            grid.measure(0, 0); grid.layout(0, 0, 1000, 2000)
            row = (0 until grid.childCount).map { grid.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(WR.id.TVappName)?.text?.toString() == label }
            row != null
        }
        return row!!
    }

    @Test
    fun hiddenAppsPasscodeIsCreatedThroughTheLockScreen() {
        val activity = openHiddenApps()
        val hidden = activity.supportFragmentManager.findFragmentByTag("tag_hiddenapps")!!
        // With no lock set, the hide button asks for confirmation first, and confirming opens the
        // list of lock types.
        hidden.requireView().findViewById<View>(R.id.btn_hide).performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val types = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // Position 1 selects a passcode and gives mode 1 below; the pattern tests use position 2,
        // which gives mode 2.
        types.listView.performItemClick(null, 1, 1)
        idle()
        // Types 1234, then 1235 to see the mismatch title, then 1234 twice to confirm, so 1234
        // with 4 digits is what gets stored.
        answer(activity, "1234", mismatch = "1235")
        assertEquals(1, LockSetting.get().getLockMode(true))
        assertEquals("1234", AppSettings.get().getRecoveryPasscode(4, true))
        assertEquals(4, AppSettings.get().getRecoveryPasscodeDigit(true))
    }

    @Test
    fun hiddenAppsOpenAfterThePasscodeThenHideLaunchAndUnhide() {
        // A passcode lock is preset, so opening the screen starts verification before the list is
        // shown.
        LockSetting.get().setLockMode(1, true)
        AppSettings.get().setRecoveryPasscode("1234", 4, true)
        HomeStart.installApps(app)
        val calc = HomeStart.component(0)
        // CMMAppFilter is queried by this key, which pairs the first HomeStart app's component
        // with the current user.
        val key = ComponentKey(calc, Process.myUserHandle())
        val label = HomeStart.APPS[0][1]
        val activity = openHiddenApps()
        // 1111 keeps PasscodeActivity open, and a single 1234 then finishes it, because this is
        // the verify screen.
        answer(activity, "1234", wrong = "1111")
        val hidden = activity.supportFragmentManager.findFragmentByTag("tag_hiddenapps") as HiddenAppsFragment

        hidden.requireView().findViewById<View>(R.id.btn_hide).performClick()
        idle()
        val hide = activity.supportFragmentManager.findFragmentByTag("tag_hideapps")!!
        // In the hide picker tagged tag_hideapps, tapping a row hides the app immediately; back
        // then returns to the hidden list.
        rowOf(hide, label).performClick()
        assertTrue(CMMAppFilter.isHiddenApp(app, key))
        activity.onBackPressed()
        idle()

        rowOf(hidden, label).performClick()
        assertEquals(calc, shadowOf(activity).nextStartedActivity.component)
        // A long press shows a PopupMenu, and its listener is invoked directly with the
        // menu_unhide item.
        rowOf(hidden, label).performLongClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.menu_unhide))
        assertFalse(CMMAppFilter.isHiddenApp(app, key))
    }

    @Test
    fun hiddenAppsPatternIsDrawnTwiceThenVerified() {
        // Both patterns have four cells and share only their first cell, so zed must fail against
        // a stored ell.
        val ell = listOf(LockPatternView.Cell.of(0, 0), LockPatternView.Cell.of(1, 0), LockPatternView.Cell.of(2, 0), LockPatternView.Cell.of(2, 1))
        val zed = listOf(LockPatternView.Cell.of(0, 0), LockPatternView.Cell.of(0, 1), LockPatternView.Cell.of(0, 2), LockPatternView.Cell.of(1, 1))
        val activity = openHiddenApps()
        activity.supportFragmentManager.findFragmentByTag("tag_hiddenapps")!!.requireView().findViewById<View>(R.id.btn_hide).performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).listView.performItemClick(null, 2, 2)
        idle()
        val create = shadowOf(activity).nextStartedActivityForResult
        val drawn = Robolectric.buildActivity(PatternActivity::class.java, create.intent).setup().get()
        // The first drawing records the pattern and the second confirms it; the activity finishes
        // only after the confirmation.
        draw(drawn, ell)
        draw(drawn, ell)
        assertTrue(drawn.isFinishing)
        shadowOf(activity).receiveResult(create.intent, shadowOf(drawn).resultCode, shadowOf(drawn).resultIntent)
        idle()
        assertEquals(2, LockSetting.get().getLockMode(true))
        // The pattern is stored as the patternToSha1 hash of its cells, not as the cells
        // themselves.
        assertEquals(LockPatternUtils.patternToSha1(ell), AppSettings.get().getRecoveryPattern(true))

        // With mode 2 stored, opening a second activity starts PatternActivity for verification at
        // once; zed leaves it open, and ell closes it and reveals the hidden-apps fragment.
        val again = openHiddenApps()
        val verify = shadowOf(again).nextStartedActivityForResult
        val check = Robolectric.buildActivity(PatternActivity::class.java, verify.intent).setup().get()
        draw(check, zed)
        assertFalse(check.isFinishing)
        draw(check, ell)
        assertTrue(check.isFinishing)
        shadowOf(again).receiveResult(verify.intent, shadowOf(check).resultCode, shadowOf(check).resultIntent)
        idle()
        assertTrue(again.supportFragmentManager.findFragmentByTag("tag_hiddenapps") is HiddenAppsFragment)
    }

    @Test
    fun changingTheLockTypeAsksForTheCurrentPasscodeFirst() {
        LockSetting.get().setLockMode(1, true)
        AppSettings.get().setRecoveryPasscode("1234", 4, true)
        val ell = listOf(LockPatternView.Cell.of(0, 0), LockPatternView.Cell.of(1, 0), LockPatternView.Cell.of(2, 0), LockPatternView.Cell.of(2, 1))
        val activity = openHiddenApps()
        answer(activity, "1234")
        // The lock menu item opens the fragment tagged tag_hiddenlock, where picking pattern
        // (position 2) first asks for the current passcode.
        shadowOf(activity).clickMenuItem(R.id.lock)
        idle()
        val lock = activity.supportFragmentManager.findFragmentByTag("tag_hiddenlock")!!
        lock.requireView().findViewById<View>(WR.id.lin_lock_security_type).performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).listView.performItemClick(null, 2, 2)
        idle()
        answer(activity, "1234", wrong = "4321")
        // After the passcode check the mode is still 1; only the pattern result that follows
        // changes it to 2.
        assertEquals(1, LockSetting.get().getLockMode(true))

        val create = shadowOf(activity).nextStartedActivityForResult
        val drawn = Robolectric.buildActivity(PatternActivity::class.java, create.intent).setup().get()
        draw(drawn, ell)
        draw(drawn, ell)
        shadowOf(activity).receiveResult(create.intent, shadowOf(drawn).resultCode, shadowOf(drawn).resultIntent)
        idle()
        assertEquals(2, LockSetting.get().getLockMode(true))
    }
}
