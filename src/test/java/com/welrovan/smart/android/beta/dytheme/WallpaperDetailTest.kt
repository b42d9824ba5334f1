/*
 * Robolectric test of downloading a wallpaper from its detail screen and setting it as the system
 * wallpaper. Before each test the wallpaper's local folder is deleted, so the first button click
 * has to download wallpaper.jpg. A second click opens a choice dialog, the test picks one list
 * entry, and then waits until ApplyWallpaper reports the wallpaper as current and the row shows
 * its applied badge.
 */
package com.welrovan.smart.android.beta.dytheme

import android.app.Application
import android.app.WallpaperManager
import android.content.Intent
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.welrovan.smart.android.beta.LocalServers
import com.welrovan.smart.android.beta.dytheme.utils.ApplyWallpaper
import com.welrovan.smart.android.beta.dytheme.utils.getAppDir
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WallpaperDetailTest {

    @Before
    fun startServers() {
        // Deletes only the folder for wl-0001-uuid; the first click can then never find a
        // wallpaper.jpg left by an earlier run.
        File(RuntimeEnvironment.getApplication().getAppDir("wallpaper"), "wl-0001-uuid").deleteRecursively()
    }

    @Test
    fun downloadsTheWallpaperAndSetsIt() {
        val intent = Intent(RuntimeEnvironment.getApplication(), DyWallpaperDetailActivity::class.java)
            .putExtra("id", "wl-0001-uuid").putExtra("src", "test")
        val activity = Robolectric.buildActivity(DyWallpaperDetailActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Without an animator, rebound rows replace their views at once, so the button lookup
        // below finds the live view.
        list.itemAnimator = null
        val button = { list.findViewById<Button>(R.id.item_btn) }
        LocalServers.waitFor { button()?.hasOnClickListeners() == true }
        button()!!.performClick()

        val file = File(File(activity.getAppDir("wallpaper"), "wl-0001-uuid"), "wallpaper.jpg")
        // Both conditions are needed: a re-enabled button alone does not prove that wallpaper.jpg
        // has been written with content.
        LocalServers.waitFor { button()?.isEnabled == true && file.length() > 0 }
        assertTrue(file.length() > 0)

        button()!!.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Clicks the entry at position 2 of the dialog's list, with id 2, passing no view.
        dialog.listView.performItemClick(null, 2, 2L)
        val manager = WallpaperManager.getInstance(activity)
        // isCurrentWallpaper is given the system wallpaper id from WallpaperManager; setting the
        // wallpaper finishes later, so the check is polled.
        LocalServers.waitFor { ApplyWallpaper.isCurrentWallpaper(activity, "wl-0001-uuid", manager.getWallpaperId(WallpaperManager.FLAG_SYSTEM)) }
        assertTrue(ApplyWallpaper.isCurrentWallpaper(activity, "wl-0001-uuid", manager.getWallpaperId(WallpaperManager.FLAG_SYSTEM)))
        // The applied badge inside the list is polled on its own, since it can become visible
        // after the wallpaper is already set.
        LocalServers.waitFor { list.findViewById<View>(R.id.im_applied)?.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.im_applied).visibility)
    }
}
