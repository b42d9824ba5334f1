/*
 * Shows a theme detail screen as a RecyclerView. Position 0 is a header for the current theme,
 * with its stats, icon, promo image, tags, a preview pager and an apply/update/download button.
 * Each related theme in mItemList follows as a row below the header. setTheme and setItems only
 * store data, so a redraw needs update, setPosition or another notify call. The companion holds
 * one main-thread Handler and one AutoRunnable that turn the header pager every two seconds,
 * bouncing between its ends in the direction held in dof. onBind starts that cycle, and reset,
 * disable and onViewRecycled cancel it.
 */
package com.welrovan.smart.android.beta.dytheme.adapter

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.welrovan.smart.android.beta.common.dip2px
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.common.isTablet
import com.welrovan.smart.android.beta.dytheme.DySearchThemeActivity
import com.welrovan.smart.android.beta.dytheme.DyThemeDetailActivity
import com.welrovan.smart.android.beta.dytheme.R
import com.welrovan.smart.android.beta.dytheme.db.QueryType
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository
import com.welrovan.smart.android.beta.dytheme.repository.DyThemeRepository
import com.welrovan.smart.android.beta.dytheme.utils.loadScaleInto
import com.welrovan.smart.android.beta.dytheme.utils.toFormatPlus
import com.welrovan.smart.android.beta.dytheme.utils.toThemeUrl
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils
import com.welrovan.smart.android.beta.theme.widget.FlowLayout
import me.crosswall.lib.coverflow.core.PagerContainer
import java.lang.ref.WeakReference

class DetailsThemesAdapter(activity: Activity) : BaseDyAdapter<DyThemeEntity>(activity) {

    companion object {

        /**
         * Lives in the companion, so every adapter instance shares it, and posted runnables run on
         * the UI thread.
         */
        private val mHandler = Handler(Looper.getMainLooper())
        /**
         * Only one slot exists: each new header holder replaces it in init, so only the latest
         * header's pager auto-scrolls.
         */
        private var mRunnable: AutoRunnable? = null
        /**
         * Step direction for auto-scroll: 1 goes forward, -1 goes back, and 0 makes AutoRunnable
         * return without rescheduling.
         */
        var dof = 0
        /**
         * Builds a one-line "#tag" pill, 24dp high with 5dp side margins and 15dp side padding,
         * with a dark or light background to match ThemeUtils.isDark. It adds the pill to layout
         * and returns it so the caller can attach a click handler.
         */
        fun getTagView(tag: String, layout: ViewGroup): View {
            val height = layout.context.dip2px(24f)
            val lineLayoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height)
            val margins = layout.context.dip2px(5f)
            lineLayoutParams.setMargins(margins, 0, margins, 0)

            val padding = layout.context.dip2px(15f)
            val tagView = TextView(layout.context)
            tagView.setPadding(padding, 0, padding, 0)
            tagView.setTextColor(Color.parseColor("#FF3030"))
            tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            tagView.text = "#$tag"
            tagView.gravity = Gravity.CENTER_VERTICAL
            tagView.setLines(1)
            val background = if (ThemeUtils.isDark) R.drawable.bg_tagview_dark else R.drawable.bg_tagview
            tagView.setBackgroundResource(background)

            layout.addView(tagView, lineLayoutParams)
            return tagView
        }

        /**
         * Holds the pager weakly, so a runnable still queued on the shared Handler does not keep
         * the pager alive; once it is collected, run stops rescheduling.
         */
        class AutoRunnable(val container: WeakReference<ViewPager?>) : Runnable {
            override fun run() {

                val pager = container.get() ?: return
                if (dof == 0) return
                val itemCount = pager.adapter?.count ?: 0
                if (itemCount == 0) return
                val currentItem = pager.currentItem
                // Reverses at the ends. With 4 pages, index 3 sets dof to -1, giving 2, 1, 0;
                // index 0 sets dof back to 1, giving 1.
                if (currentItem >= itemCount - 1) {
                    dof = -1
                } else if (currentItem == 0) {
                    dof = 1
                }
                val next = (currentItem + dof) % itemCount
                pager.setCurrentItem(next, true)
                // Schedule the next page change in two seconds
                mHandler.postDelayed(this, 2000)
            }
        }

    }

    private var currentTheme: DyThemeEntity? = null
    /**
     * Package name of the applied theme, but only when the stored icon pack type is "dy_theme";
     * otherwise null. It is read once, at construction.
     */
    private var applied = loadAppliedTheme()
    private var itemPos: Int = 0

    private fun loadAppliedTheme(): String? {
        if (DyLocalPrefRepository.getIconPackType(activity.applicationContext) == "dy_theme")
            return DyLocalPrefRepository.getIconPack(activity.applicationContext)
        return null
    }

    fun dispose() {
    }

    fun isApplied() = applied != null && currentTheme?.packageName == applied
    /**
     * Clears applied and redraws unless applied already equals the base app package. It returns
     * true only when that clear happened.
     */
    fun resetToDefaultTheme(): Boolean {
        val default = "com.welrovan.smart.android.beta"
        return if (default != applied) {
            applied = null
            notifyDataSetChanged()
            true
        } else false
    }

    private val mItemList: MutableList<DyThemeEntity> = mutableListOf()

    /**
     * Position 0 is always the header. TYPE_EMPTY can only be returned for positions the count
     * never reaches, since an empty list yields a count of 1.
     */
    override fun getItemViewType(position: Int): Int {

        val count = mItemList.size

        return if (position == 0)
            TYPE_HEADER
        else if (count == 0) {
            TYPE_EMPTY
        } else {
            TYPE_ITEM
        }

    }

    /**
     * One header slot plus one per item: 3 items give 4, and an empty list gives 1, the header
     * alone.
     */
    override fun getItemCount(): Int {
        return if (mItemList.isNotEmpty()) {
            1 + mItemList.size
        } else {
            1
        }
    }

    /**
     * Row views reuse DyThemeAdapter's item holder, so rows look the same as on the list screen.
     */
    override fun onCreateItemViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.adapter_item_dytheme, viewGroup, false)
        return DyThemeAdapter.Companion.ThemeItemViewHolder(view)
    }

    override fun update() {
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_HEADER -> {
                val view = inflater.inflate(R.layout.adapter_dytheme_detail, viewGroup, false)
                ThemeHeaderViewHolder(view)
            }
            else -> {
                // Every type other than the header goes through the base class.
                super.onCreateViewHolder(viewGroup, viewType)
            }
        }

    }

    /**
     * Rows are offset by the header, so position 1 binds mItemList[0]. A header with no current
     * theme is reset, which stops auto-scroll.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (position > 0 && viewHolder is DyThemeAdapter.Companion.ThemeItemViewHolder) {
            val pos = position - 1
            val model = mItemList[pos]
            viewHolder.onBind(model, applied, activity.isTablet(), hasHeader = true)
        } else if (position == 0 && viewHolder is ThemeHeaderViewHolder) {
            if (currentTheme != null) viewHolder.onBind(currentTheme!!) else viewHolder.reset()
        }

    }

    /**
     * Does not notify; callers must call update afterwards for the list to redraw.
     */
    override fun setItems(items: List<DyThemeEntity>) {
        mItemList.clear()
        mItemList.addAll(items)
    }

    fun setTheme(model: DyThemeEntity) {
        currentTheme = model
    }

    /**
     * Inner so that binding can read applied, activity and notifyDataSetChanged from the adapter.
     */
    inner class ThemeHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvName: TextView = itemView.findViewById(R.id.tv_theme_name)
        private val tvDownload: TextView = itemView.findViewById(R.id.item_theme_downloads)
        private val tvLikes: TextView = itemView.findViewById(R.id.item_theme_likes)
        private val tvViews: TextView = itemView.findViewById(R.id.item_theme_views)
        private val tvAuthor: TextView = itemView.findViewById(R.id.tv_author)
        private val imagePromo: ImageView = itemView.findViewById(R.id.promo)
        private val imageIcon: ImageView = itemView.findViewById(R.id.icon)
        private val tvSize: TextView = itemView.findViewById(R.id.tv_size)
        private val tagLayout: FlowLayout = itemView.findViewById(R.id.flow_tag_layout)
        val downloadProgress: ProgressBar = itemView.findViewById(R.id.item_download_progress)
        private val container: PagerContainer = itemView.findViewById(R.id.pc_themes_detail)
        val mViewPagerTop: ViewPager = container.viewPager


        /**
         * Sizes the pager 120dp wide (160dp on tablets) and the container 2.0833 times that width,
         * so 120dp gives about 250dp of height.
         */
        init {
            val ctx = itemView.context
            val widthScreen = ctx.dip2px(if (ctx.isTablet()) 160f else 120f)
            container.layoutParams.let {
                it.height = (widthScreen * 2.0833).toInt()
            }
            mViewPagerTop.let {
                it.layoutParams.width = widthScreen
            }
            mRunnable = AutoRunnable(WeakReference(mViewPagerTop))
        }

        /**
         * Only cancels the pending auto-scroll; dof keeps its value until the next onBind.
         */
        fun reset() {
            mRunnable?.let {
                mHandler.removeCallbacks(it)
            }
        }

        fun onBind(theme: DyThemeEntity) {
            tvName.text = theme.name
            tvDownload.text = theme.downloads.toFormatPlus()
            tvLikes.text = theme.likes.toFormatPlus()
            tvViews.text = theme.views.toFormatPlus()
            tvAuthor.text = itemView.resources.getString(R.string.txt_created_, theme.creator)
            tvSize.text = theme.fileSizeFormatted
            // The applied mark needs both a downloaded theme and a package match, so a stale
            // applied value alone shows nothing.
            val isApplied = theme.isDownloaded && theme.packageName == applied
            itemView.findViewById<ImageView>(R.id.im_applied).visibility = if (isApplied) View.VISIBLE else View.INVISIBLE
            Glide.with(itemView.context)
                .load(theme.icon.toThemeUrl())
                .thumbnail(
                    Glide.with(itemView.context).asDrawable()
                        .load(theme.icon.toThemeUrl()).sizeMultiplier(0.4f)
                )
                .override(itemView.context.dip2px(72f), itemView.context.dip2px(72f))
                .placeholder(com.welrovan.smart.android.beta.theme.R.drawable.empty_state_small)
                .error(com.welrovan.smart.android.beta.theme.R.drawable.empty_state_small)
                .into(imageIcon)
            Glide.with(itemView.context)
                .load(theme.promo.toThemeUrl())
                .thumbnail(
                    Glide.with(itemView.context).asDrawable()
                        .load(theme.promo.toThemeUrl()).sizeMultiplier(0.4f)
                ).dontAnimate().loadScaleInto(imagePromo, ImageView.ScaleType.CENTER_CROP)

            // Clears tags left by an earlier bind of this recycled holder, then limits the new
            // tags to two lines.
            tagLayout.removeAllViews()
            if (!theme.tagsList.isNullOrEmpty()) {
                for (tag in theme.tagsList) {
                    getTagView(tag.name, tagLayout).setOnClickListener {
                        DySearchThemeActivity.openSearch(activity, TagType.Theme, QueryType.TAG, Gson().toJson(tag))
                    }
                }
                tagLayout.specifyLines(2)
                tagLayout.relayoutToCompressAndAlign()
            }

            // Only DyThemeDetailActivity supplies preview pages. Setting offscreenPageLimit to the
            // page count keeps every page attached.
            if (activity is DyThemeDetailActivity) {
                mViewPagerTop.adapter = activity.getPagerAdapter(theme) {
                    activity.onItemSelected(it)
                }
                val adapter = mViewPagerTop.adapter
                if (null != adapter) mViewPagerTop.offscreenPageLimit = adapter.count
            }
            mViewPagerTop.clipChildren = true
            val adapter = mViewPagerTop.adapter
            if (null != adapter) mViewPagerTop.offscreenPageLimit = adapter.count
            mViewPagerTop.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })

            val button = itemView.findViewById<Button>(R.id.item_btn)
            // Shows Update when the locally stored version for the package is lower than
            // theme.version. packageName is asserted non-null here and in the click handler.
            val updateBadge = theme.isDownloaded && DyLocalPrefRepository
                    .loadThemeVersion(activity, theme.packageName!!, theme.version) < theme.version
            when {
                updateBadge -> {
                    button.setText(com.welrovan.smart.android.beta.snakegame.R.string.btn_update_theme)
                }
                theme.isDownloaded -> {
                    button.setText(com.welrovan.smart.android.beta.snakegame.R.string.btn_apply_theme)
                }

                else -> {
                    button.setText(com.welrovan.smart.android.beta.snakegame.R.string.btn_download_now)
                }
            }
            // Applies directly when the main file is on disk and either no update is pending or
            // the device is offline. Otherwise it shows a no-internet dialog when offline, or
            // downloads with extraction while online.
            button.setOnClickListener {
                val forceApply = !activity.isNetworkAvailable()
                if (DyLocalPrefRepository.isDownloadedThemeMain(itemView.context, theme.packageName!!) && (!updateBadge || forceApply)) {
                    reset()
                    // Stops here if the activity is closing, before the theme is applied and the
                    // task is finished.
                    if (activity.isFinishing || activity.isDestroyed) return@setOnClickListener
                    ThemeUtils.applyDIYTheme(activity, theme.packageName)
                    try {
                        // Closes every activity in the task so the new theme takes effect; if that
                        // throws, only this activity is closed.
                        activity.finishAffinity()
                    } catch (e: Exception) {
                        activity.finish()
                    }
                } else {
                    if (forceApply) {
                        AlertDialog.Builder(activity)
                                .setMessage(com.welrovan.smart.android.beta.snakegame.R.string.no_internet)
                                .setPositiveButton(android.R.string.ok) { _, _ -> }
                                .create().show()
                        return@setOnClickListener
                    }
                    // The button stays disabled until onDone, which re-enables it and rebinds
                    // every item so the header reflects the download.
                    downloadProgress.visibility = View.VISIBLE
                    downloadProgress.progress = 0
                    button.setText(R.string.dy_btn_downloading)
                    button.isEnabled = false
                    DyThemeRepository.instance.download(itemView.context, theme, extractFile = true,
                            onDone = { _, _ ->
                                downloadProgress.visibility = View.INVISIBLE
                                button.isEnabled = true
                                button.setText(com.welrovan.smart.android.beta.snakegame.R.string.btn_apply_theme)
                                notifyDataSetChanged()
                            },
                            onProgress = { _ -> })
                }
            }

            // Restarts auto-scroll going forward. Removing the runnable before posting it keeps
            // repeated binds from stacking several cycles.
            dof = 1
            mRunnable?.let {
                mHandler.removeCallbacks(it)
                mHandler.postDelayed(it, 2000)
            }

            // Restores the page stored by setPosition without animation, so a rebind does not jump
            // back to page 0.
            mViewPagerTop.setCurrentItem(itemPos, false)

        }

    }

    /**
     * Cancels the pending auto-scroll without changing dof; a later onBind starts it again.
     */
    fun disable() {
        mRunnable?.let {
            mHandler.removeCallbacks(it)
        }
    }

    /**
     * Stores the page index and rebinds only the header, which applies the index in onBind.
     */
    fun setPosition(currentItem: Int) {
        itemPos = currentItem
        notifyItemChanged(0)
    }

    /**
     * Stops auto-scroll once the header holder is recycled.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is ThemeHeaderViewHolder)
            holder.reset()
    }

}
