/*
 * Tests how the store client registers and keeps its uuid in the "dyThemeApp" preferences. Process
 * start registers the client. A later initAct reuses the stored uuid. A uuid the server doesn't
 * know is replaced during a theme load. A second test checks that a new messaging token sent while
 * offline stays marked pending in "UserRemoteConfig" until it is sent online. The plain
 * Application keeps the app's process set-up from running until the test calls initAppProcess
 * itself.
 */
package com.welrovan.smart.android.beta.dytheme

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import com.welrovan.smart.android.beta.SharedValues
import com.welrovan.smart.android.beta.dytheme.api.DyApiService
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.gcm.MyFirebaseMessagingService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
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
class StoreRegistrationTest {

    @Before
    fun startServers() {
        // The store client lives in a process-wide object: a new process starts without one.
        DyApiService.apiService = null
    }

    /**
     * Runs getThemes inside runBlocking and returns what its callback last set. If the callback
     * never ran, the error stays "not called", so a null error means the callback reported
     * success.
     */
    private fun loadThemes(context: Context): Pair<List<DyThemeEntity>, String?> = runBlocking {
        var result: Pair<List<DyThemeEntity>, String?> = Pair(emptyList(), "not called")
        DyApiService.getThemes(context, 1, { list, error -> result = Pair(list, error) })
        result
    }

    @Test
    fun processStartRegistersThenReusesTheUuidAndRegistersAgainWhenTheServerForgetsIt() {
        val context: Context = RuntimeEnvironment.getApplication()
        val prefs = context.getSharedPreferences("dyThemeApp", Context.MODE_PRIVATE)
        // Registration runs in the background. The loop idles the main looper for up to 30 seconds
        // until a client exists and initializing is false.
        SharedValues.initAppProcess(RuntimeEnvironment.getApplication())
        val deadline = System.currentTimeMillis() + 30000
        while (System.currentTimeMillis() < deadline && (DyApiService.apiService == null || DyApiService.initializing)) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
        val uuid = prefs.getString("uuid", "")!!
        assertFalse(uuid.isEmpty())
        assertEquals("US", context.getSharedPreferences("UserRemoteConfig", Context.MODE_PRIVATE).getString("countryCode", ""))

        // With the client cleared, initAct must build one again from the stored uuid without
        // changing it, and a theme load must then succeed.
        DyApiService.apiService = null
        assertTrue(runBlocking { DyApiService.initAct(context) })
        assertEquals(uuid, prefs.getString("uuid", ""))
        assertNull(loadThemes(context).second)

        // Both the stored uuid and the client's uuid are set to a value the server doesn't know.
        // The theme load must still return themes with no error, and the stored uuid must become a
        // new value unlike both earlier ones.
        prefs.edit().putString("uuid", "unknown-to-the-server").commit()
        DyApiService.initClient("unknown-to-the-server", context)
        val (themes, error) = loadThemes(context)
        assertNull(error)
        assertTrue(themes.isNotEmpty())
        assertNotEquals("unknown-to-the-server", prefs.getString("uuid", ""))
        assertNotEquals(uuid, prefs.getString("uuid", ""))
    }

    @Test
    fun newTokenReportedOfflineStaysPendingUntilItIsSent() {
        val context: Context = RuntimeEnvironment.getApplication()
        val remote = context.getSharedPreferences("UserRemoteConfig", Context.MODE_PRIVATE)
        // Makes the client exist before the messaging service tries to report tokens.
        assertTrue(runBlocking { DyApiService.initAct(context) })
        val connectivity = shadowOf(context.getSystemService(ConnectivityManager::class.java))
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()

        // With the default network inactive the token can't be sent, so the pending flag must
        // become true within 30 seconds.
        connectivity.setDefaultNetworkActive(false)
        service.onNewToken("token-while-offline")
        val deadline = System.currentTimeMillis() + 30000
        while (System.currentTimeMillis() < deadline && !remote.getBoolean("pending_token_update", false)) Thread.sleep(100)
        assertTrue(remote.getBoolean("pending_token_update", false))

        // Back online, a new token must clear the flag, with up to 30 more seconds allowed. Each
        // getBoolean default is chosen so that a missing key counts as not yet done: false while
        // waiting for the flag to be set, true while waiting for it to clear.
        connectivity.setDefaultNetworkActive(true)
        service.onNewToken("token-online")
        while (System.currentTimeMillis() < deadline + 30000 && remote.getBoolean("pending_token_update", true)) Thread.sleep(100)
        assertFalse(remote.getBoolean("pending_token_update", true))
    }
}
