/*
 * Renders a home-screen preview from theme values held in the shared UIHelper object. setTheme
 * copies colours, bitmaps and app icons from UIHelper into child views, getViewScreenshot draws
 * the current layout into a new bitmap, and updateWallpaper refreshes only the wallpaper image.
 * The child views are looked up lazily by id, so these methods should run only after the layout is
 * inflated. A screenshot taken after setTheme and after layout shows the applied theme.
 */
package com.welrovan.smart.android.beta.dytheme.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.welrovan.smart.android.beta.dytheme.R
import com.welrovan.smart.android.beta.dytheme.utils.UIHelper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class HomeScreen : FrameLayout {
    /**
     * Each property looks up its child by id on first access and then caches it. Reading one
     * before inflation, or when the id is absent, fails at that first access.
     */
    private val tvTime: TextView by lazy { findViewById(R.id.time) }
    private val tvTimeAm: TextView by lazy { findViewById(R.id.timeam) }
    private val tvDate: TextView by lazy { findViewById(R.id.date) }
    private val tvTemp: TextView by lazy { findViewById(R.id.temp) }
    private val iconTemp: ImageView by lazy { findViewById(R.id.image_temp) }
    private val wallpaper: ImageView by lazy { findViewById(R.id.wallpaper) }
    private val searchBg: ImageView by lazy { findViewById(R.id.search_bg) }
    private val icon: ImageView by lazy { findViewById(R.id.search_icon) }
    private val arrow: ImageView by lazy { findViewById(R.id.search_arrow) }
    private val tvSearch: TextView by lazy { findViewById(R.id.tv_search) }
    private val dvSearch: View by lazy { findViewById(R.id.dv_search) }

    private val back: ImageView by lazy { findViewById(R.id.layer_back) }
    private val middle: ImageView by lazy { findViewById(R.id.layer_mid) }
    private val front: ImageView by lazy { findViewById(R.id.layer_top) }

    /**
     * The three page indicators are tinted in setTheme, with the first shown as selected and the
     * other two as normal.
     */
    private val indi1: ImageView by lazy { findViewById(R.id.indicator_1) }
    private val indi2: ImageView by lazy { findViewById(R.id.indicator_2) }
    private val indi3: ImageView by lazy { findViewById(R.id.indicator_3) }

    private val appPhone: BubbleTextView by lazy { findViewById(R.id.app_phone) }
    private val appBrowser: BubbleTextView by lazy { findViewById(R.id.app_browse) }
    private val appAll: BubbleTextView by lazy { findViewById(R.id.app_all) }
    private val appCamera: BubbleTextView by lazy { findViewById(R.id.app_camera) }
    private val appChrome: BubbleTextView by lazy { findViewById(R.id.app_chrome) }
    private val appContact: BubbleTextView by lazy { findViewById(R.id.app_contact) }
    private val appGallery: BubbleTextView by lazy { findViewById(R.id.app_gallery) }
    private val appMessage: BubbleTextView by lazy { findViewById(R.id.app_message) }
    private val appSettings: BubbleTextView by lazy { findViewById(R.id.app_settings) }
    private val appThemes: BubbleTextView by lazy { findViewById(R.id.app_themes) }
    private val appPlayStore: BubbleTextView by lazy { findViewById(R.id.app_playstore) }

    override fun onFinishInflate() {
        super.onFinishInflate()
    }

    /**
     * This is the only constructor, the (context, attrs) form used when the view is inflated from
     * XML.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun setTheme() {
        // SRC_ATOP tints only the opaque pixels of each indicator image, so its shape is kept.
        indi1.setColorFilter(UIHelper.indicatorSelected, PorterDuff.Mode.SRC_ATOP)
        indi2.setColorFilter(UIHelper.indicatorNormal, PorterDuff.Mode.SRC_ATOP)
        indi3.setColorFilter(UIHelper.indicatorNormal, PorterDuff.Mode.SRC_ATOP)

        tvTime.setTextColor(UIHelper.timeColor)
        // The old shadow is cleared first so that a shadow from an earlier call does not remain
        // when the new theme has none.
        tvTime.paint.clearShadowLayer()
        // A shadow colour of 0 means no shadow
        if (UIHelper.timeShadow != 0) {
            // The shadow uses a blur radius of 4 and is offset 2 px downward.
            tvTime.setShadowLayer(4F, 0F, 2F, UIHelper.timeShadow)
        }
        tvTimeAm.setTextColor(UIHelper.timeColor)
        tvDate.setTextColor(UIHelper.dateColor)
        tvTemp.setTextColor(UIHelper.dateColor)
        tvSearch.setTextColor(UIHelper.searchColor)
        dvSearch.setBackgroundColor(UIHelper.searchColor)

        // The pattern gives a two-digit day, the month abbreviated in the device locale, and a
        // four-digit year. The date is read only here, so it is not updated until setTheme runs
        // again.
        val formattedDate = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
        tvDate.text = formattedDate.format(Date())

        Log.e("Tag", "date " + formattedDate.format(Date()))
        // Each bitmap is applied only when UIHelper holds one. A null value leaves the view
        // showing its previous image rather than clearing it.
        UIHelper.wallpaper?.let {
            wallpaper.setImageBitmap(it)
        }
        UIHelper.arrow?.let {
            arrow.setImageBitmap(it)
        }
        UIHelper.searchBg?.let {
            searchBg.setImageBitmap(it)
        }
        UIHelper.icon?.let {
            icon.setImageBitmap(it)
        }
        UIHelper.widget?.let {
            iconTemp.setImageBitmap(it)
        }

        // The back, middle and top images are stacked layers that are set independently. Any of
        // them can be missing.
        UIHelper.layerBack?.let {
            back.setImageBitmap(it)
        }
        UIHelper.layerMid?.let {
            middle.setImageBitmap(it)
        }
        UIHelper.layerTop?.let {
            front.setImageBitmap(it)
        }

        // App icons follow the same null-skipping rule as the bitmaps above.
        UIHelper.appAll?.let {
            appAll.setIcon(it)
        }
        UIHelper.appPhone?.let {
            appPhone.setIcon(it)
        }
        UIHelper.appBrowser?.let {
            appBrowser.setIcon(it)
        }
        UIHelper.appCamera?.let {
            appCamera.setIcon(it)
        }
        UIHelper.appChrome?.let {
            appChrome.setIcon(it)
        }
        UIHelper.appContact?.let {
            appContact.setIcon(it)
        }
        UIHelper.appGallery?.let {
            appGallery.setIcon(it)
        }
        UIHelper.appMessage?.let {
            appMessage.setIcon(it)
        }
        UIHelper.appSettings?.let {
            appSettings.setIcon(it)
        }
        UIHelper.appThemes?.let {
            appThemes.setIcon(it)
        }
        UIHelper.appPlayStore?.let {
            appPlayStore.setIcon(it)
        }
    }

    /**
     * The bitmap matches the view's current size and uses 4 bytes per pixel, so 1080×1920 takes
     * about 8.3 MB. If the view has not been laid out, width or height is 0 and createBitmap
     * throws.
     */
    fun getViewScreenshot(): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        draw(canvas)
        return bitmap
    }

    /**
     * This refreshes the wallpaper without reapplying colours or icons. It does nothing when
     * UIHelper.wallpaper is null.
     */
    fun updateWallpaper() {
        UIHelper.wallpaper?.let {
            wallpaper.setImageBitmap(it)
        }
    }

}
