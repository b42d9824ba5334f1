/*
 * Runs WeatherActivity with location permissions granted and a simulated network fix near Paris
 * (48.85, 2.35). It waits until the city label reads "Paris, FR" and the daily view has 8
 * children, then checks the hourly list size. It toggles the temperature unit, then searches for
 * "Lond" and picks the only result, ending on London. @Config swaps in the plain Application class
 * instead of the app's own.
 */
package com.welrovan.smart.android.beta.weather

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welrovan.smart.android.beta.LocalServers
import com.welrovan.smart.android.beta.weather.common.WeatherPreference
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

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WeatherScreenTest {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        // Both location permissions are granted up front, so the activity's location lookup is not
        // stopped by a permission check.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        LocalServers.setWifi(app, true)
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val here = Location(LocationManager.NETWORK_PROVIDER).apply {
            latitude = 48.85; longitude = 2.35; time = System.currentTimeMillis()
        }
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        // The Robolectric shadow records this fix as the last known location for NETWORK_PROVIDER
        // and delivers it to any registered listeners.
        shadowOf(lm).simulateLocation(here)
    }

    @Test
    fun showsForecastSwitchesUnitAndFindsCity() {
        val activity = Robolectric.buildActivity(WeatherActivity::class.java).setup().get()
        val city = activity.findViewById<TextView>(R.id.tv_city_name)
        val days = activity.findViewById<LinearLayout>(R.id.dynamic_view)
        // LocalServers.waitFor repeats the condition until it holds. Both the city text and all 8
        // daily rows must be present before the test reads anything.
        LocalServers.waitFor { city.text.toString() == "Paris, FR" && days.childCount == 8 }
        val hours = activity.findViewById<RecyclerView>(com.welrovan.smart.android.beta.R.id.hourly_recycler_view)
        assertTrue(hours.adapter!!.itemCount >= 23)

        val temp = activity.findViewById<TextView>(R.id.tv_now_temp)
        // The current temperature text is captured before the toggle, so the check at 188 can
        // compare against it.
        val celsius = temp.text.toString()
        activity.findViewById<CheckBox>(R.id.chkState).performClick()
        assertEquals("imperial", WeatherPreference.getTemperatureUnit(activity))
        // Only a change of text is asserted, not a particular converted value.
        assertTrue(celsius != temp.text.toString())

        activity.findViewById<android.view.View>(R.id.ib_search).performClick()
        val search = activity.findViewById<EditText>(R.id.search_view)
        search.setText("Lond")
        // Triggers the search the way the keyboard's search key does, through the EditText's
        // editor action.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val cities = activity.findViewById<RecyclerView>(R.id.search_recycler_view)
        LocalServers.waitFor {
            // The list is measured and laid out on each poll, because rows are only attached as
            // children after layout. Without this, childCount would stay 0 and getChildAt(0) at
            // 199 would have nothing to click.
            cities.measure(0, 0); cities.layout(0, 0, 1000, 1000)
            cities.adapter!!.itemCount == 1 && cities.childCount == 1
        }
        cities.getChildAt(0).performClick()
        LocalServers.waitFor { city.text.toString() == "London, GB" }
        // The stored city name is the bare "London", while the label shows "London, GB".
        assertEquals("London", WeatherPreference.getCityName(activity))
    }
}
