/*
 * Shows a grid list of items that are loaded off the main thread, with a progress view visible
 * until they arrive. Subclasses supply the tag type, the title resource, adapter creation and the
 * loading function. Once the view exists, onViewReady binds the views and calls initAdapter before
 * the adapter is attached and the span lookup is set. It then starts the first load. onVisible
 * loads again and shows the result only if the views have already been bound.
 */
package com.welrovan.smart.android.beta.dytheme.fragmentx

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welrovan.smart.android.beta.common.isTablet
import com.welrovan.smart.android.beta.dytheme.R
import com.welrovan.smart.android.beta.dytheme.adapterx.DyBaseDownloadsAdapter
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.fragment.IFragmentCallback
import com.welrovan.smart.android.beta.dytheme.utils.WrappedGridLayoutManager
import com.welrovan.smart.android.beta.theme.widget.LoadingView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class BaseTabListFragment<T : Any> : Fragment(), IFragmentCallback {

    companion object {
        /**
         * View types at or above this value count as small items and take one grid cell.
         */
        private const val SMALL_ITEM = 4
    }

    /**
     * Joins the tag type name and the title, so a tag named X with title Fonts gives X_Fonts.
     */
    override fun getScreenName(): String = "${getTagType().name}_$titleName"

    protected abstract fun getTagType(): TagType

    protected abstract fun getNameRes(): Int

    private val titleName: String
        get() = try {
            resources.getString(getNameRes())
        } catch (e: Exception) {
            "unknown"
        }

    lateinit var mRecyclerView: RecyclerView
    lateinit var mProgressView: LoadingView
    protected lateinit var recyclerAdapter: DyBaseDownloadsAdapter<T>

    protected abstract fun initAdapter()

    protected abstract suspend fun loadItems(): List<T>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_dy_dl_tab, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setup is skipped when no activity is attached, and the lateinit views then stay unset.
        activity?.let { onViewReady(view, it) }
    }

    private fun onViewReady(view: View, ac: Activity) {
        mRecyclerView = view.findViewById(R.id.recyclerView)
        mProgressView = view.findViewById(R.id.progress_detail)
        // initAdapter has to assign recyclerAdapter here, because the span lookup and the adapter
        // assignment below both read it.
        initAdapter()

        // Tablets get three columns, other devices two.
        val columnSize = if (ac.isTablet()) 3 else 2
        val layoutManager = WrappedGridLayoutManager(ac, columnSize)
        mRecyclerView.layoutManager = layoutManager

        // Small items take a single column, everything else spans the full row
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // With three columns, view type 5 spans 1 cell while view type 2 spans all 3.
            override fun getSpanSize(position: Int): Int =
                if (recyclerAdapter.getItemViewType(position) >= SMALL_ITEM) 1 else columnSize
        }

        mRecyclerView.adapter = recyclerAdapter

        mProgressView.visibility = View.VISIBLE
        // INVISIBLE hides the list but keeps its layout space until the items are set.
        mRecyclerView.visibility = View.INVISIBLE

        mProgressView.setColor(0xff4360ff.toInt())
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                // loadItems runs on the IO dispatcher, and the view updates switch back to Main.
                val items = loadItems()
                withContext(Dispatchers.Main) {
                    mProgressView.visibility = View.GONE
                    recyclerAdapter.setItems(items)
                    mRecyclerView.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onVisible() {
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                // This load is separate from the first one, so both may finish and set the items
                // twice.
                val items = loadItems()
                withContext(Dispatchers.Main) {
                    // Views may not exist yet if the fragment was never laid out
                    if (::mProgressView.isInitialized) {
                        mProgressView.visibility = View.GONE
                        recyclerAdapter.setItems(items)
                        mRecyclerView.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    override fun reload() {}
}
