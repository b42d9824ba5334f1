/*
 * Drives the search screen of SettingsActivity and checks that each choice is stored where search
 * reads it. Engine picks go to SearchSettings' preferences, the provider choice is checked through
 * SearchFactory, the keyboard and hidden-app switches through SearchSettings and AppSettings, and
 * excluded apps through CMMAppFilter. It ends by setting up a pattern lock and checking that
 * opening the excluded-apps list then starts PatternActivity. All steps share one settings
 * activity and run in order, because the exclude-apps row is enabled only after the merge checkbox
 * is turned off.
 */
package com.welrovan.smart.androidx.search

import android.app.AlertDialog
import android.os.Looper
import android.os.Process
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.launcher3.util.ComponentKey
import com.welrovan.smart.android.beta.HomeStart
import com.welrovan.smart.android.beta.LocalServers
import com.welrovan.smart.android.beta.R
import com.welrovan.smart.android.beta.lock.PatternActivity
import com.welrovan.smart.android.beta.settings.AppSettings
import com.welrovan.smart.android.beta.settings.LockSetting
import com.welrovan.smart.android.beta.settings.SearchSettings
import com.welrovan.smart.android.beta.settings.ui.SettingsActivity
import com.welrovan.smart.androidx.CMMAppFilter
import com.welrovan.smart.androidx.search.utils.SearchFactory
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

@RunWith(RobolectricTestRunner::class)
class SearchSettingsTest {

    /**
     * Opens the list dialog behind a settings row and clicks one of its items. The looper is idled
     * so the dialog exists before getLatestAlertDialog reads it. The dialog's ListView is then
     * measured and laid out at 720 by 2000 so that item views exist when clickOnItem passes one to
     * the click.
     */
    private fun choose(row: Int, item: Int, settings: SettingsActivity) {
        settings.findViewById<View>(row).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val list = (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).listView
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 2000)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item)
    }

    @Test
    fun enginesSourcesKeyboardAndExcludedAppsAreStoredWhereSearchReadsThem() {
        val app = RuntimeEnvironment.getApplication()
        val calc = ComponentKey(HomeStart.component(0), Process.myUserHandle())
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.lin_search).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        choose(R.id.lin_search_search_name, 0, settings)
        // After items 0 and 1 are chosen from the same row, the checks require both the Bing and
        // the DuckDuckGo keys to be true, so the two picks must add up rather than replace each
        // other.
        choose(R.id.lin_search_search_name, 1, settings)
        val prefs = SearchSettings.get().defaultPreferences
        assertTrue(prefs.getBoolean("searchenable-Bing", false))
        assertTrue(prefs.getBoolean("searchenable-DuckDuckGo", false))
        choose(R.id.lin_search_search_provider, 0, settings)
        // Item 0 of the provider dialog must leave the contacts source disabled as SearchFactory
        // reports it.
        assertFalse(SearchFactory.getInstance(app).isEnabled("contacts"))

        // One click on this row must leave displayKeyboardOnStart false.
        settings.findViewById<View>(R.id.lin_search_showhistory_keyboard).performClick()
        assertFalse(SearchSettings.get().displayKeyboardOnStart())
        val merge = settings.findViewById<CheckBox>(R.id.cb_search_merger_hide)
        // While the merge checkbox is checked, the exclude-apps row stays disabled. Clicking the
        // merge row must clear hideHiddenAppInSearch and enable that row, which the steps below
        // need.
        assertTrue(merge.isChecked)
        assertFalse(settings.findViewById<View>(R.id.lin_search_showhistory_excludeapps).isEnabled)
        settings.findViewById<View>(R.id.lin_search_merger_hide).performClick()
        assertFalse(AppSettings.get().hideHiddenAppInSearch())
        assertTrue(settings.findViewById<View>(R.id.lin_search_showhistory_excludeapps).isEnabled)

        // The grid wait below expects one child per HomeStart app, so the apps are installed
        // before the grid is opened.
        HomeStart.installApps(app)
        settings.findViewById<View>(R.id.lin_search_showhistory_excludeapps).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val grid = settings.supportFragmentManager.findFragmentByTag("tag_hideapps")!!.requireView()
            .findViewById<RecyclerView>(R.id.app_grid)
        // Each try measures the grid with zero specs, which Android reads as UNSPECIFIED, then
        // lays it out so that rows get created. The wait ends once there is one row per app.
        LocalServers.waitFor { grid.measure(0, 0); grid.layout(0, 0, 1000, 2000); grid.childCount == HomeStart.APPS.size }
        val rows = (0 until grid.childCount).map { grid.getChildAt(it) }
        // The row is matched by the first app's label, so the excluded app is the same one that
        // calc names.
        rows.first { it.findViewById<TextView>(R.id.TVappName).text.toString() == HomeStart.APPS[0][1] }.performClick()
        assertTrue(CMMAppFilter.isExcludedSearch(app, calc))
        // Reset asks for confirmation; the exclusion is checked only after the positive button and
        // a looper idle.
        settings.findViewById<View>(R.id.lin_search_showhistory_excludeapps_reset).performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(CMMAppFilter.isExcludedSearch(app, calc))

        // With the lock mode and recovery pattern set as here, the same row must start
        // PatternActivity, checked by its class name.
        LockSetting.get().setLockMode(2, true)
        AppSettings.get().setRecoveryPattern(true, "1235")
        settings.findViewById<View>(R.id.lin_search_showhistory_excludeapps).performClick()
        assertEquals(PatternActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
    }
}
