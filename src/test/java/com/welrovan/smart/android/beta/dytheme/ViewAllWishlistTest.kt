/*
 * Robolectric test of the path from wishlisting a wallpaper on its detail screen to seeing it in
 * the wallpaper wishlist tab and opening it again. It adds the wallpaper through the detail
 * screen's overflow menu, then feeds the intent from ViewAllActivity.openViewAll into a new
 * ViewAllActivity. It moves the pager to its second page, waits until the wishlist list shows the
 * wallpaper's title, and checks that tapping the row opens the detail screen for the same id.
 */
package com.welrovan.smart.android.beta.dytheme

import android.app.Application
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.welrovan.smart.android.beta.LocalServers
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.fragmentx.WallWishlistTab
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ViewAllWishlistTest {

    @Test
    fun wishlistedWallpaperIsListedAndOpensItsDetail() {
        val intent = Intent(RuntimeEnvironment.getApplication(), DyWallpaperDetailActivity::class.java)
            .putExtra("id", "wl-0001-uuid").putExtra("src", "test")
        val detail = Robolectric.buildActivity(DyWallpaperDetailActivity::class.java, intent).setup().get()
        // The title appears only once the wallpaper's data has loaded, and the wishlist action is
        // not used before then.
        LocalServers.waitFor { detail.findViewById<TextView>(R.id.title_detail).text.toString() == "Blue Waves" }
        detail.findViewById<android.view.View>(R.id.btn_more).performClick()
        // Calls the popup's click listener directly with the wish_list item instead of clicking a
        // rendered menu row.
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.wish_list))

        ViewAllActivity.openViewAll(detail, TagType.Wallpaper)
        // openViewAll only records the intent on the detail activity's shadow, so the test builds
        // the view-all activity from that intent itself.
        val viewAll = Robolectric.buildActivity(ViewAllActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        // Selects page 1; the tab is then looked up by its type, not by its position.
        viewAll.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        // first throws if no WallWishlistTab has been added to the fragment manager.
        val tab = viewAll.supportFragmentManager.fragments.first { it is WallWishlistTab }
        val list = tab.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // findViewHolderForAdapterPosition returns null until row 0 has been laid out, so the
        // lookup is repeated inside waitFor.
        val first = { list.findViewHolderForAdapterPosition(0)?.itemView }
        LocalServers.waitFor { first()?.findViewById<TextView>(R.id.tv_theme_name)?.text?.toString() == "Blue Waves" }
        assertEquals("Blue Waves", first()!!.findViewById<TextView>(R.id.tv_theme_name).text.toString())

        first()!!.performClick()
        val next = shadowOf(viewAll).nextStartedActivity
        // Tapping the row must open the wallpaper detail activity with the same id the wallpaper
        // was wishlisted under.
        assertEquals(DyWallpaperDetailActivity::class.java.name, next.component!!.className)
        assertEquals("wl-0001-uuid", next.getStringExtra("id"))
    }
}
