/*
 * Registers another home activity with Robolectric's package manager so that HomeUtils reports
 * this launcher is not the default. It then checks that the first start records a launch count of
 * 1 and shows a dialog. The dialog's OK button must close it and open either the system home
 * settings or the app-details screen.
 */
package com.welrovan.smart.androidx

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.provider.Settings
import com.android.launcher3.R
import com.welrovan.smart.android.beta.HomeStart
import com.welrovan.smart.android.beta.config.HomeUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SetDefaultHomeTest {

    @Test
    fun firstHomeLoadWhileAnotherHomeIsDefaultAsksAndOkOpensTheHomeSettings() {
        val app = RuntimeEnvironment.getApplication()
        val other = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.example.otherhome"; name = "com.example.otherhome.Home" }
        }
        // With this entry the home intent resolves to the other package, which is what makes
        // isDefaultSet false before the launcher starts.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), other)
        assertFalse(HomeUtils.isDefaultSet(app))

        val launcher = HomeStart.start().get()
        // The count is read straight from the UserConfig preferences file under launch_count, so
        // the test depends on that file name and key and on exactly one increment for the first
        // start.
        assertEquals(1L, launcher.getSharedPreferences("UserConfig", Context.MODE_PRIVATE).getLong("launch_count", 0))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)

        dialog.findViewById<android.view.View>(R.id.dialog_ok).performClick()
        HomeStart.idle(300)
        assertFalse(dialog.isShowing)
        val opened = shadowOf(launcher).nextStartedActivity.action
        // Either of the two settings actions passes, and the assertion message shows the action
        // that was actually started.
        assertTrue(opened, opened == Settings.ACTION_HOME_SETTINGS || opened == Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
    }
}
