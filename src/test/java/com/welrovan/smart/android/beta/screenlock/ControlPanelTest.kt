/*
 * Robolectric test of the lock screen's control panel. The setup enables the lock screen and sets
 * lock mode 0, and a screen-off broadcast then shows one lock view. The test steps through the
 * torch without and then with camera permission, brightness, the ringer, the cleaner, and a
 * calculator shortcut. Services the panel starts are only recorded by Robolectric, so the test
 * runs CameraFlashService itself and reads the stopped-service record. The calculator step
 * installs a fake package with a launcher entry and expects opening it to remove the lock view.
 */
package com.welrovan.smart.android.beta.screenlock

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.CheckBox
import android.widget.SeekBar
import android.widget.TextView
import com.welrovan.smart.android.beta.settings.LockSetting
import com.welrovan.smart.android.beta.widget.R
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
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ControlPanelTest {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        enableLockScreen(app)
        // Lock mode 0 is set and persisted before each test; the second argument is false.
        LockSetting.get().setLockMode(0, false)
    }

    /**
     * Runs the main looper forward by fake time, one second unless told otherwise.
     */
    private fun idle(seconds: Long = 1) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun panelTogglesTorchBrightnessRingerBoostAndOpensTheCalculator() {
        Robolectric.buildService(NLService::class.java).create()
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        idle()
        // single fails unless the screen-off broadcast produced exactly one lock view.
        val lock = lockViews(app).single()

        val torch = lock.findViewById<CheckBox>(R.id.check_control_torch)
        val note = lock.findViewById<TextView>(R.id.txt_camera_permission)
        // Without camera permission, the click must leave the torch unchecked and show the camera
        // permission note.
        torch.performClick()
        assertFalse(torch.isChecked)
        assertEquals(View.VISIBLE, note.visibility)
        assertEquals(app.getString(com.welrovan.smart.android.beta.snakegame.R.string.permission_desc_camera_lock), note.text.toString())
        // Six seconds of looper time must be enough for the note to hide itself again.
        idle(6)
        assertEquals(View.GONE, note.visibility)

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The flash feature is declared as well as the permission; this second click is expected
        // to start CameraFlashService.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true)
        torch.performClick()
        val start = shadowOf(app).nextStartedService
        assertEquals(CameraFlashService::class.java.name, start.component!!.className)
        // Robolectric only records a service start, so the test creates the service and delivers
        // its start command itself.
        Robolectric.buildService(CameraFlashService::class.java, start).create().startCommand(0, 1)
        assertTrue(CameraFlashService.isFlashLightOn)
        torch.performClick()
        // Unchecking the torch must stop the same service class.
        assertEquals(CameraFlashService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)

        val seek = lock.findViewById<SeekBar>(R.id.control_seek_brightness)
        seek.progress = 128
        // Setting progress from code does not end a drag, so the stop-tracking callback is called
        // by hand; it is expected to write 128 to the system brightness.
        shadowOf(seek).onSeekBarChangeListener.onStopTrackingTouch(seek)
        assertEquals(128, Settings.System.getInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS))

        val audio = app.getSystemService(AudioManager::class.java)
        audio.ringerMode = AudioManager.RINGER_MODE_NORMAL
        lock.findViewById<View>(R.id.check_control_ring).performClick()
        // Starting from normal, each click moves the ringer on: normal, then silent, then vibrate.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.ringerMode)
        lock.findViewById<View>(R.id.check_control_ring).performClick()
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.ringerMode)

        lock.findViewById<View>(R.id.btn_control_cleaner).performClick()
        // The real sleep lets background work run, and the five seconds of looper time let the
        // boost result be posted.
        Thread.sleep(500)
        idle(5)
        assertTrue(lock.findViewById<TextView>(R.id.boost_result).text.isNotEmpty())

        val calc = ComponentName("com.android.calculator2", "com.android.calculator2.Calculator")
        val apk = File.createTempFile("calc", ".apk")
        // A package record with a real temporary file as its source directory is installed so the
        // calculator package can be looked up.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = calc.packageName
            applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = calc.packageName; sourceDir = apk.path }
        })
        // Registers a launcher activity for the calculator component so a launcher intent for it
        // resolves.
        shadowOf(app.packageManager).addResolveInfoForIntent(
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(calc),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = calc.packageName; name = calc.className; exported = true } })
        lock.findViewById<View>(R.id.btn_control_calc).performClick()
        idle()
        // The calculator button must both remove the lock view and start the calculator component.
        assertTrue("opening an app unlocks", lockViews(app).isEmpty())
        assertEquals(calc, shadowOf(app).nextStartedActivity.component)
    }
}
