/*
 * Places a TrendingLayout in a plain Activity, with wifi on and country GB. It waits for 12
 * keyword chips from the trends server and clicks "Premier League". It checks that
 * FullNewsActivity is started with a search URL on the local port 8095 ending in the encoded
 * keyword, and that the page loads that URL and titles itself with the keyword.
 */
package com.welrovan.smart.android.news

import android.app.Activity
import android.app.Application
import android.content.Context
import android.widget.TextView
import com.welrovan.smart.android.beta.LocalServers
import com.welrovan.smart.android.beta.theme.widget.FlowLayout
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
class TrendingKeywordTest {

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        LocalServers.setWifi(app, true)
        app.getSharedPreferences("UserRemoteConfig", Context.MODE_PRIVATE).edit().putString("countryCode", "GB").commit()
    }

    @Test
    fun chipsComeFromTrendsServerAndOpenKeywordPage() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val trending = TrendingLayout(activity)
        activity.setContentView(trending)
        trending.create(activity, true)
        val flow = trending.findViewById<FlowLayout>(R.id.flow_tag_layout)
        // All 12 chips must be present before the titles are read.
        LocalServers.waitFor { flow.childCount == 12 }
        val titles = (0 until flow.childCount).map { (flow.getChildAt(it) as TextView).text.toString() }
        assertTrue(titles.contains("Premier League"))
        assertEquals(TrendingLayout.VISIBLE, trending.visibility)

        // The chip is picked by its text, so the order the server returns does not matter.
        val chip = (0 until flow.childCount).map { flow.getChildAt(it) as TextView }.first { it.text == "Premier League" }
        chip.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(FullNewsActivity::class.java.name, started.component!!.className)
        val url = started.getStringExtra("news_url")!!
        // The space in the keyword must be sent as %20 in the kw parameter.
        assertTrue(url, url.startsWith("http://127.0.0.1:8095/yhs.php?") && url.endsWith("kw=Premier%20League"))

        val page = Robolectric.buildActivity(FullNewsActivity::class.java, started).setup().get()
        val web = page.findViewById<AdvancedWebView>(com.welrovan.smart.android.beta.theme.R.id.newswebview)
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        // The action bar shows the plain keyword, not the URL.
        assertEquals("Premier League", page.supportActionBar!!.title)
    }
}
