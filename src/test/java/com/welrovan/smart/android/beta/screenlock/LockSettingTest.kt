/*
 * Drives the lock-screen section of the settings screen under Robolectric and checks the lock
 * switch against the stored LockSetting preference and the windows the lock service adds. The
 * single test follows a fixed order. A first tap with nothing granted only raises the permission
 * dialog. Granting overlay, phone-state and notification-listener access lets the next tap switch
 * the lock on, and a screen-off broadcast then puts one ServiceLayout in the window manager. Once
 * a passcode lock is set, switching it off goes through PasscodeActivity. All steps share one
 * activity, one checkbox and the preference singletons, so their order matters.
 */
package com.welrovan.smart.android.beta.screenlock

import android.Manifest
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.TextView
import com.welrovan.smart.android.beta.lock.PasscodeActivity
import com.welrovan.smart.android.beta.screenlock.locker.ServiceLayout
import com.welrovan.smart.android.beta.settings.AppSettings
import com.welrovan.smart.android.beta.settings.LockSetting
import com.welrovan.smart.android.beta.settings.ui.SettingsActivity
import com.welrovan.smart.android.beta.widget.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class LockSettingTest {

    /**
     * Runs every task queued on the main looper, so posted clicks, dialogs and broadcasts have
     * taken effect before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun enablingAsksForPermissionsThenTurnsTheLockOnAndOff() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // The lock section's views can only be found after this row click has been idled.
        activity.findViewById<View>(com.welrovan.smart.android.beta.R.id.lin_locker).performClick()
        idle()
        val enable = activity.findViewById<View>(R.id.lin_lock_enable)
        val checkBox = activity.findViewById<CheckBox>(R.id.cb__lock_enable)

        enable.performClick()
        idle()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(activity.getString(com.welrovan.smart.android.beta.snakegame.R.string.permission_dialog_title_lockscreen),
                shadowOf(dialog).title.toString())
        assertFalse(checkBox.isChecked)
        assertFalse(LockSetting.get().isLockScreenEnablePref)
        dialog.dismiss()

        // These are the same prerequisites enableLockScreen grants, but the preference is not
        // switched on here, so the second tap below is what turns it on.
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        Settings.Secure.putString(activity.contentResolver, "enabled_notification_listeners",
                ComponentName(activity, NLService::class.java).flattenToString())
        // Creates NLService before the second tap; the screen-off assertion below expects that
        // running service to add the lock window.
        Robolectric.buildService(NLService::class.java).create()

        enable.performClick()
        idle()
        assertTrue(checkBox.isChecked)
        assertTrue(LockSetting.get().isLockScreenEnablePref)
        activity.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        idle()
        // The window manager shadow is read once, and its views list is checked again after
        // disabling, so it must see both the addition and the removal.
        val windows = Shadow.extract<ShadowWindowManagerImpl>(activity.application.getSystemService(WindowManager::class.java))
        assertEquals("the running service now locks on screen off", 1, windows.views.filterIsInstance<ServiceLayout>().size)

        // The vibration row toggles on click without idling, and the test expects it to start
        // enabled and end disabled.
        activity.findViewById<View>(R.id.lin_lock_vibration).performClick()
        assertFalse(LockSetting.get().isVibrationEnabled)

        // Mode 1 with a 4-digit recovery passcode makes the lock secure; the boolean argument is
        // false here, while the hidden-apps tests pass true.
        LockSetting.get().setLockMode(1, false)
        AppSettings.get().setRecoveryPasscode("1234", 4, false)
        enable.performClick()
        idle()
        // Tapping the switch does not clear it yet: it starts PasscodeActivity for a result, and
        // the preference stays on until that result comes back.
        val verify = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PasscodeActivity::class.java.name, verify.intent.component!!.className)
        assertTrue("a secure lock stays on until verified", LockSetting.get().isLockScreenEnablePref)
        // Returning RESULT_OK to the activity completes verification, and only then do the
        // checkbox, the preference and the lock window all clear.
        shadowOf(activity).receiveResult(verify.intent, android.app.Activity.RESULT_OK, null)
        idle()
        assertFalse(checkBox.isChecked)
        assertFalse(LockSetting.get().isLockScreenEnablePref)
        assertTrue("disabling removes the lock window", windows.views.filterIsInstance<ServiceLayout>().isEmpty())

        // Item 1 of the length dialog starts a create activity for a result, and the subtitle is
        // checked after that result returns length 5.
        activity.findViewById<View>(R.id.lin_lock_passcode_length).performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        val create = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(create.intent, android.app.Activity.RESULT_OK, Intent().putExtra("length", 5))
        assertEquals("5 Digit", activity.findViewById<TextView>(R.id.tvsub_lock_passcode_length).text.toString())
    }
}
