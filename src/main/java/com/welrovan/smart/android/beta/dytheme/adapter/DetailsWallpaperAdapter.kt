/*
 * Shows one wallpaper's detail header followed by a list of other wallpapers. Position 0 is always
 * the header, and list row i appears at position i + 1. The header stays unbound until
 * setWallpaper supplies currentItem. wallId caches the system wallpaper id so both the header and
 * the rows can mark the applied wallpaper, and reloadAppliedWallpaper refreshes it. The header's
 * button either downloads the wallpaper through DyWallpaperRepository, showing progress, or asks
 * DyWallpaperDetailActivity to apply it.
 */
package com.welrovan.smart.android.beta.dytheme.adapter

import android.app.Activity
import android.app.AlertDialog
import android.app.WallpaperManager
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.welrovan.smart.android.beta.common.dip2px
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.common.isTablet
import com.welrovan.smart.android.beta.dytheme.DySearchThemeActivity
import com.welrovan.smart.android.beta.dytheme.DyWallpaperDetailActivity
import com.welrovan.smart.android.beta.dytheme.R
import com.welrovan.smart.android.beta.dytheme.db.QueryType
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository
import com.welrovan.smart.android.beta.dytheme.repository.DyWallpaperRepository
import com.welrovan.smart.android.beta.dytheme.utils.ApplyWallpaper
import com.welrovan.smart.android.beta.dytheme.utils.toFormatPlus
import com.welrovan.smart.android.beta.dytheme.utils.toWallpaperUrl
import com.welrovan.smart.android.beta.theme.image.BlurBitmapTransform
import com.welrovan.smart.android.beta.theme.widget.FlowLayout
import java.io.File
import java.util.ArrayList

class DetailsWallpaperAdapter(activity: Activity) :BaseDyAdapter<DyWallpaperEntity>(activity){

    /**
     * Holds the rows after the header. setItems replaces its contents without notifying, so
     * callers follow it with update.
     */
    private val list: MutableList<DyWallpaperEntity> = ArrayList()
    /**
     * Stays null until setWallpaper is called, and the header row is left unbound while it is
     * null.
     */
    private var currentItem: DyWallpaperEntity? = null
    /**
     * The id is 0 below API 24, where getWallpaperId is unavailable.
     */
    private var wallId: Int

    init {
        wallId = loadAppliedWallpaper()
    }

    /**
     * Rebinds every row only when the system wallpaper id has actually changed.
     */
    fun reloadAppliedWallpaper() {
        val newW = loadAppliedWallpaper()
        if (wallId != newW) {
            wallId = newW
            notifyDataSetChanged()
        }
    }
    private fun loadAppliedWallpaper():Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) WallpaperManager.getInstance(activity)
            .getWallpaperId(WallpaperManager.FLAG_SYSTEM) else 0
    }

    //#region List and Header
    override fun getItemViewType(position: Int): Int {
        // For example, with 3 wallpapers getItemCount is 4: position 0 is the header and positions
        // 1 to 3 are items.
        val size = list.size
        return when{
            position == 0 ->TYPE_HEADER
            size == 0 -> TYPE_EMPTY
            else -> TYPE_ITEM
        }
    }

    override fun getItemCount(): Int {
        // With an empty list the count is 1, so only the header is shown.
        return if (list.isNotEmpty()) 1 + list.size else 1
    }
    override fun update() = notifyDataSetChanged()
    override  fun setItems(items: List<DyWallpaperEntity>) {
        list.clear()
        list.addAll(items)
    }
    //#endregion

    //#region ViewHolder
    override fun onCreateItemViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Item rows reuse DyWallpaperAdapter's WallpaperViewHolder, so its onBind signature must
        // match the call in onBindViewHolder.
        val view = inflater.inflate(R.layout.adapter_item_dywallpaper, viewGroup, false)
        return DyWallpaperAdapter.Companion.WallpaperViewHolder(view)
    }

    /**
     * Overrides only the header type, swapping the base's simple title header for the detail
     * layout. Every other type goes to the base dispatch.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_HEADER -> {
                val view = inflater.inflate(R.layout.adapter_dywall_detail, viewGroup, false)
                WallHeaderViewHolder(view)
            }
            else -> super.onCreateViewHolder(viewGroup, viewType)
        }
    }

    class WallHeaderViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val imgWall: ImageView = itemView.findViewById(R.id.img_wall)
        private val imageLogo: ImageView = itemView.findViewById(R.id.promo)
        private val tvName: TextView = itemView.findViewById(R.id.tv_theme_name)
        private val tvDownload: TextView = itemView.findViewById(R.id.item_theme_downloads)
        private val tvLikes: TextView = itemView.findViewById(R.id.item_theme_likes)
        private val tagLayout: FlowLayout = itemView.findViewById(R.id.flow_tag_layout)
        val downloadProgress: ProgressBar = itemView.findViewById(R.id.item_download_progress)
        private val tvViews: TextView = itemView.findViewById(R.id.item_theme_views)
        private val tvAuthor: TextView = itemView.findViewById(R.id.tv_author)
        private val tvSize: TextView = itemView.findViewById(R.id.tv_size)

        init {
            // The image and the blurred backdrop get the same height: 300 dp on tablets or 240 dp
            // otherwise, converted by dip2px, then scaled by 1.2 and truncated. For example, 240
            // dp becomes 288 dp worth of pixels.
            val layoutParams = imgWall.layoutParams
            val isTablet = isTablet(itemView.context)
            val height = dip2px(itemView.context, if (isTablet) 300.0f else 240.0f) * 1.2f
            layoutParams.height = height.toInt()
            imageLogo.layoutParams.height = height.toInt()
        }

        fun onBind(adapter: DetailsWallpaperAdapter, wallpaper: DyWallpaperEntity) {

            tvName.text = wallpaper.name
            tvDownload.text = wallpaper.downloads.toFormatPlus()
            tvLikes.text = wallpaper.likes.toFormatPlus()
            tvViews.text = wallpaper.views.toFormatPlus()
            tvAuthor.text = itemView.resources.getString(R.string.txt_created_, wallpaper.creator)
            tvSize.text = wallpaper.fileSizeFormatted
            val wall_stats = itemView.findViewById<ImageView>(R.id.im_applied)
            // The applied marker shows only for a downloaded wallpaper that ApplyWallpaper matches
            // against the adapter's cached wallId. INVISIBLE keeps the marker's space in the
            // layout.
            val visible = wallpaper.isDownloaded && ApplyWallpaper.isCurrentWallpaper(
                itemView.context,
                wallpaper.uuid,
                adapter.wallId
            )
            wall_stats.visibility = if (visible) View.VISIBLE else View.INVISIBLE
            // Everything after this needs DyWallpaperDetailActivity for fullscreen, download
            // callbacks and applying. In any other context, only the texts and the marker are
            // bound.
            if (itemView.context !is DyWallpaperDetailActivity) return
            val activity = itemView.context as DyWallpaperDetailActivity


            // The same thumbnail URL is loaded twice: blurred into the backdrop, and into the main
            // image with a 0.4-size request shown first.
            Glide.with(itemView.context)
                .load(wallpaper.thumb.toWallpaperUrl())
                .transform(BlurBitmapTransform(itemView.context,24, 0.2f))
                .into(imageLogo)

            Glide.with(itemView.context)
                .load(wallpaper.thumb.toWallpaperUrl())
                .thumbnail(
                    Glide.with(itemView.context)
                        .asDrawable()
                        .load(wallpaper.thumb.toWallpaperUrl())
                        .sizeMultiplier(0.4f)
                )
                .into(imgWall)

            // The holder can be rebound, so old tags are removed first. Each tag opens a wallpaper
            // tag search with the tag serialized as JSON.
            tagLayout.removeAllViews()
            if(wallpaper.tagsList.isNotEmpty()){
                for (tag in wallpaper.tagsList) {
                    val txtTag = DetailsThemesAdapter.getTagView(tag.name, tagLayout)
                    txtTag.setOnClickListener {
                        DySearchThemeActivity.openSearch(activity, TagType.Wallpaper, QueryType.TAG, Gson().toJson(tag))
                    }
                }
                tagLayout.specifyLines(2)
                tagLayout.relayoutToCompressAndAlign()
            }
            tagLayout.visibility = if(wallpaper.tagsList.isNotEmpty()) View.VISIBLE else View.GONE
            val btnAction:Button = itemView.findViewById(R.id.item_btn)
            // The initial label follows the entity's isDownloaded flag.
            btnAction.setText(
                if (wallpaper.isDownloaded) com.welrovan.smart.android.beta.snakegame.R.string.btn_set_wallpaper
                else com.welrovan.smart.android.beta.snakegame.R.string.btn_download_now
            )
            imgWall.setOnClickListener {
                activity.toggleFullscreen(true)
            }
            // On click, the local preference record decides whether a download is needed, not the
            // entity flag used for the label.
            btnAction.setOnClickListener { v ->
                val context = itemView.context
                val isDownloadedFile = DyLocalPrefRepository.isDownloadedWallpaperMain(
                    context,
                    wallpaper.uuid
                )
                if (!isDownloadedFile) {
                    // Without a network, only a dialog is shown and no download starts.
                    if (!isNetworkAvailable(context)) {
                        AlertDialog.Builder(context).setMessage(com.welrovan.smart.android.beta.snakegame.R.string.no_internet)
                            .setCancelable(false).setPositiveButton(android.R.string.ok) { d, s ->
                            }.create().show()
                        return@setOnClickListener
                    }
                    // The button is disabled until the completion callback runs, so a second
                    // download cannot be started meanwhile.
                    downloadProgress.visibility = View.VISIBLE
                    downloadProgress.progress = 0
                    btnAction.setText(R.string.dy_btn_downloading)
                    btnAction.isEnabled = false
                    DyWallpaperRepository.getInstance()
                        .download(context, wallpaper, false, { progress ->
                            if (!activity.isDestroyed && !activity.isFinishing) {
                                btnAction.text = itemView.resources.getString(
                                    R.string.dy_btn_downloading_,
                                    "$progress%"
                                )
                                downloadProgress.progress = progress
                            }
                        }, { success: Boolean, f: File? ->
                            if (!activity.isDestroyed && !activity.isFinishing) {
                                downloadProgress.visibility = View.INVISIBLE
                                btnAction.isEnabled = true
                                if (success) {
                                    activity.downloaded(wallpaper)
                                }
                                btnAction.setText(
                                    if (success) com.welrovan.smart.android.beta.snakegame.R.string.btn_set_wallpaper
                                    else com.welrovan.smart.android.beta.snakegame.R.string.btn_download_now
                                )
                            }
                        })
                } else {
                    // The already downloaded file is applied by the activity, which receives the
                    // clicked view.
                    activity.setWallpaper(v)
                }
            }
        }

    }


    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Item positions are shifted down by one to index the list, and each row gets wallId and
        // the tablet flag.
        if (position > 0 && viewHolder is DyWallpaperAdapter.Companion.WallpaperViewHolder) {

            val wall = list[position - 1]
            viewHolder.onBind(wall, wallId, isTablet(activity), true)
        } else if (position == 0 && viewHolder is WallHeaderViewHolder) {
            // The header binds only once setWallpaper has provided a wallpaper.
            currentItem?.let {
                viewHolder.onBind(this, it)
            }
        }
    }
    //#endregion


    fun setWallpaper(model:DyWallpaperEntity) {
        // Only row 0 is refreshed, because the item list does not depend on currentItem.
        currentItem = model
        notifyItemChanged(0)
    }
}
