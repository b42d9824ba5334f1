package com.welrovan.smart.android.beta.dytheme

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter

import com.akexorcist.localizationactivity.ui.LocalizationFragmentActivity
import com.bumptech.glide.Glide
import com.faltenreich.skeletonlayout.Skeleton
import com.welrovan.smart.android.beta.common.dip2px
import com.welrovan.smart.android.beta.dytheme.api.DyApiService
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.common.isTablet
import com.welrovan.smart.android.beta.dytheme.adapter.BaseDyAdapter
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository
import com.welrovan.smart.android.beta.dytheme.utils.WrappedGridLayoutManager
import com.welrovan.smart.android.beta.dytheme.utils.toThemeUrl
import com.welrovan.smart.android.beta.dytheme.vm.DyDetailViewModel
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils
import com.welrovan.smart.android.beta.theme.widget.FullImageView2

import java.io.File
import java.util.Locale

import kotlin.math.max

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Entity is both the type of the displayed item and the element type of the related-items list
 * pushed into the grid adapter.
 */
abstract class BaseDetailActivity<Entity> : LocalizationFragmentActivity() {

    /**
     * Key for wish-list lookups and toggles in showMenu; it stays 0 unless a subclass assigns it.
     */
    protected var id = 0
    private val linToolbar: View by lazy { findViewById(R.id.lin_toolbar) }
    protected val mViewContent: View by lazy { findViewById(R.id.content) }
    protected val progressDetail: View by lazy { findViewById(R.id.progress_detail) }
    protected val fullView: View by lazy { findViewById(R.id.frame_fullview) }
    protected val recyclerView: RecyclerView by lazy { findViewById(R.id.recyclerView) }
    protected val tvName: TextView by lazy { findViewById(R.id.title_detail) }
    protected val imageBlur: ImageView by lazy { findViewById(R.id.image_blur) }
    protected val btnLike: ImageButton by lazy { findViewById(R.id.btn_like) }
    /**
     * Running sum of vertical scroll deltas, used to work out the title's alpha.
     */
    private var mCurrentY: Int = 0
    /**
     * Scroll distance in pixels over which the title fades from transparent to opaque; set in
     * onCreate from 80 dp.
     */
    private var maxHeightToScroll: Int = 0
    /**
     * Last alpha written to the title, kept so unchanged values are not reapplied on every scroll
     * event.
     */
    private var mLastAlpha: Float = 0f
    /**
     * Must be assigned in initVm, because onCreate reads it right after initVm returns; otherwise
     * the lateinit access throws.
     */
    protected lateinit var viewModel: DyDetailViewModel<Entity>

    @LayoutRes
    protected abstract fun getLayoutId(): Int

    protected abstract fun getShareId(): String

    protected abstract fun getItemTitle(): String?

    protected open fun isApplied(): Boolean = false

    protected abstract fun getItemType(): TagType

    protected abstract fun setViews()

    protected abstract fun initVm()

    /**
     * showMenu does nothing while this is null.
     */
    protected var itemModel: Entity? = null

    /**
     * There are two paths: if the progress view is a Skeleton, its shimmer and mask are toggled;
     * otherwise plain visibility is swapped. Content becomes INVISIBLE rather than GONE while
     * loading, so its layout space is kept, while the placeholder becomes GONE once loading ends.
     */
    protected fun updateProgress(showProgress: Boolean) {
        val skeleton = progressDetail
        if (skeleton is Skeleton) {
            if (showProgress) {
                mViewContent.visibility = View.INVISIBLE
                skeleton.visibility = View.VISIBLE
                skeleton.showShimmer = true
                skeleton.showSkeleton()
            } else {
                skeleton.showShimmer = false
                skeleton.showOriginal()
                mViewContent.visibility = View.VISIBLE
                skeleton.visibility = View.GONE
            }
        } else {
            if (showProgress) {
                mViewContent.visibility = View.INVISIBLE
                progressDetail.visibility = View.VISIBLE
            } else {
                mViewContent.visibility = View.VISIBLE
                progressDetail.visibility = View.GONE
            }
        }
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is chosen from ThemeUtils.isDark before setContentView, so the inflated views
        // pick it up.
        setTheme(if (ThemeUtils.isDark) R.style.ThemeListThemeFixedLightStatus else R.style.ThemeListThemeFixedLightStatus_Light)
        setContentView(getLayoutId())
        // The title starts fully transparent; the scroll listener below raises its alpha.
        tvName.alpha = 0f

        // Both panes stay hidden until updateProgress or the subclass reveals them.
        fullView.visibility = View.INVISIBLE
        mViewContent.visibility = View.INVISIBLE

        // Runs before the observers below and before setViews, so the subclass can create
        // viewModel here.
        initVm()
        (progressDetail as? Skeleton)?.also { skeleton ->
            skeleton.shimmerAngle = 30
            // Shimmer and mask colours are applied only when the progress view is a Skeleton, and
            // they follow the dark or light theme.
            skeleton.shimmerDurationInMillis = 1200
            skeleton.maskColor = if (ThemeUtils.isDark) Color.parseColor("#999999") else Color.parseColor("#CCCCCC")
            skeleton.shimmerColor = if (ThemeUtils.isDark) Color.parseColor("#787878") else Color.parseColor("#B2B2B2")

        }

        findViewById<View>(R.id.btn_more).setOnClickListener { showMenu(it) }
        findViewById<View>(R.id.btn_back).setOnClickListener { exitOnBackPressed() }
        btnLike.setOnClickListener { onLikeTap(it) }

        // A tablet gets a 3-column grid and a phone gets 2.
        val spanCount = if (isTablet()) 3 else 2
        val lm = WrappedGridLayoutManager(this, spanCount)
        recyclerView.layoutManager = lm

        lm.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // View types at or above TYPE_ITEM take one cell, and lower types fill the whole
                // row. For example, on a phone a lower type spans both columns. The adapter must
                // be set before the layout manager asks for span sizes.
                return if (recyclerView.adapter!!.getItemViewType(position) >= BaseDyAdapter.TYPE_ITEM) 1 else spanCount
            }
        }

        viewModel.apply {
            // Inside apply, itemModel resolves to the view model's observable, not this activity's
            // field, and each emission goes to the subclass's initModel.
            itemModel.observe(this@BaseDetailActivity, ::initModel)
            // A null list is turned into an empty one, so the grid is cleared rather than left
            // stale.
            relatedModels.observe(this@BaseDetailActivity){adapter ->
                updateRelatedItems(adapter ?: listOf())
            }
        }
        // Called only after the layout manager and observers are in place.
        setViews()
        // Converts 80 dp to pixels for the fade distance.
        maxHeightToScroll = dip2px(this@BaseDetailActivity, 80f)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // dy is a delta, so the offset is accumulated across events.
                mCurrentY += dy

                // When the list cannot scroll further up it is at the top, so the accumulated
                // offset is reset to exactly 0 and the title becomes fully transparent again.
                if (!recyclerView.canScrollVertically(-1)) {
                    mCurrentY = 0
                }

                // Fade the title in over the first maxHeightToScroll pixels of scrolling
                val currentHeight = max(0f, mCurrentY.toFloat()).coerceAtMost(maxHeightToScroll.toFloat())
                // The offset is clamped to the range 0..maxHeightToScroll and scaled to 0..1. For
                // example, with a 240 px fade distance, an offset of 120 gives alpha 0.5, and an
                // offset of 300 clamps to 1.0.
                val newAlpha = currentHeight / maxHeightToScroll
                // The title alpha is written only when the value actually changes.
                if (mLastAlpha.compareTo(newAlpha) != 0) {
                    mLastAlpha = newAlpha
                    tvName.alpha = newAlpha
                }
            }
        })
    }

    /**
     * Nothing happens unless the grid's adapter is a BaseDyAdapter. The refresh notification is
     * posted through lifecycleScope on the main dispatcher, so it runs in a later main-thread turn
     * and is dropped if the activity is destroyed first.
     */
    fun updateRelatedItems(items : List<Entity>){
        if(recyclerView.adapter is BaseDyAdapter<*>){
            val adapter = recyclerView.adapter as BaseDyAdapter<Entity>
            adapter.setItems(items)
            lifecycleScope.launch(Dispatchers.Main) {
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * When offline, a toast is shown and the like state is not touched. Otherwise the button is
     * tinted as liked before the request, and postLike is handed to the view model as the result
     * callback.
     */
    protected open fun onLikeTap(v: View?) {
        if (!isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show()
            return
        }
        updateLike(true)
        viewModel.onLike(applicationContext, ::postLike)
    }

    /**
     * A liked button uses the themeDark colour; an unliked one uses the icon tint of the current
     * dark or light theme.
     */
    protected fun updateLike(isLiked: Boolean) {
        btnLike.setColorFilter(
            resources.getColor(if (isLiked) R.color.themeDark else if (ThemeUtils.isDark) R.color.darkTextIconTint else R.color.lightTextIconTint),
            PorterDuff.Mode.SRC_ATOP
        )
    }

    protected abstract suspend fun onLike(): Boolean

    protected abstract fun postLike(result: Boolean)

    private fun Map<String, String>.toUrlParams(): String {
        return entries.joinToString("&") { it.key + "=" + it.value }
    }

    /**
     * Maps the item type to a short path code; any other TagType throws. For example, a Wallpaper
     * with share id 42 yields the query ?wl=42 followed by the src parameter.
     */
    private fun createLink(): Uri {
        val typePath: String = when (getItemType()) {
            TagType.Theme -> "th"
            TagType.Wallpaper -> "wl"
            TagType.IconPack -> "ic"
            else -> throw NoWhenBranchMatchedException()
        }

        val query = "?$typePath=${getShareId()}"
        return Uri.parse("https://www.themes.example/download$query&src=cmm2")
    }

    private fun showMenu(v: View) {
        if(itemModel == null) return
        val menu = PopupMenu(this, v)
        menu.inflate(R.menu.dy_menu_detail)
        // The wish-list state is read once when the menu opens; tapping the entry writes the
        // opposite of this snapshot.
        val isInWishList = DyLocalPrefRepository.isInWishList(applicationContext, getItemType(), id)
        menu.menu.findItem(R.id.wish_list)?.also {
            it.setTitle(if (isInWishList) R.string.menu_remove_wish else R.string.menu_add_wish)
            it.setIcon(if (isInWishList) R.drawable.dy_menu_wish_done else R.drawable.dy_menu_wish_add)
        }
        // Lets the subclass adjust the items before the menu is shown; the returned Boolean is not
        // used here.
        prepareMenu(menu)
        // setForceShowIcon exists only from API 29, so older devices show the menu without icons.
        if (Build.VERSION.SDK_INT >= 29)
            menu.setForceShowIcon(true)

        // The listener returns true for every id, so each click counts as handled.
        menu.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.share -> {
                    // Exceptions from launching the chooser are only printed, so the menu just
                    // closes.
                    try {
                        startActivity(
                            Intent.createChooser(
                                Intent(Intent.ACTION_SEND)
                                    .setType("text/plain")
                                    .putExtra(Intent.EXTRA_SUBJECT, getItemTitle())
                                    .putExtra(
                                        Intent.EXTRA_TEXT,
                                        "Try this ${getItemTitle()} of CMM Launcher 2.0\n ${createLink()}"
                                    )
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                                getString(R.string.menu_share)
                            )
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                R.id.delete -> {
                    // Asks for confirmation first; the message differs when the item is currently
                    // applied, and only the positive button calls requestDelete.
                    AlertDialog.Builder(this@BaseDetailActivity)
                        .setTitle(resources.getString(R.string.dy_title_delete_, getItemTitle()))
                        .setMessage(if (isApplied()) R.string.dy_msg_delete_applied else R.string.dy_msg_delete)
                        .setPositiveButton(R.string.dy_yes) { _, _ -> requestDelete() }
                        .setNegativeButton(R.string.dy_no, null)
                        .create()
                        .show()
                }
                R.id.wish_list -> {
                    DyLocalPrefRepository.toggleWishList(
                        applicationContext,
                        getItemType(),
                        id,
                        !isInWishList
                    )
                }
                R.id.report -> {
                    showReport()
                }
            }
            true
        }
        menu.show()
    }

    protected abstract fun prepareMenu(menu: PopupMenu): Boolean

    protected abstract fun requestDelete()

    /**
     * Shows a toast naming the item type and closes the screen.
     */
    protected fun error() {
        Toast.makeText(this, "No matching ${getItemType()} found", Toast.LENGTH_SHORT).show()
        finish()
    }

    /**
     * When offline, only an OK dialog is shown and no report flow starts.
     */
    private fun showReport() {
        if (!isNetworkAvailable(this)) {
            AlertDialog.Builder(this)
                .setMessage(R.string.no_internet)
                .setPositiveButton(android.R.string.ok) { _, _ -> }
                .create()
                .show()
            return
        }
        // -1 is passed as the checked item, so nothing is preselected.
        var selectedOption = -1

        // Declared before the builder chain so the choice callback can reach the dialog once it
        // exists.
        var alertDialog: AlertDialog? = null
        // Options 9 and 10 continue to the copyright form instead of submitting
        alertDialog = AlertDialog.Builder(this).setTitle(R.string.dy_title_report)
            .setSingleChoiceItems(R.array.report_arr, selectedOption) { _, item ->
                selectedOption = item
                alertDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.apply {
                    isEnabled = item >= 0
                    setText(if (selectedOption == 9 || selectedOption == 10) R.string.dy_btn_next else R.string.dy_btn_submit)
                }
            }
            .setPositiveButton(R.string.dy_btn_submit) { _, _ ->
                if (selectedOption == 9 || selectedOption == 10) {
                    showCopyrightAlert()
                } else {
                    // Any other option uses its label from the same array as the report form's
                    // title.
                    val item = resources.getStringArray(R.array.report_arr)[selectedOption]
                    onReport(item)
                }
            }
            .setNegativeButton(R.string.btn_cancel) { _, _ -> }
            .create()
        alertDialog.show()
        // getButton returns a button only after show(), so submit is disabled here, leaving it
        // unusable until a choice is made.
        alertDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = false
    }

    private fun showCopyrightAlert() {
        var selectedOption = -1
        var alertDialog: AlertDialog? = null
        alertDialog = AlertDialog.Builder(this).setTitle(R.string.dy_title_report)
            .setSingleChoiceItems(R.array.copyright_arr, selectedOption) { _, item ->
                selectedOption = item
                alertDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.apply {
                    isEnabled = item >= 0
                }
            }
            .setPositiveButton(R.string.dy_btn_submit) { _, _ ->
                val item = resources.getStringArray(R.array.copyright_arr)[selectedOption]
                onReport(item)
            }
            .setNegativeButton(R.string.btn_cancel) { _, _ -> }
            .create()
        alertDialog.show()
        alertDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = false
    }

    /**
     * Back presses go to the subclass's exit handling instead of the default finish.
     */
    override fun onBackPressed() {
        exitOnBackPressed()
    }

    protected abstract fun exitOnBackPressed()
    abstract fun downloaded(model: Entity)

    protected abstract fun initModel(model: Entity?)

    /**
     * Clears the field's error as soon as its text changes, so a message from a failed submit
     * disappears once the user edits the field.
     */
    private fun autoClearError(editText: EditText) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                editText.error = null
            }
        })
    }


    /**
     * Builds the report form. The document field is optional, so it is neither validated nor given
     * an error-clearing watcher.
     */
    private fun onReport(title: String) {
        val vx = layoutInflater.inflate(R.layout.report_form, null)
        val et_name = vx.findViewById<EditText>(R.id.et_name)
        val et_email = vx.findViewById<EditText>(R.id.et_email)
        val et_work = vx.findViewById<EditText>(R.id.et_work)
        val et_doc = vx.findViewById<EditText>(R.id.et_document)
        val et_details = vx.findViewById<EditText>(R.id.et_issue)
        autoClearError(et_name)
        autoClearError(et_email)
        autoClearError(et_work)
        autoClearError(et_details)


        // Not cancelable, so only the close button or a valid submit dismisses the form.
        val alertDialog = AlertDialog.Builder(this).setView(vx).setCancelable(false).create()
        vx.findViewById<View>(R.id.ib_close).setOnClickListener { alertDialog.cancel() }
        vx.findViewById<View>(R.id.btn_submit).setOnClickListener {
            // Every field is checked on each tap, so all invalid fields show their errors at once
            // instead of stopping at the first.
            var validationSucceed = true

            val name = et_name.text.toString()

            // An empty name gets the blank error, and a one-character name gets the invalid error.
            if (name.isEmpty()) {
                validationSucceed = false
                et_name.error = getString(R.string.er_input_name_blk)
            } else if (name.length < 2) {
                validationSucceed = false
                et_name.error = getString(R.string.er_input_name_inv)
            }

            val email = et_email.text.toString()
            if (email.isEmpty()) {
                validationSucceed = false
                et_email.error = getString(R.string.er_input_email_blk)
            } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                validationSucceed = false
                et_email.error = getString(R.string.er_input_email_inv)
            }

            val work = et_work.text.toString()

            // Work needs at least 5 characters; "logo" (4) fails.
            if (work.isEmpty()) {
                validationSucceed = false
                et_work.error = getString(R.string.er_input_work_blk)
            } else if (work.length < 5) {
                validationSucceed = false
                et_work.error = getString(R.string.er_input_work_inv)
            }

            val details = et_details.text.toString()
            // Details need at least 8 characters; "broken" (6) fails, while "too short" (9)
            // passes.
            if (details.isEmpty()) {
                validationSucceed = false
                et_details.error = getString(R.string.er_input_issue_blk)
            } else if (details.length < 8) {
                validationSucceed = false
                et_details.error = getString(R.string.er_input_issue_inv)
            }

            if (!validationSucceed) return@setOnClickListener

            // Each field becomes a "Label:value<br/>" line, with the optional document line added
            // only when that field is filled.
            val builder = StringBuilder()
            builder.append("Name:$name<br/>")
            builder.append("Email:$email<br/>")
            builder.append("Work:$work<br/>")
            if (et_doc.text.isNotEmpty()) {
                builder.append("Other Document:${et_doc.text}<br/>")
            }
            builder.append("Details:$details<br/><br/>")

            // The dialog closes right after submission starts; success or failure is reported
            // later by a toast from callSubmit.
            callSubmit(title, builder.toString())

            alertDialog.cancel()
        }


        alertDialog.show()
    }

    /**
     * Stored location values are appended only when present. A latitude or longitude of exactly 0f
     * is treated as absent and left out. Device, model, brand, API level and default locale are
     * always added.
     */
    private fun fetchUserInfo(): String {
        val builder = StringBuilder("User Details:<br/>")

        val sp = getSharedPreferences("Weather", MODE_PRIVATE)

        sp.getString("city", null)?.also {
            builder.append("City:$it<br/>")
        }

        sp.getFloat("latitude", 0f).also {
            if (it != 0f)
                builder.append("Latitude:$it<br/>")
        }

        sp.getFloat("longitude", 0f).also {
            if (it != 0f)
                builder.append("Longitude:$it<br/>")
        }

        sp.getString("country_code", null)?.also {
            builder.append("Country:$it<br/>")
        }

        builder.append("<br/>Device:${Build.DEVICE}<br/>")
            .append("Model:${Build.MODEL}<br/>")
            .append("Brand:${Build.BRAND}<br/>")
            .append("API:${Build.VERSION.SDK_INT}<br/>")
            .append("Locale:${Locale.getDefault()}<br/>")

        return builder.toString()
    }

    /**
     * The body is built as the subject line, then the form text if not empty, then the user and
     * device details. The request runs on the IO dispatcher inside lifecycleScope. A null result
     * shows the submitted toast; any other value is shown as the error text.
     */
    private fun callSubmit(reason: String, otherInfo: String) {
        val builder = StringBuilder()
        builder.append("Subject:$reason<br/>")

        if (otherInfo.isNotEmpty()) {
            builder.append(otherInfo)
        }

        builder.append(fetchUserInfo())

        lifecycleScope.launch {
            val error = withContext(Dispatchers.IO) {
                DyApiService.reportContent(applicationContext, getShareId(), getItemType(), builder.toString())
            }
            if (error == null) {
                Toast.makeText(this@BaseDetailActivity, R.string.dy_msg_report_submitted_form, Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this@BaseDetailActivity, error, Toast.LENGTH_SHORT).show()
            }
        }

    }

    /**
     * The screens list given to the constructor is stored as it is, so update clears and refills
     * that same list object.
     */
    inner class PromoPager(private val activity: Activity,
                                    private var screens: MutableList<String>,
                                    private var local: Boolean,
                                    private val onItemTap: (item: Int) -> Unit) : PagerAdapter() {

        private val mInflater: LayoutInflater = activity.layoutInflater

        /**
         * Replaces the source mode and all image entries, then redraws every page.
         */
        fun update(local: Boolean, items: List<String>) {
            this.local = local
            this.screens.clear()
            this.screens.addAll(items)
            notifyDataSetChanged()
        }


        /**
         * Loads from a File when local is true and from screens[position].toThemeUrl() otherwise.
         * A 0.4-scale thumbnail of the same source shows first, and a theme-matched placeholder
         * stands in while loading and on error.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val item: View = mInflater.inflate(R.layout.item_pager_full_item_2, container, false)
            val imageView : FullImageView2 = item.findViewById(R.id.image)
            imageView.updateRatio(2.0833)
            Glide.with(activity.applicationContext).load(if(local) File(screens[position]) else screens[position].toThemeUrl())
                .thumbnail(Glide.with(item.context).asDrawable().load(if(local) File(screens[position]) else screens[position].toThemeUrl()).sizeMultiplier(0.4f))
                .placeholder(if(ThemeUtils.isDark) R.drawable.placeholder_dark else R.drawable.placeholder_light)
                .error(if(ThemeUtils.isDark) R.drawable.placeholder_dark else R.drawable.placeholder_light)
                .into(imageView)
            // The page's position is stored in its tag, so the click handler passes that index to
            // onItemTap.
            item.tag = position
            item.setOnClickListener { v -> (v.tag as Int?)?.let(onItemTap) }
            container.addView(item)
            return item
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View?)
        }

        override fun getCount(): Int {
            return screens.size
        }

        /**
         * instantiateItem returns the page view itself, so a page matches its key only by
         * identity.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

    }
}
