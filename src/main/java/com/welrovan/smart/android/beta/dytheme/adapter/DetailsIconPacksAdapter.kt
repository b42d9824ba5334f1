/*
 * Backs a detail list for one icon pack. Position 0 is a header showing currentIconPack with its
 * preview pager, tags and an apply or download button. The rows after it are other icon packs, or
 * a single empty row when there are none. The header pager is advanced by an AutoRunnable posted
 * on a main-looper handler; both live in the companion object and are shared by every instance of
 * this adapter. applied holds the stored uuid of the applied pack and is used by the header and
 * passed to every row. The host activity supplies the pager pages and receives selections and
 * download results.
 */
package com.welrovan.smart.android.beta.dytheme.adapter

import android.app.Activity
import android.app.AlertDialog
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
import com.welrovan.smart.android.beta.dytheme.DyIconPackDetailActivity
import com.welrovan.smart.android.beta.dytheme.DySearchThemeActivity
import com.welrovan.smart.android.beta.dytheme.R
import com.welrovan.smart.android.beta.dytheme.db.QueryType
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyIconPackEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyIconPackRepository
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository
import com.welrovan.smart.android.beta.dytheme.utils.toFormatPlus
import com.welrovan.smart.android.beta.dytheme.utils.toIconPackUrl
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils
import com.welrovan.smart.android.beta.theme.widget.FlowLayout
import me.crosswall.lib.coverflow.core.PagerContainer
import java.lang.ref.WeakReference

class DetailsIconPacksAdapter(activity: Activity) : BaseDyAdapter<DyIconPackEntity>(activity) {

    private var currentIconPack: DyIconPackEntity? = null
    /**
     * Read once at construction; it stays null unless the stored icon pack type is dy_iconpack.
     */
    private var applied = loadAppliedIconPack()
    private var itemPos: Int = 0
    private val mItemList: MutableList<DyIconPackEntity> = mutableListOf()

    private fun loadAppliedIconPack(): String? {
        if (DyLocalPrefRepository.getIconPackType(activity.applicationContext) == "dy_iconpack")
            return DyLocalPrefRepository.getIconPack(activity.applicationContext)
        return null
    }

    fun setIconPack(model: DyIconPackEntity) {
        currentIconPack = model
        notifyItemChanged(0)
    }

    fun resetToDefaultTheme(): Boolean {
        // Clears the applied mark and rebinds every row; when nothing was applied, it returns
        // false and does not refresh.
        return if (applied != null) {
            applied = null
            notifyDataSetChanged()
            true
        } else false
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) TYPE_HEADER else if (mItemList.isEmpty()) TYPE_EMPTY else TYPE_ITEM
    }

    /**
     * Header plus either the items or one empty row: no items gives 2, five items give 6.
     */
    override fun getItemCount(): Int = 1 + if (mItemList.isEmpty()) 1 else mItemList.size

    override fun onCreateItemViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.adapter_item_dytheme, viewGroup, false)
        // Every non-header type, TYPE_EMPTY included, gets an IconPackViewHolder on the item
        // layout.
        return DyIconPackAdapter.Companion.IconPackViewHolder(view)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_HEADER) {
            IconPackHeaderViewHolder(inflater.inflate(R.layout.adapter_dyicon_detail, viewGroup, false))
        } else super.onCreateViewHolder(viewGroup, viewType)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (position > 0 && viewHolder is DyIconPackAdapter.Companion.IconPackViewHolder) {
            // Rows are offset by one for the header, so position 3 shows mItemList[2].
            viewHolder.onBind(mItemList[position - 1], applied, activity.isTablet(), hasHeader = true)
        } else if (position == 0 && viewHolder is IconPackHeaderViewHolder) {
            // With no icon pack set yet, the header only cancels its pending auto-advance and
            // keeps whatever it showed before.
            currentIconPack?.let { viewHolder.onBind(it) } ?: viewHolder.reset()
        }
    }

    override fun update() {
        notifyDataSetChanged()
    }

    override fun setItems(items: List<DyIconPackEntity>) {
        mItemList.clear()
        mItemList.addAll(items)
        notifyDataSetChanged()
    }

    fun disable() {
        // Removes the shared runnable from the handler so no queued advance runs; a later header
        // bind posts it again.
        mRunnable?.let { mHandler.removeCallbacks(it) }
    }

    fun setPosition(currentItem: Int) {
        // The stored page index takes effect at the next header bind, without animation.
        itemPos = currentItem
        notifyItemChanged(0)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is IconPackHeaderViewHolder) holder.reset()
    }

    inner class IconPackHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvName: TextView = itemView.findViewById(R.id.tv_theme_name)
        private val tvDownload: TextView = itemView.findViewById(R.id.item_theme_downloads)
        private val tvLikes: TextView = itemView.findViewById(R.id.item_theme_likes)
        private val tvViews: TextView = itemView.findViewById(R.id.item_theme_views)
        private val tvAuthor: TextView = itemView.findViewById(R.id.tv_author)
        private val imageIcon: ImageView = itemView.findViewById(R.id.icon)
        private val tvSize: TextView = itemView.findViewById(R.id.tv_size)
        private val tagLayout: FlowLayout = itemView.findViewById(R.id.flow_tag_layout)
        private val downloadProgress: ProgressBar = itemView.findViewById(R.id.item_download_progress)
        private val container: PagerContainer = itemView.findViewById(R.id.pc_themes_detail)
        private val mViewPagerTop: ViewPager = container.viewPager

        init {
            val ctx = itemView.context
            val widthScreen = ctx.dip2px(if (ctx.isTablet()) 160f else 120f)
            // The pager is 120 dp wide, or 160 dp on tablets, and the container height is 2.0833
            // times that width: 240 px at density 2 gives 499 px.
            container.layoutParams.height = (widthScreen * 2.0833).toInt()
            mViewPagerTop.layoutParams.width = widthScreen
            // Each new header holder replaces the companion's runnable with one bound to its own
            // pager, so the most recently created header is the one advanced.
            mRunnable = DetailsThemesAdapter.Companion.AutoRunnable(WeakReference(mViewPagerTop))
        }

        fun reset() {
            mRunnable?.let { mHandler.removeCallbacks(it) }
        }

        fun onBind(iconPack: DyIconPackEntity) {
            tvName.text = iconPack.name
            tvDownload.text = iconPack.downloads.toFormatPlus()
            tvLikes.text = iconPack.likes.toFormatPlus()
            tvViews.text = iconPack.views.toFormatPlus()
            tvAuthor.text = itemView.resources.getString(R.string.txt_created_, iconPack.creator)
            tvSize.text = iconPack.fileSizeFormatted
            val isApplied = iconPack.isDownloaded && iconPack.uuid == applied
            itemView.findViewById<ImageView>(R.id.im_applied).visibility = if (isApplied) View.VISIBLE else View.INVISIBLE
            Glide.with(itemView.context)
                .load(iconPack.thumb.toIconPackUrl())
                .override(itemView.context.dip2px(72f), itemView.context.dip2px(72f))
                .placeholder(com.welrovan.smart.android.beta.theme.R.drawable.empty_state_small)
                .error(com.welrovan.smart.android.beta.theme.R.drawable.empty_state_small)
                .into(imageIcon)

            // Old tag views are removed first because a holder is reused across binds.
            tagLayout.removeAllViews()
            if (iconPack.tagsList.isNotEmpty()) {
                for (tag in iconPack.tagsList) {
                    DetailsThemesAdapter.getTagView(tag.name, tagLayout).setOnClickListener {
                        DySearchThemeActivity.openSearch(activity, TagType.IconPack, QueryType.TAG, Gson().toJson(tag))
                    }
                }
                tagLayout.specifyLines(2)
                tagLayout.relayoutToCompressAndAlign()
            }

            val host = activity
            if (host is DyIconPackDetailActivity) {
                // Only a DyIconPackDetailActivity host supplies preview pages; any other host
                // leaves the pager without a new adapter.
                mViewPagerTop.adapter = host.getPagerAdapter(iconPack) { host.onItemSelected(it) }
                // Keeps every page alive off screen, so paging never recreates the previews.
                mViewPagerTop.adapter?.let { mViewPagerTop.offscreenPageLimit = it.count }
            }

            val button = itemView.findViewById<Button>(R.id.item_btn)
            button.isEnabled = true
            button.setText(if (iconPack.isDownloaded) R.string.dy_btn_apply_icon else com.welrovan.smart.android.beta.snakegame.R.string.btn_download_now)
            button.setOnClickListener {
                if (iconPack.isDownloaded) {
                    // Stops auto-advance before applying, and does nothing more if the activity is
                    // already finishing or destroyed.
                    reset()
                    if (activity.isFinishing || activity.isDestroyed) return@setOnClickListener
                    ThemeUtils.applyDIYIconPack(activity, iconPack.uuid)
                    try {
                        // After applying, finishAffinity closes the activities of this task; if it
                        // throws, only this activity finishes.
                        activity.finishAffinity()
                    } catch (e: Exception) {
                        activity.finish()
                    }
                } else if (!activity.isNetworkAvailable()) {
                    AlertDialog.Builder(activity)
                        .setMessage(com.welrovan.smart.android.beta.snakegame.R.string.no_internet)
                        .setPositiveButton(android.R.string.ok) { _, _ -> }
                        .create().show()
                } else {
                    downloadProgress.visibility = View.VISIBLE
                    downloadProgress.progress = 0
                    button.setText(R.string.dy_btn_downloading)
                    // The button stays disabled until onDone, so a second tap cannot start a
                    // second download of the same pack.
                    button.isEnabled = false
                    DyIconPackRepository.instance.download(itemView.context, iconPack, extractFile = true,
                        onProgress = { progress -> downloadProgress.progress = progress },
                        onDone = { success, _ ->
                            downloadProgress.visibility = View.INVISIBLE
                            button.isEnabled = true
                            if (success) {
                                // The pack is marked downloaded before the host is told and the
                                // header rebinds, so the rebind shows the apply text. A failed
                                // download only restores the button and hides the progress.
                                iconPack.isDownloaded = true
                                (activity as? DyIconPackDetailActivity)?.downloaded(iconPack)
                            }
                            notifyItemChanged(0)
                        })
                }
            }

            mRunnable?.let {
                // Removing the runnable before posting it leaves at most one pending advance,
                // however often the header is rebound; the first advance comes 2 s after the bind.
                mHandler.removeCallbacks(it)
                mHandler.postDelayed(it, 2000)
            }
            mViewPagerTop.setCurrentItem(itemPos, false)
        }
    }

    companion object {
        private val mHandler = android.os.Handler(android.os.Looper.getMainLooper())
        private var mRunnable: DetailsThemesAdapter.Companion.AutoRunnable? = null
    }
}
