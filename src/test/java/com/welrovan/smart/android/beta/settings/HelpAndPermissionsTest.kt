/*
 * Exercises the permission, help and about screens under Robolectric and asserts on effects
 * outside the views: permission requests and results, AppSettings flags, started intents, the
 * stored language, the restart flag and a deleted database file. Each settings test builds its own
 * SettingsActivity through openRow, which idles before and after tapping the list row so the
 * chosen screen is attached. Static state such as WeatherActivity.isWeatherChanged and
 * SharedValues.mShouldRestart is read directly, so a test that expects a flag to be set must clear
 * it first.
 */
package com.welrovan.smart.android.beta.settings

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.akexorcist.localizationactivity.core.LanguageSetting
import com.welrovan.smart.android.beta.LocalServers
import com.welrovan.smart.android.beta.R
import com.welrovan.smart.android.beta.SharedValues
import com.welrovan.smart.android.beta.settings.ui.AboutusActivity
import com.welrovan.smart.android.beta.settings.ui.SettingsActivity
import com.welrovan.smart.android.beta.settings.ui.WebActivity
import com.welrovan.smart.android.beta.utils.PermissionUtils
import com.welrovan.smart.android.beta.weather.WeatherActivity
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
import java.io.File
import com.welrovan.smart.android.beta.widget.R as WR

@RunWith(RobolectricTestRunner::class)
class HelpAndPermissionsTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Idling after setup lets the list inflate before the click, and idling after the click lets
     * the fragment transaction run, so the row's screen views can then be found.
     */
    private fun openRow(row: Int): SettingsActivity {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        idle()
        activity.findViewById<View>(row).performClick()
        idle()
        return activity
    }

    @Test
    fun permissionRowRequestsAndRecordsTheGrant() {
        // Cleared first, so the assertion after the grant proves that the result handler set it.
        WeatherActivity.isWeatherChanged = false
        val activity = openRow(R.id.lin_permission)
        val list = activity.findViewById<LinearLayout>(WR.id.lin_main)
        // Child 1 of the permission list is the location entry and child 2 the contacts entry;
        // each row takes its click on its own lin_click view.
        val location = list.getChildAt(1).findViewById<View>(WR.id.lin_click)
        location.performClick()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(992, request.requestCode)
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0])

        // The grant is recorded in the shadow application before the result is delivered, so the
        // second click sees the permission as held and only shows a toast.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Robolectric records the request but shows no system dialog, so the handler is called
        // directly with the same request code and a granted result.
        activity.onRequestPermissionsResult(992, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(WeatherActivity.isWeatherChanged)
        location.performClick()
        assertEquals("Permission already allowed", ShadowToast.getTextOfLatestToast())

        // With contacts flagged through PermissionUtils, the row shows a toast and opens the
        // app-details settings for a result instead of requesting the permission.
        PermissionUtils.disabledPermission(app, Manifest.permission.READ_CONTACTS, true)
        list.getChildAt(2).findViewById<View>(WR.id.lin_click).performClick()
        assertEquals("Contacts permission is turned off. Allow it in the app settings", ShadowToast.getTextOfLatestToast())
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun helpStoresChoicesOpensFaqSetsLanguageAndResets() {
        // Wi-Fi is marked on through LocalServers before the help screen opens, and the FAQ row's
        // intent is checked with that state in place.
        LocalServers.setWifi(app, true)
        val activity = openRow(R.id.lin_help)

        // One click on each row is expected to turn both the analytics and the crash-report
        // settings off, as read back from AppSettings.
        activity.findViewById<View>(WR.id.lin_analytics).performClick()
        activity.findViewById<View>(WR.id.lin_send_report).performClick()
        assertFalse(AppSettings.get().analytics)
        assertFalse(AppSettings.get().crash)

        activity.findViewById<View>(WR.id.lin_faq).performClick()
        assertEquals("https://launcher-help.example/faq/", shadowOf(activity).nextStartedActivity.dataString)

        activity.findViewById<View>(WR.id.lin_lang).performClick()
        idle()
        val languages = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // Position 2 of the language dialog is expected to store "de" in LanguageSetting and to
        // set the restart flag.
        languages.listView.performItemClick(null, 2, 2)
        idle()
        assertEquals("de", LanguageSetting.getLanguage(app).language)
        assertTrue(SharedValues.mShouldRestart)
    }

    @Test
    fun resetDeletesTheLauncherDatabaseAndRestarts() {
        // Writes a one-character file at the launcher database path, so its deletion by reset can
        // be observed.
        val db = app.getDatabasePath("cmb_launcher.db")
        db.parentFile!!.mkdirs()
        db.writeText("x")
        val activity = openRow(R.id.lin_help)
        activity.findViewById<View>(WR.id.lin_reset).performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Polls for up to 10 seconds, idling the looper and sleeping 50 ms each round, until the
        // activity finishes; the deletion and the restart intent are only checked after that.
        val end = System.currentTimeMillis() + 10000
        while (!activity.isFinishing && System.currentTimeMillis() < end) { idle(); Thread.sleep(50) }
        assertFalse(db.exists())
        // The restart is a MAIN intent with the LAUNCHER category, the intent that opens the home
        // app.
        val restart = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_MAIN, restart.action)
        assertTrue(restart.hasCategory(Intent.CATEGORY_LAUNCHER))
    }

    @Test
    fun aboutOpensLegalPagesLicenceAndMail() {
        val about = Robolectric.buildActivity(AboutusActivity::class.java).setup().get()
        // Walks content, then the inflated root, then its first child, and keeps only the children
        // that have click listeners. Rows 1 to 4 are tested: WebActivity, a SENDTO mail intent
        // carried in EXTRA_INTENT, and two web pages.
        val content = (about.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup
        val rows = (0 until content.childCount).map { content.getChildAt(it) }.filter { it.hasOnClickListeners() }
        rows[1].performClick()
        assertEquals(WebActivity::class.java.name, shadowOf(about).nextStartedActivity.component!!.className)
        rows[2].performClick()
        val mail = shadowOf(about).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("support@company.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        rows[3].performClick()
        assertEquals("https://company.example/privacy-policy/", shadowOf(about).nextStartedActivity.dataString)
        rows[4].performClick()
        assertEquals("https://company.example/terms-of-service/", shadowOf(about).nextStartedActivity.dataString)
    }
}
