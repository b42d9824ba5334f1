/*
 * Robolectric tests of the menu that a long press on the desktop opens. Tapping outside the
 * buttons, or using the settings or wallpaper button, returns to NORMAL, and the two buttons also
 * start the matching system screen. The effects button enters EDIT_MODE with a list whose picks
 * are saved and applied to the workspace at once. The two helpers are used in order:
 * longPressDesktop puts the launcher in OPTION_MENU, then button finds a control inside
 * option_view by its visible label.
 */
package com.welrovan.smart.androidx

import android.content.Intent
import android.provider.Settings
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.welrovan.smart.android.beta.HomeStart
import com.welrovan.smart.android.beta.Launcher
import com.welrovan.smart.android.beta.settings.AppSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OptionsMenuTest {

    private fun longPressDesktop(launcher: Launcher) {
        // The long press always goes to the view of defaultPage, whatever page is current. The
        // last check relies on this: the pressed view stays the same and only the current page
        // differs.
        launcher.workspace.getPageAt(launcher.workspace.defaultPage).performLongClick()
        HomeStart.idle(600)
    }

    private fun button(launcher: Launcher, label: Int): View {
        val menu = launcher.findViewById<View>(R.id.option_view)
        // The button is found by its resource label rather than by an id, so a change to that
        // string is followed without editing the test.
        return HomeStart.viewWithText(menu, launcher.getString(label))
    }

    @Test
    fun longPressOpensTheMenuAndEachButtonLeavesItForItsTarget() {
        val launcher = HomeStart.start().get()
        longPressDesktop(launcher)
        assertTrue(launcher.isInState(LauncherState.OPTION_MENU))

        // A click on the menu's root view itself, not on any button, must close the menu.
        launcher.findViewById<View>(R.id.option_view).performClick()
        HomeStart.idle(600)
        assertTrue(launcher.isInState(LauncherState.NORMAL))

        longPressDesktop(launcher)
        button(launcher, R.string.menu_system_settings).performClick()
        HomeStart.idle(600)
        assertTrue(launcher.isInState(LauncherState.NORMAL))
        // nextStartedActivity removes the intent it returns from Robolectric's started-activity
        // list, so the later wallpaper check cannot see this settings intent again.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(launcher).nextStartedActivity.action)

        longPressDesktop(launcher)
        button(launcher, R.string.menu_wallpaper).performClick()
        HomeStart.idle(600)
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(launcher).nextStartedActivity.action)

        // Once the workspace is moved off the default page, a long press must leave the launcher
        // in NORMAL rather than open the menu.
        launcher.workspace.setCurrentPage(0)
        longPressDesktop(launcher)
        assertTrue(launcher.isInState(LauncherState.NORMAL))
    }

    @Test
    fun effectsButtonOpensTheEffectListAndAPickIsSavedAndApplied() {
        val launcher = HomeStart.start().get()
        longPressDesktop(launcher)
        button(launcher, R.string.menu_effects).performClick()
        HomeStart.idle(600)
        assertTrue(launcher.isInState(LauncherState.EDIT_MODE))

        val list = launcher.findViewById<RecyclerView>(R.id.recycler_view_effects)
        // EffectAdapter is in this test's package, which is why it needs no import.
        val adapter = list.adapter as EffectAdapter
        val keys = launcher.resources.getStringArray(R.array.effect_values)
        for (key in listOf("cube-out", "carousel")) {
            val before = launcher.workspace.transitionEffect
            // Holders are created and bound by hand at the key's index in effect_values, so each
            // effect is picked without laying out or scrolling the list. This assumes the adapter
            // lists the effects in the same order as that array.
            val holder = adapter.createViewHolder(list, adapter.getItemViewType(keys.indexOf(key)))
            adapter.bindViewHolder(holder, keys.indexOf(key))
            holder.itemView.performClick()
            assertEquals(key, AppSettings.get(launcher).desktopEffect)
            assertNotNull(launcher.workspace.transitionEffect)
            // assertNotSame compares references, so each pick must put a new effect object on the
            // workspace rather than change the old one.
            assertNotSame(before, launcher.workspace.transitionEffect)
        }
        HomeStart.idle(2500)

        launcher.findViewById<View>(R.id.tv_ef_back).performClick()
        HomeStart.idle(600)
        assertTrue(launcher.isInState(LauncherState.NORMAL))
    }
}
