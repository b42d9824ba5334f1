/*
 * Checks under Robolectric that each row of SettingsActivity opens its fragment, activity, dialog
 * or intent. open builds the activity, optionally with EXTRA_ID naming a row, and idles the main
 * looper so fragment transactions from setup finish; click idles after each tap in the same way.
 * The main test uses one activity for all rows and presses back after each fragment, so the
 * fragment manager is back to one fragment before the next row. The other tests open search
 * settings straight through the extra and check that the lock row is hidden for one device brand.
 */
package com.welrovan.smart.android.beta.settings

import android.content.Intent
import android.os.Build
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.welrovan.smart.android.beta.R
import com.welrovan.smart.android.beta.SharedValues
import com.welrovan.smart.android.beta.settings.ui.AboutusActivity
import com.welrovan.smart.android.beta.settings.ui.AppDrawerFragment
import com.welrovan.smart.android.beta.settings.ui.DisplayFragment
import com.welrovan.smart.android.beta.settings.ui.GeneralSettingFragment
import com.welrovan.smart.android.beta.settings.ui.HelpFragment
import com.welrovan.smart.android.beta.settings.ui.IconSizeFragment
import com.welrovan.smart.android.beta.settings.ui.PermissionsCheckFragment
import com.welrovan.smart.android.beta.settings.ui.SearchFragment
import com.welrovan.smart.android.beta.settings.ui.SettingsActivity
import com.welrovan.smart.android.beta.settings.ui.ThemesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class SettingsListTest {

    private fun open(extra: Int? = null): SettingsActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), SettingsActivity::class.java)
        // EXTRA_ID carries a row's view id; passing R.id.lin_search is expected to show the
        // fragment tagged tag_search at once.
        if (extra != null) intent.putExtra(SettingsActivity.EXTRA_ID, extra)
        val activity = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun click(activity: SettingsActivity, row: Int) {
        activity.findViewById<android.view.View>(row).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun everyRowOpensItsScreen() {
        val activity = open()
        val fm = activity.supportFragmentManager
        // The icon_change badge reads "NEW" until the permission row is opened, and "!"
        // afterwards.
        val badge = activity.findViewById<TextView>(R.id.icon_change)
        assertEquals("NEW", badge.text.toString())
        click(activity, R.id.lin_permission)
        assertTrue(fm.fragments.last() is PermissionsCheckFragment)
        assertEquals("!", badge.text.toString())
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        val rows = mapOf(
            R.id.lin_display to DisplayFragment::class.java,
            R.id.lin_app_drawer to AppDrawerFragment::class.java,
            R.id.lin_general to GeneralSettingFragment::class.java,
            R.id.lin_search to SearchFragment::class.java,
            R.id.lin_iconsize to IconSizeFragment::class.java,
            R.id.lin_help to HelpFragment::class.java
        )
        for ((row, cls) in rows) {
            click(activity, row)
            assertTrue(cls.isInstance(fm.fragments.last()))
            activity.onBackPressed()
            shadowOf(Looper.getMainLooper()).idle()
            // Back must pop the row's fragment so that exactly one remains; otherwise
            // fragments.last() for the next row could still be the previous screen.
            assertEquals(1, fm.fragments.size)
        }
        click(activity, R.id.lin_about)
        assertEquals(AboutusActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        click(activity, R.id.lin_themes)
        // Themes is started for a result, unlike about, so it is read from
        // nextStartedActivityForResult.
        assertEquals(ThemesActivity::class.java.name, shadowOf(activity).nextStartedActivityForResult.intent.component!!.className)
        click(activity, R.id.lin_rate)
        // Only checks that the rate intent's data contains the app's package name.
        assertTrue(shadowOf(activity).nextStartedActivity.data.toString().contains("com.welrovan.smart.android.beta"))
        click(activity, R.id.lin_social)
        // The social row opens a dialog whose buttons start activities on the settings activity;
        // sharing sends an ACTION_SEND intent carried in EXTRA_INTENT.
        val social = ShadowDialog.getLatestDialog()
        social.findViewById<android.view.View>(R.id.lin_insta).performClick()
        assertEquals("www.instagram.com", shadowOf(activity).nextStartedActivity.data!!.host)
        social.findViewById<android.view.View>(R.id.lin_share).performClick()
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        // The restart row both sets the shared restart flag and finishes the settings activity.
        click(activity, R.id.lin_restart)
        assertTrue(SharedValues.mShouldRestart)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun launcherOpensSearchSettingsThroughTheExtra() {
        val activity = open(R.id.lin_search)
        assertTrue(activity.supportFragmentManager.findFragmentByTag("tag_search") is SearchFragment)
    }

    @Test
    fun lockRowIsHiddenOnAmazon() {
        // Build.BRAND is overwritten through reflection before the activity is built, because the
        // lock row's visibility is checked right after setup.
        ReflectionHelpers.setStaticField(Build::class.java, "BRAND", "Amazon")
        val activity = open()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.lin_locker).visibility)
    }
}
