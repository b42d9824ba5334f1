/*
 * Tests the launcher's all-apps drawer, using HomeStart to start launchers with a fixed app list.
 * The first test hides HomeStart.component(0) and opens the drawer in list style. It checks the
 * visible labels, switches to pager style and back, and launches Mail. It then goes to drawer
 * settings from the overflow menu and returns, and finally opens search. The second test launches
 * Mail once, then opens a new launcher with a 4x2 pager. There a prediction row fills the first
 * row, and every app must still be present.
 */
package com.welrovan.smart.androidx

import android.app.Activity
import android.os.Process
import android.view.View
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.util.ComponentKey
import com.welrovan.smart.android.beta.HomeStart
import com.welrovan.smart.android.beta.settings.AppSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import com.welrovan.smart.android.beta.settings.ui.SettingsActivity

@RunWith(RobolectricTestRunner::class)
class AppDrawerTest {

    @Test
    fun drawerListsAppsWithoutHiddenOnesTogglesListAndPagerAndLaunches() {
        val app = RuntimeEnvironment.getApplication()
        // The hidden component is expected to be the one labelled Calculator, which the assertion
        // at 536 rules out of the list.
        CMMAppFilter.hideComponent(app, ComponentKey(HomeStart.component(0), Process.myUserHandle()), true)
        // Starting in list style is why the pager is INVISIBLE at 539.
        AppSettings.get(app).setDrawerStyle(AppSettings.DrawerType.Drawer)
        val launcher = HomeStart.start().get()

        launcher.onClickAllAppsButton(launcher.workspace)
        HomeStart.idle(800)
        assertTrue(launcher.isInState(LauncherState.ALL_APPS))
        val list = launcher.appsView.activeRecyclerView
        val labels = HomeStart.texts(list)
        assertTrue(labels.toString(), labels.containsAll(listOf("Camera", "Mail", "Notes", "Phone")))
        assertFalse(labels.contains("Calculator"))

        val pager = launcher.findViewById<View>(R.id.apps_pager_layout)
        assertEquals(View.INVISIBLE, pager.visibility)
        launcher.findViewById<View>(R.id.drawer_mode).performClick()
        // Each drawer_mode click flips the stored style. The first click stores Pager, and the
        // second at 546 returns to the list.
        assertEquals(AppSettings.DrawerType.Pager.value, AppSettings.get(launcher).drawerStyle)
        assertEquals(View.VISIBLE, pager.visibility)
        HomeStart.idle(300)
        val paged = HomeStart.texts(launcher.findViewById(R.id.apps_paged_view))
        assertTrue(paged.toString(), paged.contains("Mail") && !paged.contains("Calculator"))
        launcher.findViewById<View>(R.id.drawer_mode).performClick()
        assertEquals(View.VISIBLE, list.visibility)

        HomeStart.viewWithText(list, "Mail").performClick()
        // Clicking Mail must start HomeStart.component(2).
        assertEquals(HomeStart.component(2), shadowOf(launcher).nextStartedActivity.component)

        // the menu's Settings opens the drawer settings; coming back from them returns to the desktop
        launcher.findViewById<View>(R.id.search_more).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // The menu item is fired through the listener, because the shadow popup is not clicked on
        // screen.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.drawer_settings))
        val settings = shadowOf(launcher).nextStartedActivityForResult
        assertEquals(SettingsActivity::class.java.name, settings.intent.component!!.className)
        // A cancelled result with no data stands for backing out of settings. After that, the
        // launcher must be in NORMAL state, not the drawer.
        shadowOf(launcher).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        HomeStart.idle(600)
        assertTrue(launcher.isInState(LauncherState.NORMAL))
        launcher.onClickAllAppsButton(launcher.workspace)
        HomeStart.idle(800)

        // Clicking the drawer's search bar moves the launcher into SEARCH state.
        launcher.findViewById<View>(R.id.apps_customize_search_bar).performClick()
        HomeStart.idle(800)
        assertTrue(launcher.isInState(LauncherState.SEARCH))
    }

    @Test
    fun pagerKeepsEveryAppWhenAPredictionRowTakesTheFirstRow() {
        val app = RuntimeEnvironment.getApplication()
        AppSettings.get(app).setDrawerStyle(AppSettings.DrawerType.Drawer)
        // Four columns by two rows gives 8 cells a page, so a 4-cell prediction row takes half of
        // the first page.
        AppSettings.get(app).setDrawerColumnCount(4)
        AppSettings.get(app).setDrawerRowCount(2)
        val first = HomeStart.start().get()
        first.onClickAllAppsButton(first.workspace)
        HomeStart.idle(800)
        // Launching Mail from this first launcher is what makes it a prediction for the next one.
        HomeStart.viewWithText(first.appsView.activeRecyclerView, "Mail")!!.performClick()

        // on a new home screen the launched app is predicted in the first row of the pager's first page
        val launcher = HomeStart.start().get()
        launcher.onClickAllAppsButton(launcher.workspace)
        HomeStart.idle(800)
        launcher.findViewById<View>(R.id.drawer_mode).performClick()
        HomeStart.idle(300)
        val labels = HomeStart.texts(launcher.findViewById(R.id.apps_paged_view))
        // Every label from HomeStart.APPS (element 1 of each entry) must still appear despite the
        // prediction row.
        assertTrue(labels.toString(), labels.containsAll(HomeStart.APPS.map { it[1] }))
        // Mail shows twice: once as a prediction and once in the regular grid.
        assertEquals(2, labels.count { it == "Mail" })
    }
}
