/*
 * Drives theme search against a local server. The search intent must resolve to
 * SearchThemeActivity, whose tag and colour layouts fill from the server. Typing "blue" must bring
 * a tag suggestion, and picking it must show four results. After the query is cleared, tapping the
 * BLUE tag chip must show the same results, with the chip shown as the query.
 */
package com.welrovan.smart.android.beta.dytheme

import android.app.Activity
import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welrovan.smart.android.beta.LocalServers
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.model.SearchModel
import com.welrovan.smart.android.beta.settings.ui.SearchThemeActivity
import com.welrovan.smart.android.beta.theme.widget.FlowLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StoreSearchTest {

    @Test
    fun typedTagIsSuggestedAndPickingItShowsTheServersThemesWithThatTag() {
        // A bare Activity serves only as the first argument searchIntent needs.
        val store = Robolectric.buildActivity(Activity::class.java).setup().get()
        val intent = DySearchThemeActivity.searchIntent(store, TagType.Theme)
        // Resolving through the package manager checks that the manifest routes the intent to
        // SearchThemeActivity, which is then built with that same intent.
        val resolved = RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)
        assertEquals(SearchThemeActivity::class.java.name, resolved!!.activityInfo.name)
        val activity = Robolectric.buildActivity(SearchThemeActivity::class.java, intent).setup().get()

        val tags = activity.findViewById<FlowLayout>(R.id.flow_tag_layout)
        LocalServers.waitFor { tags.childCount > 0 }
        assertTrue(activity.findViewById<FlowLayout>(R.id.colorLayout).childCount > 0)
        assertTrue(tags.isShown)

        val search = activity.findViewById<AutoCompleteTextView>(R.id.et_search_theme)
        // Suggestions are read from the adapter, so the text is typed only once an adapter is
        // attached.
        LocalServers.waitFor { search.adapter != null }
        search.setText("blue")
        val suggestions = { (0 until (search.adapter?.count ?: 0)).map { search.adapter.getItem(it) as SearchModel } }
        LocalServers.waitFor { suggestions().any { it.isTag && it.name == "blue" } }
        val tag = suggestions().indexOfFirst { it.isTag && it.name == "blue" }
        assertTrue(tag >= 0)

        // Calls the listener directly with the suggestion's position; the view arguments are left
        // null.
        search.onItemClickListener.onItemClick(null, null, tag, 0)
        val results = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Results count as ready when the adapter holds four items and the first has view type 4.
        LocalServers.waitFor { results.adapter?.itemCount == 4 && results.adapter?.getItemViewType(0) == 4 }
        assertEquals(4, results.adapter!!.itemCount)

        // Clearing must bring back the search box and the tags. A chip's label is upper case, so
        // the chip is found by "BLUE".
        activity.findViewById<View>(R.id.ib_clear_query).performClick()
        assertTrue(search.isShown && tags.isShown)
        (0 until tags.childCount).map { tags.getChildAt(it) as TextView }.first { it.text == "BLUE" }.performClick()
        LocalServers.waitFor { results.adapter?.itemCount == 4 && results.adapter?.getItemViewType(0) == 4 }
        // After the chip is tapped, the results replace the tag layout, and the query area's first
        // child shows the picked tag.
        assertTrue(results.isShown && !tags.isShown)
        assertEquals("BLUE", (activity.findViewById<ViewGroup>(R.id.fm_query).getChildAt(0) as TextView).text)
    }
}
