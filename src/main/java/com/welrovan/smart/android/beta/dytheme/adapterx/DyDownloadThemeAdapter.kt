/*
 * Binds downloaded dynamic themes into a list. Each row shows the name, a done mark for downloaded
 * entries, a rounded thumbnail, and an applied mark when the theme's package matches the icon pack
 * read from preferences. The adapter holds the applied package, the layout id and the downloaded
 * flag, and onBindViewHolder passes them to the holder at every bind. When downloaded is set, the
 * holder looks up a stored cover on the IO thread and loads it on the main thread, falling back to
 * the thumb URL. A bind counter drops results that arrive after the row was rebound.
 */
package com.welrovan.smart.android.beta.dytheme.adapterx

import android.app.Activity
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
import com.welrovan.smart.android.beta.common.dip2px
import com.welrovan.smart.android.beta.dytheme.DyThemeDetailActivity
import com.welrovan.smart.android.beta.dytheme.R
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository
import com.welrovan.smart.android.beta.dytheme.utils.loadScaleCropInto
import com.welrovan.smart.android.beta.dytheme.utils.toThemeUrl
import com.welrovan.smart.android.beta.theme.api.AppExecutors

class DyDownloadThemeAdapter(fr: Fragment) : DyBaseDownloadsAdapter<DyThemeEntity>(fr) {

    companion object {
        class ThemeDlItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val tvName = itemView.findViewById<TextView>(R.id.tv_theme_name)
            private val imImage = itemView.findViewById<ImageView>(R.id.im_theme_thumb)
            private val imApplied = itemView.findViewById<View>(R.id.im_theme_dl)
            private val options =
                RequestOptions().transform(CenterCrop(), RoundedCorners(dip2px(itemView.context, 8f)))
            /**
             * Incremented on every bind. An async cover lookup captures the value and applies its
             * image only if no later bind happened, so a recycled row does not show another
             * theme's cover.
             */
            private var bindSeq = 0
            fun onBind(
                model: DyThemeEntity, applied: String?, downloaded: Boolean
            ) {
                val seq = ++bindSeq
                tvName.text = model.name
                tvName.setCompoundDrawablesWithIntrinsicBounds(0,
                    0,
                    if (model.isDownloaded) R.drawable.done else 0,
                    0)
                // Visible only when the stored icon pack equals this theme's packageName. A null
                // applied value matches only a null packageName.
                imApplied.visibility =
                    if (applied != model.packageName) View.INVISIBLE else View.VISIBLE
                itemView.setOnClickListener {
                    DyThemeDetailActivity.start(it.context as Activity, model)
                }
                // Entries with id 0 load thumb as given rather than through toThemeUrl. They load
                // as a bitmap, with a preview at 0.4 size first.
                if (model.id == 0) {
                    val request =
                        Glide.with(itemView.context).asBitmap().load(model.thumb).thumbnail(Glide.with(
                            itemView.context).asBitmap().load(model.thumb).sizeMultiplier(0.4f))
                            .apply(options)
                    request.loadScaleCropInto(imImage)
                } else if (downloaded) {
                    AppExecutors.executeOnIoThread {
                        val dl = DyLocalPrefRepository.getThemePreviewDlCover(
                            itemView.context.applicationContext, model.packageName)
                        AppExecutors.executeOnMainThread {
                            // The activity is checked here because this callback runs after the IO
                            // lookup, when the activity may be finishing or destroyed. The
                            // sequence check skips results from stale binds.
                            val activity = itemView.context as Activity?
                            if (seq == bindSeq && activity != null && !activity.isFinishing && !activity.isDestroyed) {
                                // Prefers the stored cover and falls back to the remote thumb URL
                                // only when the lookup returned null. The preview request loads
                                // the same source at 0.4 size.
                                Glide.with(activity).load(dl ?: model.thumb.toThemeUrl())
                                    .thumbnail(Glide.with(itemView.context).asDrawable()
                                        .load(if (dl == null) model.thumb.toThemeUrl() else dl).sizeMultiplier(0.4f))
                                    .apply(options).loadScaleCropInto(imImage)
                            }
                        }
                    }
                } else {
                    Glide.with(itemView.context.applicationContext).load(model.thumb.toThemeUrl())
                        .thumbnail(Glide.with(itemView.context).asDrawable()
                            .load(model.thumb.toThemeUrl()).sizeMultiplier(0.4f)).apply(options)
                        .loadScaleCropInto(imImage)
                }
            }
        }
    }

    /**
     * Package name of the icon pack from preferences. reloadAppliedTheme only re-reads this value,
     * so rows need a separate refresh to move the applied mark.
     */
    private var applied: String? = null

    init {
        reloadAppliedTheme()
    }

    fun reloadAppliedTheme() {
        applied = DyLocalPrefRepository.getIconPack(activity.applicationContext)
    }

    private var layoutId = R.layout.adapter_item_dytheme_dl

    override fun setIsDownloaded(isDownloaded: Boolean) {
        downloaded = isDownloaded
    }

    override fun setLayoutId(layoutId: Int) {
        this.layoutId = layoutId
    }

    /**
     * Defaults to true, so rows look for a stored cover unless setIsDownloaded(false) is called
     * before binding.
     */
    private var downloaded = true

    override fun onCreateItemViewHolder(
        viewGroup: ViewGroup, viewType: Int
    ): RecyclerView.ViewHolder {
        return ThemeDlItemViewHolder(inflater.inflate(layoutId, viewGroup, false))
    }

    /**
     * Holders of any other type are skipped, and the expression yields Unit.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        (holder as? ThemeDlItemViewHolder)?.onBind(getItemAt(position), applied, downloaded)
            ?: Unit
}
