/*
 * Shows a themed grid list fed by a DyViewModel, with a header that collapses on scroll and an
 * optional horizontal category strip. onViewCreated passes control to onViewReady, which sizes the
 * header limits from screen metrics, builds the grid and asks the subclass for its adapter. It
 * then wires the LiveData observers, starts the view model's load and adds a scroll listener that
 * pages more data and drives onScroll. Category lists go through a coroutine closure that either
 * installs CategoryAdapter or hides the strip and reduces the padding and header travel. By the
 * end of initAdapter, recyclerAdapter must be set, and viewModel must be set before the observers
 * are attached.
 */
package com.welrovan.smart.android.beta.dytheme.fragmentx

import android.annotation.TargetApi
import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.annotation.StringRes
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.welrovan.smart.android.beta.common.dip2px
import com.welrovan.smart.android.beta.common.isTablet
import com.welrovan.smart.android.beta.dytheme.DySearchThemeActivity
import com.welrovan.smart.android.beta.dytheme.DynamicThemesActivity
import com.welrovan.smart.android.beta.dytheme.R
import com.welrovan.smart.android.beta.dytheme.adapter.BaseDyAdapter
import com.welrovan.smart.android.beta.dytheme.adapter.DyListAdapter
import com.welrovan.smart.android.beta.dytheme.db.QueryType
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyCategoryEntity
import com.welrovan.smart.android.beta.dytheme.fragment.IFragmentCallback
import com.welrovan.smart.android.beta.dytheme.utils.WrappedGridLayoutManager
import com.welrovan.smart.android.beta.dytheme.utils.loadScaleCropInto
import com.welrovan.smart.android.beta.dytheme.utils.toWallpaperUrl
import com.welrovan.smart.android.beta.dytheme.vm.DyViewModel
import kotlin.jvm.internal.FunctionAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.max

abstract class DyBaseListFragment<T> : Fragment(), IFragmentCallback {

    protected lateinit var viewModel: DyViewModel<T>
    protected lateinit var recyclerAdapter: DyListAdapter<T>
    protected abstract fun initAdapter()
    /**
     * Running vertical scroll offset, built by summing each dy and reset to 0 whenever the list is
     * at its top.
     */
    internal var mCurrentY = 0

    @StringRes
    protected abstract fun getNameRes(): Int
    private fun getTitleName(): String = resources.getString(getNameRes())
    protected abstract fun getTagType(): TagType

    /**
     * These defaults are replaced in onViewReady; maxTranslate and maxPadding are internal so the
     * category closure can shrink them later.
     */
    private var maxElevation = 12f
    private var maxHeightToScroll = 360f
    internal var maxTranslate = 20f
    internal var maxPadding = 0
    /**
     * Holds the last scale fraction (0 to 1) that onScroll applied, not an elevation in pixels, so
     * changes below 0.001 skip the view updates.
     */
    private var mLastElevation = 0f
    internal lateinit var mRecyclerView: RecyclerView

    override fun getScreenName(): String = getTitleName()
    /**
     * Runs the view model's init again with a callback that notifies DynamicThemesActivity; when
     * the fragment is detached it does nothing and yields Unit.
     */
    override fun reload() = activity?.let { viewModel.init(it.applicationContext, getTagType().name, DyBaseListFragmentReloadClosure1x1(it)) } ?: Unit
    override fun onVisible() {
        // The guard matters because this can be called before onViewReady has run initAdapter.
        if (isAdapterInitialized()) lifecycleScope.launch(Dispatchers.Main) { recyclerAdapter.update() }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_dy, container, false)

    fun isAdapterInitialized() = ::recyclerAdapter.isInitialized

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onViewReady is skipped when the fragment has no activity, so every lateinit set there
        // stays unset in that case.
        if (activity != null) onViewReady(view, requireActivity())
    }


    @Suppress("DEPRECATION")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun onViewReady(view: View, ac: Activity) {
        // Falls back to 4f only when there is no activity, which the check in onViewCreated
        // already excludes.
        maxElevation = activity?.let{requireActivity().dip2px(4f).toFloat()} ?: 4f
        val heightPixels = activity?.resources?.displayMetrics?.heightPixels ?: 1920
        // The header fully collapses after scrolling 40% of the screen height, for example 768 px
        // on a 1920 px tall display.
        maxHeightToScroll = heightPixels * 0.40f

        maxTranslate = ac.dip2px(240f).toFloat()
        maxPadding = ac.dip2px(290f)
        mRecyclerView = view.findViewById(R.id.recyclerView)
        val header = view.findViewById<View>(R.id.header)
        val headerTitle = view.findViewById<TextView>(R.id.header_title)
        headerTitle.text = getTitleName()
        view.findViewById<TextView>(R.id.tv_search).text = resources.getString(com.welrovan.smart.android.beta.snakegame.R.string.search_hint) + " " + getTitleName()
        val columnSize = if (isTablet()) 3 else 2
        val manager = WrappedGridLayoutManager(ac, columnSize)
        mRecyclerView.layoutManager = manager
        initAdapter()

        val placeHolder = resources.getString(R.string.empty_placeholder_retry, getTagType().name)
        recyclerAdapter.setEmptyPlaceHolderText(placeHolder)

        viewModel.loadingState.observe(viewLifecycleOwner) { loading ->
            recyclerAdapter.updateLoading(loading)
        }

        viewModel.categories.observe(viewLifecycleOwner) {
            // The categories are shuffled, so each emission shows them in a new order.
            updateCategories(view, it.shuffled())
        }

        viewModel.items.observe(viewLifecycleOwner) {
            recyclerAdapter.setItems(it ?: emptyList())
        }

        // The completion callback lets a DynamicThemesActivity host know that the first load has
        // finished.
        viewModel.init(ac.applicationContext, getTagType().name) {
            if (ac is DynamicThemesActivity) ac.onLoaded()
        }


        // TYPE_ITEM rows take one column, and any other view type takes the whole row, for example
        // all 3 columns on a tablet.
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int = when (recyclerAdapter.getItemViewType(position)) {
                BaseDyAdapter.TYPE_ITEM -> 1
                else -> columnSize
            }
        }

        mRecyclerView.adapter = recyclerAdapter
        // The first rows start below this top padding; the category closure lowers it when there
        // are no categories.
        mRecyclerView.setPadding(0, maxPadding, 0, 0)

        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                mCurrentY += dy
                // Setting the offset to zero at the top clears any drift that builds up from the
                // summed dy values.
                if (!recyclerView.canScrollVertically(-1)) mCurrentY = 0

                val lastPosition: Int = manager.findLastVisibleItemPosition()

                // Paging starts once the last visible position reaches the final adapter index,
                // for example position 19 of 20 items, and only while canLoadMore allows it.
                if (viewModel.canLoadMore() && lastPosition >= (recyclerView.adapter?.itemCount ?: 0) - 1) {
                    viewModel.loadMore(ac.applicationContext)
                }

                onScroll(header, headerTitle, mCurrentY)
            }
        })

        // The three pairs link the tapped bar, the header icon and the header text to transition
        // names for a shared-element transition into the search screen.
        view.findViewById<View?>(R.id.adapter_search)?.setOnClickListener { v ->
            val sub = DySearchThemeActivity.searchIntent(requireActivity(), getTagType())
            val pairs = arrayOf(
                    androidx.core.util.Pair<View, String>(v, "search_bar"),
                    androidx.core.util.Pair<View, String>(header.findViewById(R.id.im_search), "search_icon"),
                    androidx.core.util.Pair<View, String>(header.findViewById(R.id.tv_search), "text")
                )
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(ac, *pairs)
            ac.startActivity(sub, options.toBundle())
        }
    }

    // Lifts and slides the header up and shrinks its title as the list scrolls.
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    internal fun onScroll(header: View, textView: TextView, scrollY: Int) {
        // A negative offset is treated as 0, so the header never moves past its resting state.
        val scrollY = max(scrollY, 0)
        // The fraction is capped at 1. For example, with maxHeightToScroll 768 and scrollY 384,
        // scale is 0.5: elevation is half of maxElevation, the header moves up by half of
        // maxTranslate, and the title is 14 + 12 × 0.5 = 20sp. The title goes from 26sp at rest to
        // 14sp when fully collapsed.
        val scale = scrollY.toFloat().coerceAtMost(maxHeightToScroll) / maxHeightToScroll
        if (abs(mLastElevation - scale) > 0.001f) {
            mLastElevation = scale
            val elevation: Float = maxElevation * scale
            val translate = scale * maxTranslate
            header.elevation = elevation
            // translationZ is set to twice the elevation, so the header's total lift is three
            // times the base elevation.
            header.translationZ = elevation * 2
            header.translationY = -translate
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 + 12 * (1 - scale))
        }
    }

    /**
     * This calls requireActivity, so it throws if the fragment is not attached.
     */
    fun isTablet(): Boolean {
        val ac = requireActivity()
        return ac.isTablet()
    }

    private fun updateCategories(view: View, categories: List<DyCategoryEntity>) {
        // The work is launched in lifecycleScope, so it runs on the main thread and is cancelled
        // when the fragment is destroyed.
        lifecycleScope.launch(block = DyBaseListFragmentUpdateCategoriesClosure(categories, view, this))
    }
    protected fun resetCategories() {
    }

    /**
     * Declared inner so that binding and clicks can use the fragment's requireActivity and
     * getTagType.
     */
    inner class CategoryAdapter(val categories: List<DyCategoryEntity>) : RecyclerView.Adapter<CategoryHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryHolder =
            CategoryHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_item_category, parent, false))

        /**
         * Built once per adapter and shared by every bind: a center crop first, then 8dp rounded
         * corners.
         */
        private val options = requireActivity().let {
            val roundedCorners = RoundedCorners(it.dip2px(8f))
            RequestOptions().transform(CenterCrop(), roundedCorners)
        }

        override fun onBindViewHolder(holder: CategoryHolder, position: Int) {
            val url = categories[position].imagePath.toWallpaperUrl()
            Glide.with(requireActivity()).load(url).apply(options).loadScaleCropInto(holder.image)
            holder.itemView.setOnClickListener {
                // The whole selected category is serialised with Gson and passed to the search
                // screen as a CATEGORY query.
                val selectJson = Gson().toJson(categories[position])
                DySearchThemeActivity.openSearch(requireActivity(), getTagType(), QueryType.CATEGORY, selectJson)
            }
        }

        override fun getItemCount(): Int = categories.size

    }

    companion object {
        /**
         * Holds the single image view that each category cell binds into.
         */
        class CategoryHolder(view: View) : RecyclerView.ViewHolder(view) {
            val image: ImageView = view.findViewById(R.id.category_item)
        }
    }
}

internal
/**
 * Used as the reload callback; it ignores the Boolean it receives and only notifies a
 * DynamicThemesActivity host.
 */
class DyBaseListFragmentReloadClosure1x1(private val activity: FragmentActivity) : (Boolean) -> Unit {

    override fun invoke(reload: Boolean) {
        if (activity is DynamicThemesActivity) {
            activity.onLoaded()
        }
    }
}

// Adapts a Kotlin function to a LiveData Observer; equality follows the wrapped function.
internal
class DyBaseListFragmentSamAndroidxLifecycleObserverClosure0(private val function: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {

    /**
     * Two adapters count as equal when both wrap the same function, and hashCode follows that same
     * delegate so the two stay consistent.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is Observer<*> && other is FunctionAdapter) {
            getFunctionDelegate() == other.getFunctionDelegate()
        } else {
            false
        }
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }

    override fun onChanged(value: Any?) {
        function.invoke(value)
    }
}

/**
 * Runs on the fragment's lifecycle scope to show or hide the category strip based on whether the
 * list is empty.
 */
internal class DyBaseListFragmentUpdateCategoriesClosure<T>(
    private val categories: List<DyCategoryEntity>,
    private val view: View,
    private val fragment: DyBaseListFragment<T>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // When categories exist, the strip is shown and maxTranslate and maxPadding keep the 240dp
        // and 290dp values set in onViewReady.
        if (!categories.isEmpty()) {
            val rv: RecyclerView = view.findViewById(R.id.hr_list)
            view.findViewById<View>(R.id.cat_title).visibility = View.VISIBLE
            rv.visibility = View.VISIBLE
            rv.adapter = fragment.CategoryAdapter(categories)
        } else {
            view.findViewById<View>(R.id.hr_list).visibility = View.GONE
            view.findViewById<View>(R.id.cat_title).visibility = View.GONE
            // With no categories, header travel drops to 95dp and the top padding to 170dp. The
            // padding is applied again right away because onViewReady already set the larger
            // value, and onScroll uses the new maxTranslate on its next update.
            fragment.maxTranslate = fragment.requireActivity().dip2px(95f).toFloat()
            fragment.maxPadding = fragment.requireActivity().dip2px(170f)
            fragment.mRecyclerView.setPadding(0, fragment.maxPadding, 0, 0)
        }
    }
}
