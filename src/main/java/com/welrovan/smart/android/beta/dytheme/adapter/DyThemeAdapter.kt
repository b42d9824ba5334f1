/*
 * Shows dynamic-theme entries as cards in a RecyclerView grid and marks the card whose package is
 * the icon pack currently applied from a dynamic theme. The adapter reads that package from
 * DyLocalPrefRepository once when it is built and again on each update, then passes it with the
 * tablet flag into every onBind call. onBind sets grid-edge padding, the counters, the pro badge
 * and the applied marker, makes the card open DyThemeDetailActivity, and starts a rounded,
 * center-cropped Glide thumbnail load. In downloads mode the cover is first looked up on an IO
 * thread and the image load is posted back to the main thread.
 */
package com.welrovan.smart.android.beta.dytheme.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.welrovan.smart.android.beta.common.dip2px
import com.welrovan.smart.android.beta.common.isTablet
import com.welrovan.smart.android.beta.dytheme.DyThemeDetailActivity
import com.welrovan.smart.android.beta.dytheme.DynamicThemesActivity
import com.welrovan.smart.android.beta.dytheme.R
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository
import com.welrovan.smart.android.beta.dytheme.utils.loadScaleCropInto
import com.welrovan.smart.android.beta.dytheme.utils.toFormatPlus
import com.welrovan.smart.android.beta.dytheme.utils.toThemeUrl
import com.welrovan.smart.android.beta.theme.api.AppExecutors
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils

class DyThemeAdapter(activity: Activity) : DyListAdapter<DyThemeEntity>(activity) {

    /**
     * Cached package of the applied icon pack, or null when the applied pack is not of type
     * dy_theme; no card is marked while it is null.
     */
    private var applied: String? = loadAppliedTheme()
    override fun onCreateItemViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ThemeItemViewHolder(inflater.inflate(R.layout.adapter_item_dytheme, viewGroup, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ThemeItemViewHolder) {
            // Other holder types fall through to the base adapter's binding.
            holder.onBind(getItemAt(position), applied, isTablet(activity))
        } else super.onBindViewHolder(holder, position)
    }

    override fun update() {
        // Refreshed before super.update so that anything super.update triggers binds against the
        // new applied package.
        applied = loadAppliedTheme()
        super.update()
    }

    // The applied icon pack only counts when it comes from a dynamic theme
    private fun loadAppliedTheme(): String? {
        val context = activity.applicationContext
        val iconPackType = DyLocalPrefRepository.getIconPackType(context)
        return if (iconPackType == "dy_theme")
            DyLocalPrefRepository.getIconPack(context) else null
    }

    companion object {
        class ThemeItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val tvName = itemView.findViewById<TextView>(R.id.tv_theme_name)
            private val imImage = itemView.findViewById<ImageView>(R.id.im_theme_thumb)
            private val imApplied = itemView.findViewById<View>(R.id.im_theme_dl)
            private val tvDownloads = itemView.findViewById<TextView>(R.id.theme_downloads)
            private val tvLikes = itemView.findViewById<TextView>(R.id.theme_likes)
            private val tvViews = itemView.findViewById<TextView>(R.id.theme_views)
            private val imPro = itemView.findViewById<ImageView>(R.id.im_theme_pro)
            /**
             * Base spacing in pixels from 8dp; padding doubles it on phones and quadruples it on
             * tablets.
             */
            private val initPadding = dip2px(itemView.context, 8f)
            private val padding = initPadding * if (isTablet(itemView.context)) 4 else 2
            /**
             * Built once per holder and reused for every bind: center crop first, then corners
             * rounded by the same 8dp radius.
             */
            private val options: RequestOptions = RequestOptions()
                .transform(CenterCrop(), RoundedCorners(initPadding))

            fun onBind(
                model: DyThemeEntity,
                applied: String?,
                tablet: Boolean,
                hasHeader: Boolean = false,
                downloads: Boolean = false
            ) {
                // Outer columns get the wide padding on their screen-edge side
                if (tablet) {
                    // Tablets use three columns; with a header row every position shifts by one,
                    // so the first column is position % 3 == 1 and the last is % 3 == 0.
                    val isFirst = bindingAdapterPosition % 3 == if (hasHeader) 1 else 0
                    val isLast = bindingAdapterPosition % 3 == if (hasHeader) 0 else 2
                    // Example with initPadding 16 on a tablet without header: position 0 gets left
                    // 64 and right 16, position 1 gets 40 on both sides (16 * 2.5), position 2
                    // gets left 16 and right 64.
                    itemView.setPadding(
                        if (isFirst) padding else if (isLast) initPadding else (initPadding * 2.5).toInt(),
                        initPadding,
                        if (isLast) padding else if (isFirst) initPadding else (initPadding * 2.5).toInt(),
                        initPadding
                    )
                } else {
                    // Phones use two columns; with initPadding 16, position 0 gets left 32 and
                    // right 16, position 1 gets left 16 and right 32, swapped by one when a header
                    // is present.
                    val isFirst = bindingAdapterPosition % 2 == if (hasHeader) 1 else 0
                    itemView.setPadding(
                        if (isFirst) padding else initPadding,
                        initPadding,
                        if (isFirst) initPadding else padding,
                        initPadding
                    )
                }

                tvName.text = model.name
                tvName.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, if (model.isDownloaded) R.drawable.done else 0, 0
                )
                // The animated pro badge appears only for isPro == 1 inside DynamicThemesActivity;
                // otherwise the image is cleared so a recycled view does not keep an earlier
                // badge, and INVISIBLE keeps its layout space.
                imPro.visibility = if (model.isPro == 1 && itemView.context is DynamicThemesActivity) {
                    Glide.with(imPro)
                        .asGif()
                        .load(com.welrovan.smart.android.beta.theme.R.drawable.ic_pro_anim)
                        .into(imPro)
                    View.VISIBLE
                } else {
                    imPro.setImageResource(0)
                    View.INVISIBLE
                }
                tvDownloads.text = model.downloads.toFormatPlus()
                tvLikes.text = model.likes.toFormatPlus()
                tvViews.text = model.views.toFormatPlus()
                // The marker shows only on the card whose packageName equals the applied package
                // passed in by the adapter.
                imApplied.visibility = if (applied == model.packageName) View.VISIBLE else View.INVISIBLE
                itemView.setOnClickListener {
                    val activity = itemView.context as Activity
                    DyThemeDetailActivity.start(activity, model)
                }
                // With no thumbnail a placeholder for the current light or dark mode is shown and
                // the method ends before any Glide load.
                if (model.thumb.isEmpty()) {
                    imImage.setImageResource(
                        if (ThemeUtils.isDark) com.welrovan.smart.android.beta.theme.R.drawable.placeholder_dark
                        else com.welrovan.smart.android.beta.theme.R.drawable.placeholder_light
                    )
                    return
                }
                // Entries with id 0 load their thumb string unchanged as a bitmap; all other
                // branches pass it through toThemeUrl first. Each branch also loads a 0.4 size
                // thumbnail that is shown until the full image arrives.
                if (model.id == 0) Glide.with(itemView.context.applicationContext)
                    .asBitmap()
                    .load(model.thumb)
                    .thumbnail(Glide.with(itemView.context).asBitmap().load(model.thumb).sizeMultiplier(0.4f))
                    .apply(options)
                    .loadScaleCropInto(imImage)
                else if (downloads) {
                    // The stored cover is read off the main thread; when it is null the remote
                    // thumb URL is used instead.
                    AppExecutors.executeOnIoThread {
                        val thumb =
                            DyLocalPrefRepository.getThemePreviewDlCover(
                                itemView.context.applicationContext,
                                model.packageName
                            )
                        AppExecutors.executeOnMainThread {
                            // By the time this runs the activity may be finishing or destroyed,
                            // and Glide.with rejects a destroyed activity, so the load is skipped
                            // then.
                            val activity = itemView.context as Activity?
                            if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                                Glide.with(activity)
                                    .load(thumb ?: model.thumb.toThemeUrl())
                                    .thumbnail(
                                        Glide.with(activity)
                                            .asDrawable()
                                            .load(thumb ?: model.thumb.toThemeUrl())
                                            .sizeMultiplier(0.4f)
                                    )
                                    .apply(options)
                                    .loadScaleCropInto(imImage)
                            }
                        }
                    }
                } else Glide.with(itemView.context.applicationContext)
                    .load(model.thumb.toThemeUrl())
                    .thumbnail(
                        Glide.with(itemView.context).asDrawable().load(model.thumb.toThemeUrl()).sizeMultiplier(0.4f)
                    )
                    .apply(options)
                    .loadScaleCropInto(imImage)
            }
        }
    }
}
