package com.welrovan.smart.android.beta.dytheme

import android.app.Application
import android.content.Intent
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.welrovan.smart.android.beta.LocalServers
import com.welrovan.smart.android.beta.dytheme.utils.getAppDir
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class IconPackDetailTest {

    @Before
    fun startServers() {
        LocalServers.start()
        File(RuntimeEnvironment.getApplication().getAppDir("iconPack"), "ic-0001-uuid").deleteRecursively()
    }


    @Test
    fun downloadsTheIconPackAndAppliesIt() {
        val intent = Intent(RuntimeEnvironment.getApplication(), DyIconPackDetailActivity::class.java)
            .putExtra("id", "ic-0001-uuid").putExtra("src", "test")
        val activity = Robolectric.buildActivity(DyIconPackDetailActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        list.itemAnimator = null
        val button = { list.findViewById<Button>(R.id.item_btn) }
        LocalServers.waitFor { button()?.hasOnClickListeners() == true }
        button()!!.performClick()

        val folder = File(activity.getAppDir("iconPack"), "ic-0001-uuid")
        LocalServers.waitFor { File(folder, "appfilter.xml").exists() && button()?.isEnabled == true }
        assertTrue(File(folder, "preview/screen1.jpg").exists())
        assertEquals(activity.getString(R.string.dy_btn_apply_icon), button()!!.text.toString())

        button()!!.performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals("com.welrovan.smart.android.beta.intent.action.APPLY", next.action)
        assertEquals("ic-0001-uuid", next.getStringExtra("package"))
        assertEquals("dy_iconpack", next.getStringExtra("type"))
    }
}
