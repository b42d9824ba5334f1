package com.welrovan.smart.android.beta.dytheme

import android.app.Application
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.welrovan.smart.android.beta.LocalServers
import com.welrovan.smart.android.beta.dytheme.db.DyThemesDatabase
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Before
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

    @Before
    fun startServers() {
        LocalServers.start()
    }

    @Test
    fun themesTabShowsTheServersThemesAndKeepsThemInRoom() {
        val activity = Robolectric.buildActivity(DynamicThemesActivity::class.java).setup().get()
        val deadline = System.currentTimeMillis() + 60000
        var shown = 0
        var stored = emptyList<DyThemeEntity>()
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            val pager = activity.findViewById<ViewPager>(R.id.view_pager)
            val list = pager?.findViewById<RecyclerView>(R.id.recyclerView)
            shown = list?.adapter?.itemCount ?: 0
            stored = runBlocking { DyThemesDatabase.getDatabase(RuntimeEnvironment.getApplication()).dyThemesDao().getAllThemes() }
            if (shown > 5 && stored.any { it.packageName == "_demo" }) break
            Thread.sleep(200)
        }
        assertTrue("items shown: $shown", shown > 5)
        assertTrue(stored.any { it.packageName == "_demo" })
    }
}
