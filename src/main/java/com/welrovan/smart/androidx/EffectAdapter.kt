/*
 * Lists page transition effects for either the launcher workspace or the app drawer pager, and
 * previews the chosen one. Each tap stores the key in AppSettings, applies it through
 * TransitionEffect and rebinds every row so the tint follows the selection. It then starts a
 * preview that scrolls one page right and back. The preview runs on a main-looper Handler driven
 * by offset and animateCount. setDrawerMode switches the target between workspace and drawer,
 * reloads the selected key for that target and cancels any pending preview.
 */
package com.welrovan.smart.androidx

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.launcher3.Launcher
import com.android.launcher3.Workspace
import com.welrovan.smart.android.beta.settings.AppSettings
import com.welrovan.smart.android.beta.settings.ThemeSettings
import com.welrovan.smart.android.beta.widget.R
import com.welrovan.smart.androidx.apps.AppsPagedView
import com.welrovan.smart.androidx.utils.TransitionEffect

class EffectAdapter(private val launcher: Launcher) : RecyclerView.Adapter<EffectAdapter.EffectHolder>() {

    private val mEffectList: MutableList<Effect> = ArrayList()
    private val mWorkspace: Workspace<*> = launcher.workspace
    private val pagedView: AppsPagedView = launcher.appsView.pagedView
    /**
     * The starting key is the desktop effect, which matches drawerMode starting as false.
     */
    private var selected: String = AppSettings.get(launcher).desktopEffect
    private val tintColor: Int = ThemeSettings.get(launcher).effectSelectColor()
    private var drawerMode = false
    /**
     * The page the preview starts from: 1 when the workspace has custom content, and 0 in drawer
     * mode.
     */
    private var firstPage = 0

    init {
        val names = launcher.resources.getStringArray(com.android.launcher3.R.array.effect_names)
        val keys = launcher.resources.getStringArray(com.android.launcher3.R.array.effect_values)
        // Names and keys are read by the same index, so keys needs at least as many entries as
        // names. Icons wrap around: with 15 drawables, name index 15 reuses the icon at index 0.
        for (i in names.indices) {
            mEffectList.add(Effect(names[i], effectResIds[i % effectResIds.size], keys[i]))
        }
    }

    /**
     * Returns the index of the stored key, or -1 when no entry matches it.
     */
    fun setDrawerMode(value: Boolean): Int {
        drawerMode = value
        selected = if (drawerMode) {
            AppSettings.get().pagerScreenTransition
        } else {
            AppSettings.get().desktopEffect
        }
        removeAnimate()
        notifyDataSetChanged()
        var position = -1
        for (i in mEffectList.indices) {
            if (mEffectList[i].key == selected) {
                position = i
                break
            }
        }
        return position
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): EffectHolder {
        val view = LayoutInflater.from(launcher)
            .inflate(com.android.launcher3.R.layout.adapter_effect_item, viewGroup, false)
        return EffectHolder(view)
    }

    override fun onBindViewHolder(viewHolder: EffectHolder, position: Int) {
        val effect = mEffectList[position]
        viewHolder.bind(effect)

        // Rebinding all rows moves the tint to the new selection. The preview is started only
        // after the setting and effect are applied, so it shows the new transition.
        viewHolder.itemView.setOnClickListener {
            selected = effect.key
            if (drawerMode) {
                AppSettings.get().pagerScreenTransition = selected
                TransitionEffect.setFromString(pagedView, selected)
            } else {
                AppSettings.get().desktopEffect = selected
                TransitionEffect.setFromString(mWorkspace, selected)
            }
            notifyDataSetChanged()
            animate()
        }
    }

    private var offset = 0
    private var animateCount = 0

    // Scrolls one page over and back to preview the selected effect.
    private val mRunnable: Runnable = object : Runnable {
        // With offset starting at 1, the first run scrolls right and sets offset to -1 and the
        // count to 1, then reposts after 1000 ms. The second run scrolls left and stops at a count
        // of 2.
        override fun run() {
            if (drawerMode) {
                if (offset > 0) pagedView.scrollRight() else pagedView.scrollLeft()
                offset = -offset
                animateCount++
                if (animateCount >= 2) return
            } else {
                if (offset > 0) mWorkspace.scrollRight() else mWorkspace.scrollLeft()
                offset = -offset
                animateCount++
                if (animateCount >= 2) return
            }
            handler.postDelayed(this, 1000)
        }
    }

    /**
     * Cancelling first keeps two runs from overlapping. Resetting to firstPage lets the right
     * scroll land on a page that exists.
     */
    private fun animate() {
        handler.removeCallbacks(mRunnable)
        animateCount = 0
        if (drawerMode) {
            firstPage = 0
            if (pagedView.pageCount < 2) return
            if (pagedView.currentPage > 0) pagedView.setCurrentPage(0)
        } else {
            if (mWorkspace.hasCustomContent()) firstPage = 1
            // With custom content, firstPage is 1, so at least 3 pages are needed, otherwise no
            // preview runs.
            if (mWorkspace.pageCount < firstPage + 2) return
            if (mWorkspace.currentPage > firstPage) mWorkspace.setCurrentPage(firstPage)
        }
        offset = 1
        handler.postDelayed(mRunnable, 1000)
    }

    /**
     * Cancelling between the two runs leaves the view one page to the right, because the page is
     * not restored here.
     */
    fun removeAnimate() {
        handler.removeCallbacks(mRunnable)
        animateCount = 0
    }

    override fun getItemCount(): Int {
        return mEffectList.size
    }

    inner class EffectHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvName: TextView = itemView.findViewById(com.android.launcher3.R.id.tv_title)
        private val imageView: ImageView = itemView.findViewById(com.android.launcher3.R.id.im_image)

        init {
            // The text color is read once, when the holder is created, not on each bind.
            tvName.setTextColor(ThemeSettings.get().workspaceAppTextColor)
        }

        fun bind(ef: Effect) {
            tvName.text = ef.name
            // SRC_ATOP recolors only the icon's opaque pixels: the selected key gets the theme
            // tint and every other row gets white.
            imageView.setColorFilter(
                if (selected == ef.key) tintColor else Color.WHITE,
                PorterDuff.Mode.SRC_ATOP
            )
            imageView.setImageResource(ef.resId)
        }
    }

    data class Effect(
        val name: String,
        val resId: Int,
        val key: String
    )

    companion object {
        /**
         * The handler is shared by all adapters, but removeCallbacks targets only this adapter's
         * runnable.
         */
        private val handler = Handler(Looper.getMainLooper())
        /**
         * Entries are paired with effect_names by index, so changing the order here changes which
         * icon each effect shows.
         */
        var effectResIds = intArrayOf(
            R.drawable.ef_none,
            R.drawable.ef_zoomin,
            R.drawable.ef_zoomout,
            R.drawable.ef_rotateup,
            R.drawable.ef_rotatedown,
            R.drawable.ef_cubein,
            R.drawable.ef_cubeout,
            R.drawable.ef_stack,
            R.drawable.ef_acordian,
            R.drawable.ef_flip,
            R.drawable.ef_cylinderin,
            R.drawable.ef_cylinderout,
            R.drawable.ef_carousel,
            R.drawable.ef_overview,
            R.drawable.ef_croos
        )
    }
}
