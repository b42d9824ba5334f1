/*
 * Provides an abstract search screen for themes, wallpapers or icon packs: the launching intent
 * picks a matching adapter and view model, and the view model's LiveData fills the grid, the
 * suggestion dropdown, the color chips and the tag chips. The screen runs in one of two modes.
 * When a query type is given, the serialized color, tag or category is applied at once and shown
 * as a single chip in the query bar. Otherwise the user types, picks a suggestion, taps a chip or
 * uses voice input. Each selection first resets the view state in showList and then asks the view
 * model to reload the results.
 */
package com.welrovan.smart.android.beta.dytheme

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.speech.RecognizerIntent
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.view.setPadding
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.akexorcist.localizationactivity.ui.LocalizationFragmentActivity
import com.google.gson.Gson
import com.welrovan.smart.android.beta.common.dip2px
import com.welrovan.smart.android.beta.common.isTablet
import com.welrovan.smart.android.beta.dytheme.adapter.BaseDyAdapter
import com.welrovan.smart.android.beta.dytheme.adapter.DyIconPackAdapter
import com.welrovan.smart.android.beta.dytheme.adapter.DyListAdapter
import com.welrovan.smart.android.beta.dytheme.adapter.DyThemeAdapter
import com.welrovan.smart.android.beta.dytheme.adapter.DyWallpaperAdapter
import com.welrovan.smart.android.beta.dytheme.adapter.SearchListAdapter
import com.welrovan.smart.android.beta.dytheme.db.QueryType
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyCategoryEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyColorsEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyIconPackEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyTagsEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity
import com.welrovan.smart.android.beta.dytheme.model.SearchModel
import com.welrovan.smart.android.beta.dytheme.utils.WrappedGridLayoutManager
import com.welrovan.smart.android.beta.dytheme.vm.SearchIconVM
import com.welrovan.smart.android.beta.dytheme.vm.SearchThemeVM
import com.welrovan.smart.android.beta.dytheme.vm.SearchViewModel
import com.welrovan.smart.android.beta.dytheme.vm.SearchWallVM
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils
import com.welrovan.smart.android.beta.theme.widget.FlowLayout
import java.util.Locale
import com.welrovan.smart.android.beta.snakegame.R as SnakeR
import com.welrovan.smart.android.beta.theme.R as ThemeR
import kotlin.jvm.internal.FunctionAdapter

/**
 * Subclasses only supply loadBanner; all search state lives here and is built in onCreate from the
 * intent extras.
 */
abstract class DySearchThemeActivity : LocalizationFragmentActivity() {

    companion object {
        /**
         * Starts the search screen with the intent built by searchIntent, so both entry points
         * share the same action and extra keys.
         */
        fun openSearch(
            activity: Activity,
            type: TagType,
            qType: QueryType = QueryType.NONE,
            query: String = ""
        ) {
            activity.startActivity(
                searchIntent(activity, type, qType, query)
            )
        }

        fun searchIntent(
            activity: Activity,
            type: TagType,
            qType: QueryType = QueryType.NONE,
            query: String = ""
        ): Intent {
            // The action is made explicit to this app through setPackage, and the three extras are
            // read back in onCreate under the same keys "type", "qType" and "q".
            return Intent("com.welrovan.smart.android.beta.action.SEARCH_THEME")
                .setPackage(activity.packageName)
                .putExtra("type", type)
                .putExtra("qType", qType)
                .putExtra("q", query)
        }
    }

    /**
     * Assigned only in onCreate when intent extras exist, to SearchWallVM, SearchIconVM or
     * SearchThemeVM, chosen by the same type as recyclerAdapter.
     */
    protected lateinit var viewModel: SearchViewModel<*>
    /**
     * Chosen together with viewModel so that the safe casts in initObservers match: Wallpaper
     * pairs with DyWallpaperAdapter, IconPack with DyIconPackAdapter, and any other type with
     * DyThemeAdapter.
     */
    private lateinit var recyclerAdapter: DyListAdapter<*>

    private val mRecyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }
    private val contentState by lazy { findViewById<LinearLayout>(R.id.content_state) }
    private val mFlowLayout by lazy { findViewById<FlowLayout>(R.id.flow_tag_layout) }
    private val etTheme by lazy { findViewById<AutoCompleteTextView>(R.id.et_search_theme) }
    private val emptyState by lazy { findViewById<View>(R.id.empty_state) }
    private val colorLayout by lazy { findViewById<FlowLayout>(R.id.colorLayout) }
    private val clear by lazy { findViewById<ImageButton>(R.id.ib_clear) }
    private val tvSearchText by lazy { findViewById<TextView>(R.id.tv_search_theme) }

    private val linQueryBar by lazy { findViewById<LinearLayout>(R.id.lin_query_bar) }
    private val fmQuery by lazy { findViewById<FrameLayout>(R.id.fm_query) }
    private val closeQuery by lazy { findViewById<ImageButton>(R.id.ib_clear_query) }

    private var qType = QueryType.NONE
    private var type = TagType.Theme
    /**
     * Label appended to the localized search word in the hint and the placeholder text, for
     * example "Search Wallpaper".
     */
    private var name = "Theme"
    /**
     * Starts true and is set false only in free-search mode; onTextChanged swaps the placeholder
     * for the hint once, then sets it true again.
     */
    private var hidePlaceholder = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Applied after super.onCreate but before setContentView, so the inflated views pick up
        // the dark or light variant.
        setTheme(
            if (ThemeUtils.isDark) ThemeR.style.ThemeListThemeFixedLightStatus
            else ThemeR.style.ThemeListThemeFixedLightStatus_Light
        )

        setContentView(R.layout.activity_dysearch_theme)

        // Both panels start hidden until initUiData or a selection decides which one to show;
        // INVISIBLE keeps emptyState's space in the layout.
        emptyState.visibility = View.INVISIBLE
        contentState.isVisible = false

        findViewById<View>(R.id.ib_back).setOnClickListener {
            exitOnBackPressed()
        }
        clear.setImageResource(ThemeR.drawable.ic_mic_search)
        // Leaves query-bar mode: it removes the chip, brings back the editable field and the
        // filter panel, and clears the results through reset.
        closeQuery.setOnClickListener {
            linQueryBar.isVisible = false
            fmQuery.removeAllViews()
            etTheme.setText("", false)
            clear.isVisible = true
            contentState.isInvisible = true
            etTheme.isVisible = true
            toggleFilter(true)
            recyclerAdapter.reset()
        }
        // A single button with two roles: it starts voice input when the trimmed text is blank
        // (mic icon) and clears the text and results otherwise (close icon, set in onTextChanged).
        clear.setOnClickListener {
            if (etTheme.text.toString().trim().isEmpty()) {
                startVoiceSearch()
            } else {
                etTheme.setText("", false)
                contentState.isInvisible = true
                recyclerAdapter.reset()
            }
        }
        loadBanner()
        val bundle = intent.extras

        // Without extras nothing below runs, so recyclerAdapter and viewModel stay unassigned and
        // every later use of them depends on this branch.
        if (bundle != null) {
            type = bundle.getSerializable("type") as TagType
            qType = bundle.getSerializable("qType") as QueryType
            val q = bundle.getString("q")
            Log.e("TAG", "tag_type $type")

            recyclerAdapter = when (type) {
                TagType.Wallpaper -> {
                    name = "Wallpaper"
                    DyWallpaperAdapter(this)
                }
                TagType.IconPack -> {
                    name = "IconPack"
                    DyIconPackAdapter(this)
                }
                else -> {
                    name = "Theme"
                    DyThemeAdapter(this)
                }
            }.apply {
                setEmptyPlaceHolderText(
                    resources.getString(R.string.empty_placeholder, name)
                )
            }

            viewModel = when (type) {
                TagType.Wallpaper -> ViewModelProvider(this)[SearchWallVM::class.java]
                TagType.IconPack -> ViewModelProvider(this)[SearchIconVM::class.java]
                else -> ViewModelProvider(this)[SearchThemeVM::class.java]
            }

            // The order matters: the adapter must exist before setupRecyclerView attaches it and
            // before the observers cast it, and the observers are registered before init so that
            // the first emissions reach them.
            setupRecyclerView()
            initObservers()
            viewModel.init(applicationContext, type) {
                initUiData(q, it)
            }
        }
    }

    protected abstract fun loadBanner()
    private fun exitOnBackPressed() {
        hideKeyboard()
        etTheme.clearFocus()
        finish()
    }

    /**
     * Runs from the view model's init callback; the flag it receives decides whether the filter
     * panel opens in free-search mode.
     */
    private fun initUiData(q: String?, it: Boolean) {
        if (qType != QueryType.NONE) {
            etTheme.clearFocus()
            tvSearchText.isInvisible = true
            etTheme.hint = "${getString(SnakeR.string.setting_title_search)} $name"
            toggleFilter(false)
            when (qType) {
                QueryType.COLOR -> {
                    // q holds the entity as JSON, and qType tells which class Gson should build;
                    // QueryType.NONE never reaches this point.
                    val color = Gson().fromJson(q, DyColorsEntity::class.java)
                    updateTagByColor(color)
                }
                QueryType.TAG -> {
                    val tag = Gson().fromJson(q, DyTagsEntity::class.java)
                    updateTag(tag)
                }
                QueryType.CATEGORY -> {
                    val category = Gson().fromJson(q, DyCategoryEntity::class.java)
                    updateTagByCategory(category)
                }
                else -> {}
            }
        } else {
            // Free-search mode: there is no query bar, the placeholder text shows, and
            // hidePlaceholder becomes false so the first typed character swaps it for the hint.
            linQueryBar.isVisible = false
            if (it) {
                toggleFilter(true)
            }
            tvSearchText.text = "${getString(SnakeR.string.setting_title_search)} $name"
            // Sets transition names so the search bar, icon and text can take part in a
            // shared-element activity transition.
            findViewById<View>(R.id.search_bar).transitionName = "search_bar"
            findViewById<View>(R.id.im_search).transitionName = "search_icon"
            findViewById<View>(R.id.tv_search_theme).transitionName = "text"
            hidePlaceholder = false
        }
    }

    /**
     * The View parameter fits a click-handler signature; the panel closes only while the result
     * list is visible.
     */
    fun hideFilter(v: View) {
        if (contentState.isVisible) {
            toggleFilter(false)
        }
    }

    /**
     * Item updates go through a safe cast, so a view model paired with a different adapter type
     * would have its items dropped silently.
     */
    private fun initObservers() {
        when (viewModel) {
            is SearchThemeVM -> {
                (viewModel as SearchThemeVM).items.observe(this) {
                    (recyclerAdapter as? DyThemeAdapter)?.apply {
                        setItems(it)
                    }
                }
            }
            is SearchWallVM -> {
                (viewModel as SearchWallVM).items.observe(this) {
                    (recyclerAdapter as? DyWallpaperAdapter)?.apply {
                        setItems(it)
                    }
                }
            }
            is SearchIconVM -> {
                (viewModel as SearchIconVM).items.observe(this) {
                    (recyclerAdapter as? DyIconPackAdapter)?.apply {
                        setItems(it)
                    }
                }
            }
        }
        // Empty color and tag lists are ignored, so the chips already shown are kept instead of
        // being cleared.
        viewModel.colors.observe(this) {
            if (it.isNotEmpty()) {
                addColors(it)
            }
        }
        viewModel.tags.observe(this) {
            if (it.isNotEmpty()) {
                addTags(it)
            }
        }
        viewModel.searchModels.observe(this) {
            setupSearchAdapter(it)
        }
        // The loading flag goes straight to the adapter, which draws its own loading state.
        viewModel.loadingState.observe(this) {
            recyclerAdapter.updateLoading(it)
        }
    }

    /**
     * Replaces the dropdown adapter on every suggestion emission; the click, text and editor
     * listeners are added again on each call, and addTextChangedListener adds a further watcher
     * each time.
     */
    private fun setupSearchAdapter(it: List<SearchModel>) {
        val adapter = SearchListAdapter(this, it)
        etTheme.setAdapter(adapter)
        etTheme.setOnItemClickListener { _, _, position, _ ->
            val searchModel = adapter.getItem(position)
            // Passing false as the filter argument fills the field without starting a new
            // suggestion filter, so the dropdown does not reopen.
            etTheme.setText(searchModel?.name ?: "", false)
            toggleFilter(false)
            val obj = searchModel?.v
            if (obj is DyTagsEntity) {
                Log.e("Tag", obj.toString())
                updateTag(obj)
            } else {
                // Any suggestion that is not a tag is a single item, passed on to open its detail
                // screen.
                updateTagApp(searchModel?.v)
            }
        }

        etTheme.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val length = s.length
                // Runs once per free-search session: the first non-empty text hides the
                // placeholder and moves the label into the hint.
                if (!hidePlaceholder && length > 0) {
                    hidePlaceholder = true
                    tvSearchText.isInvisible = true
                    etTheme.hint = "${getString(SnakeR.string.setting_title_search)} $name"
                }
                clear.setImageResource(
                    if (length > 0) ThemeR.drawable.ic_close_dialog
                    else ThemeR.drawable.ic_mic_search
                )
                // The button is only ever shown here, never hidden; the query-bar code hides it
                // with isInvisible.
                if (length > 0) {
                    clear.isVisible = true
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
        findViewById<View>(R.id.ib_filter).setOnClickListener {
            // Flips the filter panel: it opens when not currently VISIBLE (INVISIBLE or GONE) and
            // closes otherwise.
            toggleFilter(emptyState.visibility != View.VISIBLE)
        }
        // Pressing search with empty text clears the results; in both cases the keyboard is
        // dismissed.
        etTheme.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (v.text.toString().isEmpty()) {
                    recyclerAdapter.reset()
                }
                hideKeyboard()
            }
            // Returning false leaves the IME action to the default handling as well.
            false
        }

    }

    /**
     * Rebuilds the color chips from scratch; each chip applies its color as the current query and
     * closes the filter panel.
     */
    private fun addColors(colors: List<DyColorsEntity>) {
        colorLayout.removeAllViews()
        val margin = dip2px(this, 8f)
        // shuffled returns a new random order on every emission, so the chip order changes each
        // time colors are delivered.
        colors.shuffled().forEach { color ->
            addColorView(color, colorLayout, margin).setOnClickListener {
                toggleFilter(false)
                updateTagByColor(color)
            }
        }
        colorLayout.specifyLines(2)
        colorLayout.relayoutToCompressAndAlign()
    }

    private fun addTags(tags: List<DyTagsEntity>) {
        mFlowLayout.removeAllViews()
        tags.shuffled().forEach {
            addTag(it)
        }
        mFlowLayout.specifyLines(4)
        mFlowLayout.relayoutToCompressAndAlign()
    }

    /**
     * The "filter" that the rest of the class opens and closes is the emptyState view; this is the
     * only place its visibility is switched after onCreate.
     */
    private fun toggleFilter(isVisible: Boolean) {
        emptyState.isVisible = isVisible
    }

    /**
     * Forces the soft keyboard through toggleSoftInput and ignores any failure.
     */
    private fun showKeyboard() {
        try {
            val inputMethodManager =
                this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        } catch (exception: Exception) {

        }
    }

    private fun hideKeyboard() {
        // Any exception from the input method service is swallowed, so closing the screen or
        // running a search never fails here.
        try {
            // Only hide when some view has focus
            val currentFocusedView = this.currentFocus
            if (currentFocusedView != null) {
                val inputManager =
                    this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(currentFocusedView.windowToken, 0)
            }
        } catch (exception2: Exception) {
        }
    }

    /**
     * showList has to run first, because it empties fmQuery; the tag chip added afterwards would
     * otherwise be removed.
     */
    private fun updateTag(tag: DyTagsEntity) {
        showList()
        // Margin 0 because fmQuery holds only this one chip.
        getTagView(tag.name, fmQuery, 0)
        clear.isInvisible = true
        // The completion callback is a stateless object that ignores the Boolean, so the list
        // changes only through the observed LiveData.
        viewModel.updateByTag(applicationContext, tag, DySearchThemeActivityUpdateTagClosure)
    }

    private fun updateTagByColor(color: DyColorsEntity) {
        showList()
        addColorView(color, fmQuery, 0)
        clear.isInvisible = true
        viewModel.updateByColor(applicationContext, color, DySearchThemeActivityUpdateTagByColorClosure)
    }

    private fun updateTagByCategory(category: DyCategoryEntity) {
        showList()
        getTagView(category.name, fmQuery, 0)
        clear.isInvisible = true
        viewModel.updateByCategory(applicationContext, category, DySearchThemeActivityUpdateTagByCategoryClosure)
    }

    /**
     * Switches to result mode shared by all three query kinds: it clears and hides the field,
     * shows the result panel and the query bar, and empties the chip slot.
     */
    private fun showList() {
        etTheme.setText("", false)
        contentState.isVisible = true
        linQueryBar.isVisible = true
        etTheme.clearFocus()
        etTheme.isInvisible = true
        tvSearchText.isInvisible = true
        fmQuery.removeAllViews()
        hideKeyboard()
    }

    /**
     * Opens the matching detail screen by runtime type; for null or any other type nothing opens,
     * but the UI reset below still runs.
     */
    private fun updateTagApp(obj: Any?) {
        when (obj) {
            is DyThemeEntity -> {
                DyThemeDetailActivity.start(this, obj.packageName, "")
            }
            is DyWallpaperEntity -> {
                DyWallpaperDetailActivity.start(this, obj.uuid, "")
            }
            is DyIconPackEntity -> {
                DyIconPackDetailActivity.start(this, obj.uuid, "")
            }
        }
        // After the detail screen is opened, this screen returns to the filter panel with the
        // results hidden.
        toggleFilter(true)
        contentState.isInvisible = true
        hideKeyboard()
    }

    /**
     * Two columns on phones and three on tablets, as decided by isTablet.
     */
    private fun setupRecyclerView() {
        val columnSize =
            if (isTablet(this)) 3
            else 2

        val mLayoutManager = WrappedGridLayoutManager(this, columnSize)
        mLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(i: Int): Int {
                // Views of type TYPE_ITEM or higher take one cell, and any lower type spans the
                // whole row; for example, on a tablet a header spans 3 cells.
                return if (recyclerAdapter.getItemViewType(i) >= BaseDyAdapter.TYPE_ITEM) {
                    1
                } else {
                    columnSize
                }
            }
        }
        mRecyclerView.layoutManager = mLayoutManager
        mRecyclerView.adapter = recyclerAdapter
    }

    /**
     * Builds a text chip, adds it to the given parent and returns it so the caller can attach a
     * click handler; the height is dip2px(this, 30f) and the margin is applied only on the left
     * and right.
     */
    private fun getTagView(it: String, mFlowLayout: ViewGroup, margin: Int): View {
        val mRLPTagVw = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            dip2px(this, 30f)
        )
        mRLPTagVw.setMargins(margin, 0, margin, 0)
        val lpad = dip2px(this, 15f)
        val tvTag = TextView(this)
        tvTag.apply {
            setPadding(lpad, 0, lpad, 0)
            setTextColor(Color.parseColor("#FF3030"))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            // Locale.ROOT keeps the uppercasing the same whatever the device language is.
            text = it.uppercase(Locale.ROOT)
            gravity = Gravity.CENTER_VERTICAL
            setLines(1)
            setBackgroundResource(
                if (ThemeUtils.isDark) ThemeR.drawable.bg_tag_dark
                else ThemeR.drawable.bg_tag
            )
        }
        mFlowLayout.addView(tvTag, mRLPTagVw)
        return tvTag
    }

    /**
     * Builds a 30 by 30 oval tinted with the entity's hex color, adds it to the parent and returns
     * it; Color.parseColor throws on a malformed hexCode.
     */
    private fun addColorView(
        colorModel: DyColorsEntity,
        mFlowLayout: ViewGroup,
        margin: Int
    ): View {
        val view = ImageView(this).apply {
            setImageResource(ThemeR.drawable.color_oval)
            setBackgroundResource(ThemeR.drawable.color_oval)
            // SRC_ATOP tints only the drawn pixels of the oval image with the parsed color.
            setColorFilter(Color.parseColor(colorModel.hexCode), PorterDuff.Mode.SRC_ATOP)
        }
        val mRLPTagVw = ViewGroup.MarginLayoutParams(
            dip2px(this, 30f),
            dip2px(this, 30f)
        )
        mRLPTagVw.setMargins(margin, margin, margin, margin)
        // The inner padding is a third of the margin, using integer division: a margin of 25 gives
        // 8, and the 0 margin used in fmQuery gives no padding.
        view.setPadding(margin / 3)
        mFlowLayout.addView(view, mRLPTagVw)
        return view
    }

    /**
     * Tag chips in the filter panel use a 10f margin; a tap runs the same tag query as choosing a
     * tag suggestion.
     */
    private fun addTag(it: DyTagsEntity) {
        val margin = dip2px(this, 10f)
        getTagView(
            it.name,
            mFlowLayout,
            margin
        ).setOnClickListener { _ ->
            toggleFilter(false)
            updateTag(it)
            etTheme.clearFocus()
            // Moves focus from the hidden field to the list so that the field does not keep focus.
            mRecyclerView.requestFocus()
        }
    }

    private fun startVoiceSearch() {
        try {
            val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
            // Request code 1 is the value onActivityResult checks; if no activity handles the
            // intent, the exception leads to the toast below.
            startActivityForResult(intent, 1)
        } catch (e: Exception) {
            Toast.makeText(
                this,
                "Oops! Your device doesn't support Speech to Text",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Handles only the voice request: it needs code 1, RESULT_OK, and a results extra.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.hasExtra(RecognizerIntent.EXTRA_RESULTS)) {
            try {
                // Put the first spoken result into the search field
                val result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                if (result != null && result.isNotEmpty()) {
                    val string = result[0]
                    // The true filter argument here, unlike elsewhere, starts suggestion filtering
                    // so the dropdown shows matches for the spoken text.
                    etTheme.setText(string, true)
                    etTheme.setSelection(string.length)
                    etTheme.requestFocus()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}

/**
 * Adapts a Kotlin function to a LiveData Observer; each onChanged simply calls the function with
 * the value.
 */
internal class DySearchThemeActivitySamAndroidxLifecycleObserverClosure0(
  private val function: Function1<Any?, Unit>
) : Observer<Any?>, FunctionAdapter {

  override fun onChanged(value: Any?) {
    function(value)
  }

  /**
   * Two adapters are equal when they wrap the same function, and hashCode uses the same delegate
   * so that it stays consistent with equals.
   */
  override fun equals(other: Any?): Boolean {
    if (other !is Observer<*> || other !is FunctionAdapter) return false
    return getFunctionDelegate() == other.getFunctionDelegate()
  }

  override fun getFunctionDelegate(): Function<*> = function

  override fun hashCode(): Int = getFunctionDelegate().hashCode()
}

/**
 * Completion callback passed to updateByTag; it takes the Boolean result and does nothing with it.
 */
internal object DySearchThemeActivityUpdateTagClosure : Function1<Boolean, Unit> {

  override fun invoke(value: Boolean) {

  }

}

/**
 * Completion callback passed to updateByColor; it takes the Boolean result and does nothing with
 * it.
 */
internal object DySearchThemeActivityUpdateTagByColorClosure : Function1<Boolean, Unit> {

  override fun invoke(value: Boolean) {

  }

}

/**
 * Completion callback passed to updateByCategory; it takes the Boolean result and does nothing
 * with it.
 */
internal object DySearchThemeActivityUpdateTagByCategoryClosure : Function1<Boolean, Unit> {

  override fun invoke(value: Boolean) {

  }

}
