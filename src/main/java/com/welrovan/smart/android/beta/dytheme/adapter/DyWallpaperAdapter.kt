/*
 * Shows downloadable wallpapers as a grid of cards and marks the one that is currently the system
 * wallpaper. The adapter caches the system wallpaper id and passes it, with the tablet flag, into
 * each WallpaperViewHolder.onBind. onBind sets padding that depends on the column, the applied
 * marker, the name and the counters, and a click-through to the detail screen. It then starts a
 * Glide thumbnail load, either straight from the remote URL or, when downloads is true, after an
 * IO-thread lookup of a local file.
 */
package com.welrovan.smart.android.beta.dytheme.adapter

import android.app.Activity
import android.app.WallpaperManager
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.welrovan.smart.android.beta.common.isTablet
import com.welrovan.smart.android.beta.dytheme.DyWallpaperDetailActivity
import com.welrovan.smart.android.beta.dytheme.R
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository
import com.welrovan.smart.android.beta.dytheme.utils.ApplyWallpaper
import com.welrovan.smart.android.beta.dytheme.utils.loadScaleCropInto
import com.welrovan.smart.android.beta.dytheme.utils.toFormatPlus
import com.welrovan.smart.android.beta.dytheme.utils.toWallpaperUrl
import com.welrovan.smart.android.beta.theme.api.AppExecutors

class DyWallpaperAdapter(activity: Activity) : DyListAdapter<DyWallpaperEntity>(activity) {

    /**
     * System wallpaper id used to find the applied item; getWallpaperId needs API 24, so on older
     * devices the id stays 0.
     */
    private var wallId = if (Build.VERSION.SDK_INT >= 24)
        WallpaperManager.getInstance(activity.applicationContext).getWallpaperId(WallpaperManager.FLAG_SYSTEM)
    else
        0

    override fun update() {
        super.update()
    }

    /**
     * Re-reads the id and rebinds every row only when it has changed, so calling this repeatedly
     * costs no redraw.
     */
    fun updateWallId() {
        val newId = if (Build.VERSION.SDK_INT >= 24)
            WallpaperManager.getInstance(activity.applicationContext).getWallpaperId(WallpaperManager.FLAG_SYSTEM)
        else
            0

        if (wallId != newId) {
            wallId = newId
            notifyDataSetChanged()
        }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.adapter_item_dywallpaper, parent, false)
        return WallpaperViewHolder(view)
    }

    /**
     * Wallpaper rows use the cached wallId, and hasHeader and downloads keep their false defaults;
     * any other holder type is handed to the base class.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is WallpaperViewHolder) {
            holder.onBind(
                getItemAt(position),
                wallId,
                activity.isTablet()
            )
        } else super.onBindViewHolder(holder, position)
    }

    companion object {

        class WallpaperViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            private val tvName: TextView = itemView.findViewById(R.id.tv_theme_name)
            private val imImage: ImageView = itemView.findViewById(R.id.im_theme_thumb)
            private val imApplied: View = itemView.findViewById(R.id.im_theme_dl)
            private val tvDownloads = itemView.findViewById<TextView>(R.id.theme_downloads)
            private val tvLikes = itemView.findViewById<TextView>(R.id.theme_likes)
            private val tvViews = itemView.findViewById<TextView>(R.id.theme_views)
            /**
             * Base spacing taken from the inflated layout; the wide padding and the corner radius
             * are multiples of it.
             */
            private val initPadding = itemView.paddingStart
            /**
             * Outer-edge padding is twice the base on phones and four times the base on tablets,
             * e.g. a base of 8 gives 16 or 32.
             */
            private val padding = initPadding * 2 * if (itemView.context.isTablet()) 2 else 1
            private val options = RequestOptions()
                .transform(CenterCrop(), RoundedCorners(initPadding * 2))


            fun onBind(model: DyWallpaperEntity, wallId: Int, tablet: Boolean, hasHeader: Boolean = false, downloads: Boolean = false) {

                // Outer columns get the wider padding on their outer edge
                if (tablet) {
                    // Tablets use three columns. With a base of 8 on a tablet and no header,
                    // position 0 gets left 32 and right 8, position 1 gets 20 on both sides (2.5
                    // times the base, truncated), and position 2 gets left 8 and right 32. A
                    // header shifts the column index by one.
                    val shouldPadding = (bindingAdapterPosition) % (3) == if (hasHeader) 1 else 0
                    val shouldPaddingRight = (bindingAdapterPosition) % (3) == if (hasHeader) 0 else 2
                    itemView.setPadding(
                        if (shouldPadding) padding else initPadding.let { if (shouldPaddingRight) it else (it * 2.5).toInt() },
                        initPadding,
                        if (shouldPaddingRight) padding else initPadding.let { if (shouldPadding) it else (it * 2.5).toInt() },
                        initPadding
                    )
                } else {
                    // Phones use two columns: without a header, even positions get the wide
                    // padding on the left and odd positions get it on the right.
                    val shouldPadding = (bindingAdapterPosition) % 2 == if (hasHeader) 1 else 0
                    itemView.setPadding(
                        if (shouldPadding) padding else initPadding,
                        initPadding,
                        if (shouldPadding) initPadding else padding,
                        initPadding
                    )
                }

                // Only downloaded items can be the applied wallpaper, so the wallId check is
                // skipped for the rest.
                val isApplied = if (model.isDownloaded) ApplyWallpaper.isCurrentWallpaper(itemView.context, model.uuid, wallId) else false
                // INVISIBLE rather than GONE keeps the marker's space, so cards don't shift
                // between applied and non-applied items.
                imApplied.visibility = if (isApplied) View.VISIBLE else View.INVISIBLE
                tvName.text = model.name
                // Passing 0 clears a done icon left over from a recycled row.
                tvName.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    if (model.isDownloaded) R.drawable.done else 0,
                    0
                )
                tvDownloads.text = model.downloads.toFormatPlus()
                tvLikes.text = model.likes.toFormatPlus()
                tvViews.text = model.views.toFormatPlus()

                itemView.setOnClickListener {
                    DyWallpaperDetailActivity.start(it.context as Activity, model.uuid, "")
                }

                if (downloads) {
                    // The local file lookup runs off the main thread, and Glide is started back on
                    // the main thread.
                    AppExecutors.executeOnIoThread {
                        val file =
                                DyLocalPrefRepository.getDownloadedWallpaperFileIO(itemView.context, model.uuid)
                        AppExecutors.executeOnMainThread {
                            val activity = itemView.context as Activity?
                            if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                                // Glide.with rejects a destroyed Activity, hence the check.
                                // Without a local file, both the full request and the 0.4-scale
                                // preview fall back to the remote thumbnail URL.
                                Glide.with(activity)
                                    .load(file ?: model.thumb.toWallpaperUrl())
                                    .thumbnail(
                                        Glide.with(activity)
                                            .asDrawable()
                                            .load(file ?: model.thumb.toWallpaperUrl())
                                            .sizeMultiplier(0.4f)
                                    )
                                    .apply(options)
                                    .loadScaleCropInto(imImage)
                            }
                        }
                    }
                } else {
                    // The main request is bound to the application context, while the preview
                    // request uses the view's context.
                    Glide.with(itemView.context.applicationContext)
                        .load(model.thumb.toWallpaperUrl())
                        .thumbnail(
                            Glide.with(itemView.context)
                                .asDrawable()
                                .load(model.thumb.toWallpaperUrl())
                                .sizeMultiplier(0.4f)
                        )
                        .apply(options)
                        .loadScaleCropInto(imImage)
                }
            }

        }
    }
}
