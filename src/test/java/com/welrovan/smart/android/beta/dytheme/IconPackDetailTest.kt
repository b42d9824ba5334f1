/*
 * Downloads an icon pack through its detail screen from a local server, applies it and checks the
 * home screen pixel by pixel. The button first waits for a click listener. It then downloads the
 * pack into the app's iconPack folder. It then turns into the apply button, which sends an APPLY
 * intent. ApplyThemeActivity handles that intent and ends by starting HOME, and HomeStart builds
 * the launcher that is then drawn. A second test checks that an enabled logo fill leaves the
 * background's fill in place.
 */
package com.welrovan.smart.android.beta.dytheme

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.android.launcher3.BubbleTextView
import com.android.launcher3.LauncherAppState
import com.android.launcher3.model.data.ItemInfo
import com.welrovan.smart.android.beta.ApplyThemeActivity
import com.welrovan.smart.android.beta.HomeStart
import com.welrovan.smart.android.beta.LocalServers
import com.welrovan.smart.android.beta.dytheme.utils.getAppDir
import com.welrovan.smart.androidx.themepack.IconPackDrawable
import com.welrovan.smart.androidx.themepack.iconpack.IconConfig
import com.welrovan.smart.androidx.themepack.iconpack.IconType
import com.welrovan.smart.androidx.themepack.iconpack.models.Fill
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class IconPackDetailTest {

    @Before
    fun startServers() {
        // Removes any pack folder from an earlier run, so the download really takes place and the
        // button starts in its download state.
        File(RuntimeEnvironment.getApplication().getAppDir("iconPack"), "ic-0001-uuid").deleteRecursively()
    }

    @Test
    fun downloadsTheIconPackAndAppliesIt() {
        val intent = Intent(RuntimeEnvironment.getApplication(), DyIconPackDetailActivity::class.java)
            .putExtra("id", "ic-0001-uuid").putExtra("src", "test")
        val activity = Robolectric.buildActivity(DyIconPackDetailActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        list.itemAnimator = null
        // Looks the button up again on each call because the list can rebind or replace its item
        // view while loading.
        val button = { list.findViewById<Button>(R.id.item_btn) }
        LocalServers.waitFor { button()?.hasOnClickListeners() == true }
        button()!!.performClick()

        val folder = File(activity.getAppDir("iconPack"), "ic-0001-uuid")
        // The download counts as finished once appfilter.xml is in the pack folder and the button
        // is enabled again.
        LocalServers.waitFor { File(folder, "appfilter.xml").exists() && button()?.isEnabled == true }
        assertTrue(File(folder, "preview/screen1.jpg").exists())
        assertEquals(activity.getString(R.string.dy_btn_apply_icon), button()!!.text.toString())

        button()!!.performClick()
        // The second click starts the apply request instead of a new download. It names the pack
        // as "package" and "dy_iconpack" as "type".
        val next = shadowOf(activity).nextStartedActivity
        assertEquals("com.welrovan.smart.android.beta.intent.action.APPLY", next.action)
        assertEquals("ic-0001-uuid", next.getStringExtra("package"))
        assertEquals("dy_iconpack", next.getStringExtra("type"))

        val apply = Robolectric.buildActivity(ApplyThemeActivity::class.java, next).setup().get()
        // Waiting for the HOME intent means the apply step has run through before the launcher is
        // built.
        LocalServers.waitFor { shadowOf(apply).nextStartedActivity?.hasCategory(Intent.CATEGORY_HOME) == true }

        // the home screen then draws at each icon's place the pack's icon for that app
        val launcher = HomeStart.start().get()
        val root = launcher.window.decorView
        val screen = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(screen))
        val provider = LauncherAppState.getInstance(launcher).iconCache.iconProvider
        // Icons come from the current workspace page and from the hotseat.
        val icons = icons(launcher.workspace.getChildAt(launcher.workspace.currentPage)) + icons(launcher.hotseat)
        assertEquals(HomeStart.APPS.size + 1, icons.size)
        for (icon in icons) {
            val size = icon.iconSize
            val info = launcher.packageManager.getActivityInfo((icon.tag as ItemInfo).targetComponent!!, 0)
            val packIcon = provider.getIcon(info)
            assertTrue(packIcon is IconPackDrawable)
            val expected = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            packIcon.setBounds(0, 0, size, size)
            packIcon.draw(Canvas(expected))
            val at = IntArray(2).also { icon.getLocationInWindow(it) }
            // The icon is centred across the content width and placed at the top padding. For
            // example, width 100, left and right padding 10 and size 48 give left = x + 10 + (100
            // - 20 - 48) / 2 = x + 26.
            val left = at[0] + icon.paddingLeft + (icon.width - icon.paddingLeft - icon.paddingRight - size) / 2
            val top = at[1] + icon.paddingTop
            var opaque = 0
            var same = 0
            // Only pixels that are fully opaque in the pack's own drawing are compared, because
            // translucent ones blend with what lies behind. More than half of the pixels must be
            // opaque, and over 95% of those must match the screen.
            for (y in 0 until size) for (x in 0 until size) {
                if (Color.alpha(expected.getPixel(x, y)) < 255) continue
                opaque++
                if (expected.getPixel(x, y) == screen.getPixel(left + x, top + y)) same++
            }
            assertTrue("${icon.text}: $same of $opaque", opaque > size * size / 2 && same > opaque * 0.95)
        }
    }

    @Test
    fun theLogoFillLeavesTheBackgroundItsOwnFill() {
        // The background fill is red and the logo fill is an enabled blue. The centre pixel must
        // still be the background's red.
        val pack = IconConfig().iconPack.let { it.copy(background = it.background.copy(fill = Fill(0.0, "#FF0000", "#FF0000", 255, 0.5f, 0.5f, 0, true))) }
        pack.logo.fill.apply { color_1 = "#0000FF"; color_2 = "#0000FF"; enabled = true }
        val drawn = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)
        IconPackDrawable(pack, IconType.ADAPTIVE, 48f, ColorDrawable(Color.TRANSPARENT), "none", RuntimeEnvironment.getApplication()).draw(Canvas(drawn))
        assertEquals(Color.RED, drawn.getPixel(24, 24))
    }

    /**
     * Collects every BubbleTextView in a view tree, depth first and in child order.
     */
    private fun icons(view: View): List<BubbleTextView> = when (view) {
        is BubbleTextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { icons(view.getChildAt(it)) }
        else -> emptyList()
    }
}
