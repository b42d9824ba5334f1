/*
 * Binds downloaded wallpapers into a list. Each row shows the name, a done mark for downloaded
 * entries, a rounded thumbnail, and an applied mark when the entry is the current system
 * wallpaper. The adapter reads the system wallpaper id when it is created and again in
 * updateWallId. It passes that id, together with the downloaded flag, to the holder at each bind,
 * and uses the layout id when creating holders. With downloaded set, the holder fetches the stored
 * wallpaper file on the IO thread and loads it on the main thread; otherwise it loads the thumb
 * URL.
 */
package com.welrovan.smart.android.beta.dytheme.adapterx

import android.app.Activity
import android.app.WallpaperManager
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.welrovan.smart.android.beta.dytheme.DyWallpaperDetailActivity
import com.welrovan.smart.android.beta.dytheme.R
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository
import com.welrovan.smart.android.beta.dytheme.utils.ApplyWallpaper
import com.welrovan.smart.android.beta.dytheme.utils.loadScaleCropInto
import com.welrovan.smart.android.beta.dytheme.utils.toWallpaperUrl
import com.welrovan.smart.android.beta.theme.api.AppExecutors

class DyDownloadWallAdapter(fr: Fragment) : DyBaseDownloadsAdapter<DyWallpaperEntity>(fr) {

    companion object {
        class WallpaperDlViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val tvName = itemView.findViewById<TextView>(R.id.tv_theme_name)
            private val imImage = itemView.findViewById<ImageView>(R.id.im_theme_thumb)
            private val imApplied = itemView.findViewById<View>(R.id.im_theme_dl)
            /**
             * The corner radius is twice the item's start padding in pixels. For example, 8px of
             * padding gives 16px corners.
             */
            private val options =
                RequestOptions().transform(CenterCrop(), RoundedCorners(itemView.paddingStart * 2))
            fun onBind(
                model: DyWallpaperEntity, wallId: Int, downloaded: Boolean
            ) {
                // Only downloaded entries are checked against the current wallpaper id;
                // isCurrentWallpaper is not called for the others.
                val isCurrent = (model.isDownloaded && ApplyWallpaper.isCurrentWallpaper(
                    itemView.context, model.uuid, wallId))
                imApplied.visibility = if (isCurrent) View.VISIBLE else View.INVISIBLE
                tvName.text = model.name
                tvName.setCompoundDrawablesWithIntrinsicBounds(0,
                    0,
                    if (model.isDownloaded) R.drawable.done else 0,
                    0)
                itemView.setOnClickListener {
                    DyWallpaperDetailActivity.start(it.context as Activity, model.uuid, "")
                }
                // The stored file lookup runs off the main thread, and the result is posted back
                // to the main thread, where the image view is touched.
                if (downloaded) {
                    AppExecutors.executeOnIoThread {
                        val dl =
                            DyLocalPrefRepository.getDownloadedWallpaperFileIO(
                                itemView.context, model.uuid)
                        AppExecutors.executeOnMainThread {
                            // Loading is skipped if the activity is finishing or destroyed by the
                            // time the lookup returns. A null local file falls back to the thumb
                            // URL for both the full image and the 0.4 preview.
                            val activity = itemView.context as Activity?
                            if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                                Glide.with(activity).load(dl ?: model.thumb.toWallpaperUrl())
                                    .thumbnail(Glide.with(itemView.context).asDrawable()
                                        .load(if (dl == null) model.thumb.toWallpaperUrl() else dl).sizeMultiplier(0.4f))
                                    .apply(options).loadScaleCropInto(imImage)
                            }
                        }
                    }
                } else {
                    Glide.with(itemView.context).load(model.thumb.toWallpaperUrl())
                        .thumbnail(Glide.with(itemView.context).asDrawable()
                            .load(model.thumb.toWallpaperUrl()).sizeMultiplier(0.4f))
                        .apply(options).loadScaleCropInto(imImage)
                }
            }
        }
    }

    private var layoutId = R.layout.adapter_item_dywallpaper_dl

    override fun setLayoutId(layoutId: Int) {
        this.layoutId = layoutId
    }

    private var downloaded = true

    override fun setIsDownloaded(isDownloaded: Boolean) {
        downloaded = isDownloaded
    }

    /**
     * getWallpaperId needs API 24, so on older devices 0 is the id passed to every bind.
     */
    private var wallId = if (Build.VERSION.SDK_INT >= 24) {
        WallpaperManager.getInstance(activity.applicationContext)
            .getWallpaperId(WallpaperManager.FLAG_SYSTEM)
    } else 0

    /**
     * Re-reads the system wallpaper id and redraws all rows only when it changed, so an unchanged
     * id causes no rebind.
     */
    fun updateWallId() {
        val wall = if (Build.VERSION.SDK_INT >= 24) {
            WallpaperManager.getInstance(activity.applicationContext)
                .getWallpaperId(WallpaperManager.FLAG_SYSTEM)
        } else 0
        if (wallId != wall) {
            wallId = wall
            notifyDataSetChanged()
        }
    }

    override fun onCreateItemViewHolder(
        viewGroup: ViewGroup, viewType: Int
    ): RecyclerView.ViewHolder {
        return WallpaperDlViewHolder(inflater.inflate(layoutId, viewGroup, false))
    }

    /**
     * Holders of any other type are ignored.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? WallpaperDlViewHolder)?.onBind(getItemAt(position), wallId, downloaded)
    }
}
