package com.welrovan.smart.android.beta.dytheme

import android.app.Application
import android.content.Context
import com.welrovan.smart.android.beta.LocalServers
import com.welrovan.smart.android.beta.dytheme.api.DyApiService
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StoreRegistrationTest {

    @Before
    fun startServers() {
        LocalServers.start()
    }

    @Test
    fun registersOnceAndRegistersAgainWhenTheServerDoesNotKnowTheUuid() = runBlocking {
        val context: Context = RuntimeEnvironment.getApplication()
        val prefs = context.getSharedPreferences("dyThemeApp", Context.MODE_PRIVATE)

        assertTrue(DyApiService.initAct(context))
        val uuid = prefs.getString("uuid", "")!!
        assertFalse(uuid.isEmpty())
        assertEquals("US", context.getSharedPreferences("UserRemoteConfig", Context.MODE_PRIVATE).getString("countryCode", ""))

        prefs.edit().putString("uuid", "unknown-to-the-server").commit()
        DyApiService.initClient("unknown-to-the-server", context)
        var themes: List<DyThemeEntity> = emptyList()
        var error: String? = "not called"
        DyApiService.getThemes(context, 1, { list, e -> themes = list; error = e })
        assertNull(error)
        assertTrue(themes.isNotEmpty())
        assertNotEquals("unknown-to-the-server", prefs.getString("uuid", ""))
    }
}
