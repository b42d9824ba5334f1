/*
 * Checks the store's tab screen against a local server. The themes tab must show more than five
 * items, keep the server's themes in the Room database including one whose package is "_demo", and
 * fill the first page's horizontal list. The tab bar must hold three labelled tabs, and clicking a
 * tab moves the pager. The wallpapers list must fill, and once emptied it must offer a retry on
 * tap. The downloads page must fill both of its lists. Moving the pager directly must also move
 * the tab selection.
 */
package com.welrovan.smart.android.beta.dytheme

import android.app.Application
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.welrovan.smart.android.beta.LocalServers
import com.welrovan.smart.android.beta.dytheme.adapter.DyWallpaperAdapter
import com.welrovan.smart.android.beta.dytheme.db.DyThemesDatabase
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StoreTabsTest {

    @Test
    fun themesTabShowsTheServersThemesAndKeepsThemInRoom() {
        val activity = Robolectric.buildActivity(DynamicThemesActivity::class.java).setup().get()
        // A hand-written loop instead of waitFor, because each pass must also read the database.
        // The pager and list are looked up again on each pass because the page may not be built
        // yet.
        val deadline = System.currentTimeMillis() + 60000
        var shown = 0
        var stored = emptyList<DyThemeEntity>()
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            val pager = activity.findViewById<ViewPager>(R.id.view_pager)
            val list = pager?.findViewById<RecyclerView>(R.id.recyclerView)
            shown = list?.adapter?.itemCount ?: 0
            // Runs the DAO read inside runBlocking on each pass; the loop stops only when the list
            // and the stored rows both meet their condition, or after 60 seconds.
            stored = runBlocking { DyThemesDatabase.getDatabase(RuntimeEnvironment.getApplication()).dyThemesDao().getAllThemes() }
            if (shown > 5 && stored.any { it.packageName == "_demo" }) break
            Thread.sleep(200)
        }
        assertTrue("items shown: $shown", shown > 5)
        assertTrue(stored.any { it.packageName == "_demo" })
        val pages = activity.findViewById<ViewPager>(R.id.view_pager)
        // The first page's horizontal list must also gain rows.
        LocalServers.waitFor { pages.getChildAt(0).findViewById<RecyclerView>(R.id.hr_list).childCount > 0 }
    }

    @Test
    fun tabBarShowsEachPageAndSwipingMovesTheSelectedTab() {
        val activity = Robolectric.buildActivity(DynamicThemesActivity::class.java).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)
        val bar = activity.findViewById<ViewGroup>(R.id.bottomBar)
        assertEquals(listOf("Themes", "Wallpapers", "Downloads"), (0 until bar.childCount).map { (bar.getChildAt(it) as TextView).text.toString() })
        // Tabs are clicked only after the pager has an adapter, so the page change has pages to
        // move to.
        LocalServers.waitFor { pager.adapter != null }

        bar.getChildAt(1).performClick()
        assertEquals(1, pager.currentItem)
        val wallList = pager.getChildAt(1).findViewById<RecyclerView>(R.id.recyclerView)
        val walls = wallList.adapter as DyWallpaperAdapter
        // Takes the ids of the items with view type 4 into a set, so a repeated id counts once;
        // the wait needs seven distinct ids.
        val shown = { (0 until walls.itemCount).filter { walls.getItemViewType(it) == 4 }.map { walls.getItemAt(it).id }.toSet() }
        LocalServers.waitFor { shown().size == 7 }
        // With no items and loading ended, the list shows one empty-state row, and that row must
        // take a click to retry.
        walls.setItems(emptyList())
        walls.updateLoading(false)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("the empty list retries when tapped", wallList.getChildAt(0).hasOnClickListeners())

        bar.getChildAt(2).performClick()
        assertEquals(2, pager.currentItem)
        // The downloads page has separate wallpaper and theme lists, and both must show rows.
        LocalServers.waitFor { pager.getChildAt(2).findViewById<RecyclerView>(R.id.recyclerViewWallpaper).childCount > 0 }
        assertTrue(pager.getChildAt(2).findViewById<RecyclerView>(R.id.recyclerViewTheme).childCount > 0)

        // Setting the page directly, not through a tab, must still select tab 0 and clear tab 2.
        pager.currentItem = 0
        assertTrue(bar.getChildAt(0).isSelected && !bar.getChildAt(2).isSelected)
    }
}
