/*
 * Supplies a one-line dropdown of search suggestions that is filtered by fuzzy matching, with the
 * matched characters shown in bold. ArrayFilter's performFiltering scores a snapshot of the full
 * item set through search. publishResults then swaps in the visible items and stores a FuzzyScore
 * built from the query. getView reuses that stored FuzzyScore to bold the matches, so the
 * highlighting follows the last published query.
 */
package com.welrovan.smart.android.beta.dytheme.adapter

import android.app.Activity
import android.graphics.Typeface
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView
import com.welrovan.smart.android.beta.dytheme.model.SearchModel
import com.welrovan.smart.android.beta.theme.R
import com.welrovan.smart.androidx.search.utils.FuzzyScore
import com.welrovan.smart.androidx.search.utils.StringNormalizer
import java.util.ArrayList

open class SearchListAdapter(
        context: Activity,
        items: List<SearchModel>,
) : ArrayAdapter<SearchModel>(
        context,
        android.R.layout.simple_dropdown_item_1line,
        items
) {

    /**
     * The one-line layout yields a TextView. Its text becomes the highlighted name, and its end
     * icon shows whether the entry is a tag.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val convertView = super.getView(position, convertView, parent)
        if (convertView is TextView) {
            getItem(position)?.let {
                val cpNormalized: StringNormalizer.Result = it.queryNormalized()
                val text = it.name
                convertView.displayHighlighted(cpNormalized, text)
                convertView.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        if (it.isTag) R.drawable.ic_tag else R.drawable.ic_launch,
                        0
                )
            } ?: return convertView
        }
        return convertView
    }

    private var filter: Filter? = null
    /**
     * Full suggestion set kept apart from the displayed list, which publishResults clears and
     * refills, so each query searches all items rather than the previous results.
     */
    private val mOriginalValues: MutableList<SearchModel> = ArrayList(items)
    private var fuzzyScore: FuzzyScore? = null

    /**
     * One filter instance is created on first request and then reused.
     */
    override fun getFilter(): Filter {
        if (filter == null) {
            filter = ArrayFilter()
        }
        return filter!!
    }

    private inner class ArrayFilter : Filter() {

        private val mLock: Any = Any()

        /**
         * Runs on the Filter worker thread; a non-empty query is searched against a copy of the
         * full set taken under the lock.
         */
        override fun performFiltering(prefix: CharSequence?): FilterResults {
            val results = FilterResults()
            // An empty query yields no suggestions rather than the full list.
            if (prefix != null && prefix.isEmpty()) {
                val list: MutableList<SearchModel> = synchronized(mLock) { return@synchronized mutableListOf() }
                results.values = list
                results.count = 0
            } else {
                val searchStrLowerCase = prefix.toString()
                val values: List<SearchModel> = synchronized(mLock) { mOriginalValues.toMutableList() }
                val newValues: List<SearchModel>
                newValues = synchronized(mLock) { return@synchronized search(searchStrLowerCase, values) }
                results.values = newValues
                results.count = newValues.size
            }
            return results
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            if (results == null || results.values == null) {
                return
            }
            val newValues = results.values as List<SearchModel>
            // An empty query, or one that normalizes to no code points, clears the matcher so that
            // getView shows plain names.
            fuzzyScore = if (constraint != null && constraint.isEmpty()) {
                null
            } else {
                val cpNormalized = StringNormalizer.normalizeWithResult(constraint.toString(), false)
                if (cpNormalized.codePoints.isEmpty()) null else FuzzyScore(cpNormalized.codePoints, true)
            }
            // Notifications are suppressed during clear and addAll so the list view is notified
            // only once. With zero results the list is invalidated instead of changed, and
            // auto-notify is restored afterwards.
            setNotifyOnChange(false)
            clear()
            addAll(newValues)
            if (results.count > 0) {
                notifyDataSetChanged()
            } else {
                notifyDataSetInvalidated()
            }
            setNotifyOnChange(true)
        }
    }

    /**
     * Keeps the items that match with a positive score and writes that score into each item's
     * relevance, then orders them highest first. A query that normalizes to nothing returns an
     * empty list.
     */
    private fun search(query: String, target: List<SearchModel>): List<SearchModel> {
        val list = mutableListOf<SearchModel>()
        val cpNormalized = StringNormalizer.normalizeWithResult(query, false)
        if (cpNormalized.codePoints.isEmpty()) return list
        val fuzzyScore = FuzzyScore(cpNormalized.codePoints)
        for (item in target) {
            val res = fuzzyScore.match(item.queryNormalized().codePoints)
            if (res.match && res.score > 0) {
                item.relevance = res.score
                list.add(item)
            }
        }
        // In the comparator path, ties are broken by hashCode. For example, relevances 5, 9, 5 put
        // 9 first, then the two 5s by ascending hashCode.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            kotlin.runCatching {
                list.sortByDescending { it.relevance }
            }.onFailure { list.sortWith { o1, o2 ->
                o2.relevance.compareTo(o1.relevance).takeIf { it != 0 } ?: (o1.hashCode().compareTo(o2.hashCode()))
            } }
        } else {
            list.sortWith { o1, o2 ->
                o2.relevance.compareTo(o1.relevance).takeIf { it != 0 } ?: (o1.hashCode().compareTo(o2.hashCode()))
            }
        }
        return list
    }

    /**
     * Returns whether highlighting was applied; getView ignores the result.
     */
    private fun TextView.displayHighlighted(cpNormalized: StringNormalizer.Result, text: String): Boolean {
        val fuzzyScore = fuzzyScore
        if (fuzzyScore == null) {
            this.text = text
            return false
        }
        val marchingResult = fuzzyScore.match(cpNormalized.codePoints)
        if (!marchingResult.match) {
            this.text = text
            return false
        }
        val formattedResultText = SpannableString(text)
        // Matched ranges are code-point positions in the normalized text, so mapPosition converts
        // each start and end to positions in the displayed name.
        marchingResult.matchedSequences.forEach {
            formattedResultText.setSpan(
                    StyleSpan(Typeface.BOLD),
                    cpNormalized.mapPosition(it.first),
                    cpNormalized.mapPosition(it.second),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
        this.text = formattedResultText
        return true
    }
}
