/*
 * Checks that settings screens write values the rest of the launcher reads back: AppSettings
 * flags, local widget-update broadcasts, InvariantDeviceProfile sizes and grid counts, the restart
 * flag and system intents. openRow clears SharedValues.mShouldRestart, builds SettingsActivity and
 * idles, then taps a list row and idles again, so each test starts with a known restart flag and
 * the chosen screen attached. Controls are driven through their real views: seek bars by key
 * events, and number pickers through a private setter called by reflection. Results are compared
 * with a device profile built before the change.
 */
package com.welrovan.smart.android.beta.settings

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.widget.NumberPicker
import android.widget.SeekBar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.android.launcher3.InvariantDeviceProfile
import com.welrovan.smart.android.beta.HomeStart
import com.welrovan.smart.android.beta.R
import com.welrovan.smart.android.beta.SharedValues
import com.welrovan.smart.android.beta.settings.ui.SettingsActivity
import com.xw.repo.BubbleSeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import com.welrovan.smart.android.beta.widget.R as WR

@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun openRow(row: Int): SettingsActivity {
        SharedValues.mShouldRestart = false
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        idle()
        activity.findViewById<View>(row).performClick()
        idle()
        return activity
    }

    private fun click(activity: SettingsActivity, id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    @Test
    fun displayRowsWriteWhatHomeReads() {
        // Counts local ACTION_WIDGET_UPDATE broadcasts; three toggles run before the count is
        // checked, and exactly two broadcasts are expected.
        var updates = 0
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { updates++ }
        }, IntentFilter("com.welrovan.smart.android.beta.action.ACTION_WIDGET_UPDATE"))
        val activity = openRow(R.id.lin_display)
        click(activity, R.id.lin_desktop_showweather)
        assertFalse(AppSettings.get().isDesktopWeatherInfo)
        click(activity, R.id.lin_desktop_show_leftpage)
        assertFalse(AppSettings.get().isShowLeftPage)
        assertTrue(SharedValues.mShouldRestart)
        // The starting 24-hour state comes from AppSettings for this activity, so the test only
        // asserts that it flipped.
        val was24 = AppSettings.get().is24Time(activity)
        click(activity, R.id.lin_desktop_show_24time)
        assertEquals(!was24, AppSettings.get().is24Time(activity))
        assertEquals(2, updates)

        // Turning the widget off also disables the weather row; turning it on again restores the
        // setting.
        click(activity, R.id.lin_desktop_showwidget)
        assertFalse(AppSettings.get().isDesktopWidgetInfo)
        assertFalse(activity.findViewById<View>(R.id.lin_desktop_showweather).isEnabled)
        click(activity, R.id.lin_desktop_showwidget)
        assertTrue(AppSettings.get().isDesktopWidgetInfo)
    }

    @Test
    fun widgetOnAFullFirstPageIsOutOfSpace() {
        // The widget starts off, and 24 extra launcher activities are registered so that after
        // HomeStart.start the first page has no room. Turning the widget on then shows the
        // out_of_space toast and leaves the setting off.
        AppSettings.get(app).setDesktopWidgetInfo(false)
        repeat(24) {
            val cn = ComponentName("com.example.more$it", "com.example.more$it.MainActivity")
            shadowOf(app.packageManager).addActivityIfNotPresent(cn)
            shadowOf(app.packageManager).addIntentFilterForActivity(cn,
                IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        val home = HomeStart.start()
        click(openRow(R.id.lin_display), R.id.lin_desktop_showwidget)
        assertEquals(app.getString(R.string.out_of_space), ShadowToast.getTextOfLatestToast())
        assertFalse(AppSettings.get().isDesktopWidgetInfo)
        home.destroy()
    }

    @Test
    fun generalRowsAndNotificationAccess() {
        val activity = openRow(R.id.lin_general)
        click(activity, R.id.lin_general_two_line)
        assertTrue(AppSettings.get().useTwoLineLabels())
        click(activity, R.id.lin_general_notification_counter)
        assertFalse(AppSettings.get().canShowBadgeCounter())

        // Badging is switched on in secure settings before the notification row is tapped; the row
        // then shows a dialog whose positive button opens the notification-listener settings.
        Settings.Secure.putInt(app.contentResolver, "notification_badging", 1)
        idle()
        click(activity, R.id.lin_general_notification)
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun iconSizeIsReadByTheDeviceProfile() {
        // Built before any change, as the reference that the scaled sizes are compared with.
        val base = InvariantDeviceProfile(app)
        val activity = openRow(R.id.lin_iconsize)
        // The SeekBar inside each BubbleSeekBar is child 0, and it is driven with key events
        // instead of touch.
        val bar = activity.findViewById<BubbleSeekBar>(WR.id.seek_icon_size).getChildAt(0) as SeekBar
        // With an increment of 10, one DPAD press moves the bar by 10. The test expects that to
        // raise the icon modifier to 1.1 and, pressing left on the text bar, to shrink the text to
        // 0.9 of its base size.
        bar.keyProgressIncrement = 10
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        val text = activity.findViewById<BubbleSeekBar>(WR.id.seek_icontext_size).getChildAt(0) as SeekBar
        text.keyProgressIncrement = 10
        text.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT))
        assertEquals(1.1f, AppSettings.get().iconSizeModifier, 0.001f)
        // A new InvariantDeviceProfile reads the stored modifiers, so its icon size is base × 1.1
        // and its text size base × 0.9, within 0.01.
        val idp = InvariantDeviceProfile(app)
        assertEquals(base.iconSize[0] * 1.1f, idp.iconSize[0], 0.01f)
        assertEquals(base.iconTextSize[0] * 0.9f, idp.iconTextSize[0], 0.01f)

        click(activity, WR.id.ib_reset_iconsize)
        assertEquals(1.0f, AppSettings.get().iconSizeModifier, 0.001f)
    }

    @Test
    fun drawerGridAndLabelsAreReadBack() {
        val base = InvariantDeviceProfile(app)
        val activity = openRow(R.id.lin_app_drawer)
        click(activity, WR.id.lin_drawer_gridsize)
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        val rows = dialog.findViewById<NumberPicker>(WR.id.custom_rows)
        val cols = dialog.findViewById<NumberPicker>(WR.id.custom_columns)
        // Rows may go up to the base count + 2. Columns may go down to the base count − 2 but not
        // below 3: 4 base columns give a minimum of 3, and 6 give 4.
        assertEquals(base.numAllAppsRows + 2, rows.maxValue)
        assertEquals(maxOf(3, base.numAllAppsColumns - 2), cols.minValue)
        // setValueInternal is NumberPicker's private setter; passing true notifies the change
        // listener, as a user scroll would.
        ReflectionHelpers.callInstanceMethod<Any>(rows, "setValueInternal",
            ClassParameter.from(Int::class.java, base.numAllAppsRows + 1), ClassParameter.from(Boolean::class.java, true))
        ReflectionHelpers.callInstanceMethod<Any>(cols, "setValueInternal",
            ClassParameter.from(Int::class.java, base.numAllAppsColumns - 1), ClassParameter.from(Boolean::class.java, true))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // A new profile built after confirming reads the chosen grid: one row more and one column
        // fewer than the base.
        val idp = InvariantDeviceProfile(app)
        assertEquals(base.numAllAppsRows + 1, idp.numAllAppsRows)
        assertEquals(base.numAllAppsColumns - 1, idp.numAllAppsColumns)

        click(activity, WR.id.lin_drawer__two_line_label)
        assertTrue(AppSettings.get().isDrawerTwoLineLabel)
        // Hiding drawer labels is the drawer change here that is expected to set the restart flag.
        click(activity, WR.id.lin_drawer__show_label)
        assertFalse(AppSettings.get().isDrawerShowLabel)
        assertTrue(SharedValues.mShouldRestart)
    }
}
