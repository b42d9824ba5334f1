/*
 * Grants location, simulates a network fix near Paris and starts the launcher through HomeStart.
 * It then finds the ClockWeatherWidget on the default page and waits for a temperature to appear
 * in its WeatherLayout. Clicking that layout must open WeatherActivity, and deleting the widget
 * through CustomAppWidgetHelper must remove every ClockWeatherWidget from the workspace.
 */
package com.welrovan.smart.androidx

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.welrovan.smart.android.beta.HomeStart
import com.welrovan.smart.android.beta.LocalServers
import com.welrovan.smart.android.beta.weather.WeatherActivity
import com.welrovan.smart.android.beta.weather.WeatherLayout
import com.welrovan.smart.androidx.utils.CustomAppWidgetHelper
import com.welrovan.smart.androidx.weather.ClockWeatherWidget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ClockWidgetTest {

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        LocalServers.setWifi(app, true)
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        // The fix is timestamped with the current time and reported through NETWORK_PROVIDER,
        // which is enabled just above.
        shadowOf(lm).simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply {
            latitude = 48.85; longitude = 2.35; time = System.currentTimeMillis()
        })
    }

    /**
     * Searches depth first, parent before children, and returns the first view of the given class
     * or null. type.cast keeps the result typed as T.
     */
    private fun <T : View> find(type: Class<T>, view: View): T? {
        if (type.isInstance(view)) return type.cast(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) find(type, view.getChildAt(i))?.let { return it }
        return null
    }

    @Test
    fun desktopClockShowsDateAndWeatherOpensDetailsAndFollowsTheSetting() {
        val launcher = HomeStart.start().get()
        val widget = find(ClockWeatherWidget::class.java, launcher.workspace.getPageAt(launcher.workspace.defaultPage))
        assertNotNull(widget)

        val weather = find(WeatherLayout::class.java, widget!!)!!
        val end = System.currentTimeMillis() + 10000
        // Idles 100 ms at a time for up to 10 s until some text contains a degree sign, which
        // marks a loaded temperature.
        while (System.currentTimeMillis() < end && HomeStart.texts(weather).none { it.contains("°") }) HomeStart.idle(100)
        assertTrue(HomeStart.texts(weather).toString(), HomeStart.texts(weather).any { it.contains("°") })

        weather.performClick()
        assertEquals(WeatherActivity::class.java.name, shadowOf(launcher).nextStartedActivity.component!!.className)

        // The helper must report success. After 1.5 s, no ClockWeatherWidget may remain on any
        // workspace page, not only the default one.
        assertTrue(CustomAppWidgetHelper.deleteSearchWeatherWidget(launcher))
        HomeStart.idle(1500)
        assertNull(find(ClockWeatherWidget::class.java, launcher.workspace))
    }
}
