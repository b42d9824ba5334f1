/*
 * Robolectric tests of the search overlay opened from the hotseat search bar. The first test types
 * queries and checks that app, contact, phone number, settings and web rows appear and start the
 * right intent. It then checks that reopening search clears the input and that hiding an app
 * removes it from the results. The second test covers the card shown without the contacts
 * permission. openSearchFromHome prepares the settings, permission, telephony, Wi-Fi, a contacts
 * provider and the apps before it builds the Launcher. waitFor and rowWithText drive everything
 * after that.
 */
package com.welrovan.smart.androidx.search

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.welrovan.smart.android.beta.HomeStart
import com.welrovan.smart.android.beta.Launcher
import com.welrovan.smart.android.beta.LocalServers
import com.welrovan.smart.android.beta.settings.SearchSettings
import com.welrovan.smart.android.beta.settings.AppSettings
import com.welrovan.smart.androidx.CMMAppFilter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchOverlayTest {

    /**
     * A minimal contacts provider. A query under the phone content URI returns one row for John
     * Smith, and any other URI returns an empty cursor with the requested columns. Requested
     * columns missing from the row map are filled with 0, so each row always matches the caller's
     * projection. A null projection throws at projection!!, so callers must name their columns.
     */
    class Contacts : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
            val cursor = MatrixCursor(projection!!)
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                val row = mapOf(ContactsContract.Contacts.LOOKUP_KEY to "john-1", ContactsContract.Contacts.DISPLAY_NAME to "John Smith",
                    ContactsContract.CommonDataKinds.Phone.NUMBER to "+44 1234 567", ContactsContract.CommonDataKinds.Phone.CONTACT_ID to 1)
                cursor.addRow(projection.map { row[it] ?: 0 })
            }
            return cursor
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    /**
     * Describes what is on screen for the timeout message in waitFor. It stays empty until a test
     * assigns it, as the first test does.
     */
    private var shown: () -> String = { "" }

    /**
     * Polls for up to 20 seconds of wall-clock time. Before each check it runs all queued
     * main-looper tasks, and between tries it sleeps 50 ms so that work on other threads can post
     * its results.
     */
    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(50)
        }
        // On timeout the check runs once more inside assertTrue, so a condition met at the last
        // moment still passes and a failure prints shown().
        assertTrue("timed out: " + shown(), check())
    }

    private fun rowWithText(list: RecyclerView, text: String): View? {
        // Depth-first search for a TextView whose text equals the wanted string exactly. The first
        // match in child order wins.
        fun find(v: View): TextView? = when (v) {
            is TextView -> if (v.text.toString() == text) v else null
            is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        // The list is measured and laid out at 720 by 2000 on every call because a RecyclerView
        // creates its child views during layout. Without this, childCount would stay 0 and every
        // lookup would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 2000)
        // Returns the list's direct child that contains the text, not the TextView itself, so
        // performClick lands on the whole row.
        return (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { find(it) != null }
    }

    /**
     * Component of HomeStart's first app. The first test requires tapping the Calculator row to
     * start exactly this component.
     */
    private val calc = HomeStart.component(0)

    private fun openSearchFromHome(contactsAllowed: Boolean): Launcher {
        // All of this setup runs before buildActivity, so the launcher sees it from its first
        // create.
        val app = RuntimeEnvironment.getApplication()
        AppSettings.get(app).setAppFirstLaunch(false)
        // The permission is granted only when contactsAllowed is true; leaving it out is how the
        // second test gets the permission card.
        if (contactsAllowed) shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
        LocalServers.setWifi(app, true)
        // Registers the Contacts class above under the contacts authority, so ContactsContract
        // queries made by the app are answered by it.
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        HomeStart.installApps(app)

        val launcher = Robolectric.buildActivity(Launcher::class.java).setup().visible().get()
        // Waits until the app store holds Calculator for the current user, so the typed queries
        // below search a loaded app list.
        waitFor { launcher.appsView?.appsStore?.getApp(com.android.launcher3.util.ComponentKey(calc, android.os.Process.myUserHandle())) != null }
        launcher.findViewById<View>(R.id.search_container_hotseat).performClick()
        waitFor { launcher.findViewById<View>(R.id.search_view).visibility == View.VISIBLE }
        return launcher
    }

    @Test
    fun typingFindsAppsContactsSettingsAndWebAndTapsOpenThem() {
        val launcher = openSearchFromHome(true)
        val input = launcher.findViewById<EditText>(R.id.edit_search_input)
        val list = launcher.findViewById<RecyclerView>(R.id.search_list_view)
        shown = {
            fun texts(v: View): List<String> = when (v) {
                is TextView -> listOf(v.text.toString())
                is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
                else -> emptyList()
            }
            texts(list).toString()
        }

        input.setText("cal")
        waitFor { rowWithText(list, "Calculator") != null }
        rowWithText(list, "Calculator")!!.performClick()
        assertEquals(calc, shadowOf(launcher).nextStartedActivity.component)

        input.setText("john")
        waitFor { rowWithText(list, "John Smith") != null }
        rowWithText(list, "John Smith")!!.performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(launcher).nextStartedActivity.action)

        // The dial row is found by the typed number. The dial URI's schemeSpecificPart must equal
        // the input exactly, with no spaces added.
        input.setText("+441234567")
        waitFor { rowWithText(list, "+441234567") != null }
        rowWithText(list, "+441234567")!!.performClick()
        val dial = shadowOf(launcher).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("+441234567", dial.data!!.schemeSpecificPart)

        input.setText("network")
        waitFor { rowWithText(list, "Wi-Fi and network") != null }
        rowWithText(list, "Wi-Fi and network")!!.performClick()
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(launcher).nextStartedActivity.action)

        input.setText("news.example.com")
        waitFor { rowWithText(list, "Visit") != null }
        rowWithText(list, "Visit")!!.performClick()
        assertEquals(Uri.parse("https://news.example.com/"), shadowOf(launcher).nextStartedActivity.data)

        launcher.findViewById<View>(R.id.search_or_cancel_button).performClick()
        // After cancel and reopen, Calculator must be listed again and the input must be empty, so
        // the previous query is not carried over.
        waitFor { !launcher.isInState(LauncherState.SEARCH) }
        launcher.findViewById<View>(R.id.search_container_hotseat).performClick()
        waitFor { rowWithText(list, "Calculator") != null }
        assertEquals("", input.text.toString())

        AppSettings.get(launcher).setHiddenAppInSearch(false)
        // After setHiddenAppInSearch(false) and hiding Calculator, the same query must list Play
        // Store but not Calculator. Requiring Play Store shows that the list was refreshed rather
        // than left empty.
        CMMAppFilter.hideComponentSearch(launcher, com.android.launcher3.util.ComponentKey(calc, android.os.Process.myUserHandle()), true)
        input.setText("cal")
        waitFor { rowWithText(list, "Play Store") != null && rowWithText(list, "Calculator") == null }
    }

    @Test
    fun withoutContactsPermissionTheCardAsksAndDontAskIsRemembered() {
        val launcher = openSearchFromHome(false)
        val list = launcher.findViewById<RecyclerView>(R.id.search_list_view)
        // Without READ_CONTACTS, the card captioned with search_permission_caption must appear as
        // soon as search opens, before anything is typed.
        waitFor { rowWithText(list, launcher.getString(com.welrovan.smart.android.beta.R.string.search_permission_caption)) != null }
        val card = rowWithText(list, launcher.getString(com.welrovan.smart.android.beta.R.string.search_permission_caption))!!
        card.findViewById<View>(R.id.btn_search_allow).performClick()
        // Allow must request READ_CONTACTS as the first permission in the request.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(launcher).lastRequestedPermission.requestedPermissions[0])
        card.findViewById<View>(R.id.btn_search_dontask).performClick()
        waitFor { rowWithText(list, launcher.getString(com.welrovan.smart.android.beta.R.string.search_permission_caption)) == null }
        // Don't ask must both remove the card and store false under show_search_permission. The
        // default of true here makes a missing key fail the check.
        assertFalse(SearchSettings.get().getBool("show_search_permission", true))
    }
}
