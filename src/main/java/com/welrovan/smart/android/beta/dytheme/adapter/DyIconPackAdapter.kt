/*
 * Shows icon packs as grid cards with thumbnail, name, size, download, like and view counts, a pro
 * badge and an applied marker, and opens a pack's detail screen when its card is tapped. Before
 * binding each card, the adapter re-reads the applied pack from local preferences and passes it
 * with the tablet flag to the holder. The holder sets each card's horizontal padding from its
 * column, so cards in the outer columns get a wider margin. Storage of the entities and the empty
 * and loading rows come from DyListAdapter, and holders of any other type are bound there.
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
import com.welrovan.smart.android.beta.dytheme.DyIconPackDetailActivity
import com.welrovan.smart.android.beta.dytheme.R
import com.welrovan.smart.android.beta.dytheme.db.entity.DyIconPackEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository
import com.welrovan.smart.android.beta.dytheme.utils.loadScaleCropInto
import com.welrovan.smart.android.beta.dytheme.utils.toFormatPlus
import com.welrovan.smart.android.beta.dytheme.utils.toIconPackUrl
import com.welrovan.smart.android.beta.dytheme.utils.toThemeUrl

class DyIconPackAdapter(activity: Activity) :
    DyListAdapter<DyIconPackEntity>(activity) {

    /**
     * Uuid of the applied pack, set only while the stored icon pack type is "dy_iconpack";
     * otherwise null, and then no card's uuid matches it, so no card shows the applied marker.
     */
    private var applied: String? = null

    private fun reloadAppliedTheme() {
        applied = if (DyLocalPrefRepository.getIconPackType(activity.applicationContext)
            == "dy_iconpack"
        ) {
            DyLocalPrefRepository.getIconPack(activity.applicationContext)
        } else {
            null
        }
    }

    init {
        reloadAppliedTheme()
    }

    companion object {
        class IconPackViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            private val tvDownloads: TextView = itemView.findViewById(R.id.theme_downloads)
            private val tvLikes: TextView = itemView.findViewById(R.id.theme_likes)
            private val tvViews: TextView = itemView.findViewById(R.id.theme_views)
            private val imImage: ImageView = itemView.findViewById(R.id.im_theme_thumb)
            private val imApplied: View = itemView.findViewById(R.id.im_theme_dl)
            private val tvName: TextView = itemView.findViewById(R.id.tv_theme_name)
            private val imPro: ImageView = itemView.findViewById(R.id.im_theme_pro)
            private val tvSize: TextView = itemView.findViewById(R.id.tv_size)
            private val initPadding = dip2px(itemView.context, 8f)
            /**
             * Outer-edge padding is twice initPadding on phones and four times on tablets, so with
             * 8dp of base padding that is 16dp or 32dp.
             */
            private val padding = if (itemView.context.isTablet()) initPadding * 4 else initPadding * 2
            /**
             * Thumbnails are center-cropped and get corners rounded by the same radius as the base
             * padding.
             */
            private val options = RequestOptions()
                .transform(CenterCrop(), RoundedCorners(initPadding))

            fun onBind(
                model: DyIconPackEntity,
                applied: String?,
                tablet: Boolean,
                hasHeader: Boolean = false,
            ) {
                if (tablet) {
                    // Tablets use three columns, and a header row at position 0 moves every card
                    // down by one, so with a header the first column is position % 3 == 1; for
                    // example, position 4 gives start padding = padding and end padding =
                    // initPadding.
                    val evenEdge = bindingAdapterPosition % 3 == if (hasHeader) 1 else 0
                    val oddEdge = bindingAdapterPosition % 3 == if (hasHeader) 0 else 2
                    // A card in the middle column is neither evenEdge nor oddEdge, so it gets 2.5
                    // times initPadding on both sides, for example 20dp with 8dp of base padding.
                    val sPadding = if (evenEdge) {
                        padding
                    } else if (oddEdge) {
                        initPadding
                    } else {
                        (initPadding * 2.5).toInt()
                    }
                    val ePadding = if (oddEdge) {
                        padding
                    } else if (evenEdge) {
                        initPadding
                    } else {
                        (initPadding * 2.5).toInt()
                    }
                    itemView.setPadding(
                        sPadding,
                        initPadding,
                        ePadding,
                        initPadding
                    )
                } else {
                    // Phones use two columns: the first column gets the wide start padding and the
                    // second the wide end padding; without a header, position 3 gives 3 % 2 = 1,
                    // so start = initPadding and end = padding.
                    val evenEdge = bindingAdapterPosition % 2 == if (hasHeader) 1 else 0
                    val sPadding = if (evenEdge) padding else initPadding
                    val ePadding = if (evenEdge) initPadding else padding
                    itemView.setPadding(
                        sPadding,
                        initPadding,
                        ePadding,
                        initPadding
                    )
                }
                tvName.text = model.name
                tvSize.text = model.fileSizeFormatted
                tvName.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    if (model.isDownloaded) R.drawable.done else 0,
                    0
                )
                // Pro packs show an animated GIF badge; otherwise the image is cleared so a
                // recycled holder doesn't keep a previous badge, and INVISIBLE keeps the badge's
                // space so the layout doesn't shift.
                imPro.visibility = if (model.isPro == 1) {
                    Glide.with(imPro).asGif()
                        .load(com.welrovan.smart.android.beta.theme.R.drawable.ic_pro_anim)
                        .into(imPro)
                    View.VISIBLE
                } else {
                    imPro.setImageResource(0)
                    View.INVISIBLE
                }
                // The full image loads through the application context, while a thumbnail request
                // for the same URL at 0.4 of the size can show first.
                val builder = Glide.with(itemView.context.applicationContext)
                    .load(model.thumb.toIconPackUrl())
                    .thumbnail(Glide.with(itemView.context).asDrawable().load(model.thumb.toIconPackUrl()).sizeMultiplier(0.4f))
                    .apply(options)
                builder.loadScaleCropInto(imImage)
                tvDownloads.text = model.downloads.toFormatPlus()
                tvLikes.text = model.likes.toFormatPlus()
                tvViews.text = model.views.toFormatPlus()
                // The marker is visible only when the uuid matches the applied pack read for this
                // bind.
                imApplied.visibility = if (applied != model.uuid) View.INVISIBLE else View.VISIBLE
                itemView.setOnClickListener {
                    // The cast requires the card's context to be an Activity, which holds when the
                    // view is inflated from the adapter's activity.
                    DyIconPackDetailActivity.start(itemView.context as Activity, model.uuid, "")
                }
            }
        }
    }

    override fun onCreateItemViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            inflater.inflate(R.layout.adapter_item_dytheme, viewGroup, false)
        return IconPackViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is IconPackViewHolder) {
            // Reading the preference again on every bind lets a pack applied elsewhere show its
            // marker as rows rebind, at the cost of one preference read per bound row.
            reloadAppliedTheme()
            // Empty and loading rows are not IconPackViewHolder, so they take the base-class path,
            // which sets up the empty row's reload click.
            holder.onBind(getItemAt(position), applied, activity.isTablet())
        } else super.onBindViewHolder(holder, position)
    }
}
