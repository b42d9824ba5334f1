/*
 * Builds a custom theme from a downloaded theme plus an optional wallpaper, previews the mix on a
 * HomeScreen view, then saves it with a screenshot through ThemeCreator. onCreate wires two tabs
 * that swap one RecyclerView between a theme adapter and a wallpaper adapter, and loadItems fills
 * both lists asynchronously. Clicks in either list go to the closure classes at the end of the
 * file, which write selectedTheme and selectedWall and refresh the preview. Save needs a non-null
 * selectedTheme, asks for a name, and createTheme passes the current selections to ThemeCreator.
 */
package com.welrovan.smart.android.beta.dytheme

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.akexorcist.localizationactivity.ui.LocalizationFragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository
import com.welrovan.smart.android.beta.dytheme.repository.DyThemeRepository
import com.welrovan.smart.android.beta.dytheme.utils.loadScaleCropInto
import com.welrovan.smart.android.beta.dytheme.utils.toThemeUrl
import com.welrovan.smart.android.beta.dytheme.utils.ThemeCreator
import com.welrovan.smart.android.beta.dytheme.utils.UIHelper
import com.welrovan.smart.android.beta.dytheme.utils.WallpaperLoader
import com.welrovan.smart.android.beta.dytheme.utils.WallpaperResource
import com.welrovan.smart.android.beta.dytheme.widgets.HomeScreen
import com.welrovan.smart.android.beta.theme.api.AppExecutors
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CreateDyThemeActivity : LocalizationFragmentActivity(){

    /**
     * Internal so the top-level closure classes can hide it; it is shown during the initial load
     * and during theme creation.
     */
    internal val progressbar by lazy { findViewById<View>(R.id.progressbar) }

    private val recycler by lazy { findViewById<RecyclerView>(R.id.recyclerView) }

    private val modeTheme by lazy { findViewById<TextView>(R.id.mode_theme) }

    private val modeWallpaper by lazy { findViewById<TextView>(R.id.mode_wallpaper) }

    /**
     * Internal because the click closures refresh this preview after loading a theme or wallpaper.
     */
    internal val homeScreen by lazy { findViewById<HomeScreen>(R.id.home_screen) }

    /**
     * Starts as Theme to match themeAdapter, which onCreate attaches first.
     */
    private var mode = Mode.Theme

    /**
     * Each adapter gets a closure that holds this activity, so item clicks run the closure classes
     * below; both are lazy and kept, so items loaded once survive tab switches.
     */
    private val wallpaperAdapter by lazy { WallAdapter(this, CreateDyThemeActivityWallpaperAdapterClosure2x1(this)) }
    internal val themeAdapter by lazy {  ThemeAdapter(this, CreateDyThemeActivityThemeAdapterClosure2x1(this)) }

    /**
     * Null means no wallpaper chosen; it is cleared whenever a theme is clicked.
     */
    internal var selectedWall : WallpaperResource? = null
    /**
     * Null keeps the save button inert; it is also reset to null when the id 0 theme entry is
     * clicked.
     */
    internal var selectedTheme : DyThemeEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applied before setContentView so the inflated layout uses the chosen style.
        setTheme(if (ThemeUtils.isDark) com.welrovan.smart.android.beta.theme.R.style.ThemeListThemeFixedLightStatus else com.welrovan.smart.android.beta.theme.R.style.ThemeListThemeFixedLightStatus_Light)
        setContentView(R.layout.activity_create_dytheme)
        // Initialized here, before any list click can reach the UIHelper load calls in the
        // closures.
        UIHelper.init(applicationContext)

        findViewById<View>(R.id.btn_back).setOnClickListener {
            onBackPressed()
        }
        recycler.adapter = themeAdapter
        // Each tab sets mode, restyles both tabs and swaps the adapter; the existing adapter
        // instances are reused.
        modeTheme.setOnClickListener {
            mode = Mode.Theme
            updateMode()
            recycler.adapter = themeAdapter
        }

        modeWallpaper.setOnClickListener {
            mode = Mode.Wallpaper
            updateMode()
            recycler.adapter = wallpaperAdapter
        }

        // Hidden again by CreateDyThemeActivityLoadItemsClosure2x1 once the theme list is updated;
        // the wallpaper load does not touch it.
        progressbar.visibility = View.VISIBLE
        loadItems()
        updateMode()

        // Clicks do nothing until a non-zero-id theme is selected; a wallpaper is optional.
        findViewById<View>(R.id.btn_save).setOnClickListener {
            if (selectedTheme != null){
                showScreenshotDialog()
            }
        }
    }

    private fun updateMode() {
        // 20dp in pixels, used as both width and height of each tab icon; at density 3.0 this
        // gives 60 px.
        val sz = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, resources.displayMetrics).toInt()
        // The active tab gets one background, text and icon color set and the other tab gets the
        // swapped set; the else branch mirrors this.
        if(mode === Mode.Theme) {
            modeTheme.setBackgroundColor(-0xFFFF01)
            modeWallpaper.setBackgroundColor(-0x1)
            modeTheme.setTextColor(-0x1)
            modeWallpaper.setTextColor(-0xBBBBBC)
            modeTheme.setCompoundDrawablesWithIntrinsicBounds(null, loadDrawable(R.drawable.ic_dy_theme, sz, -0x1), null, null)
            modeWallpaper.setCompoundDrawablesWithIntrinsicBounds(
                null, loadDrawable(
                    R.drawable.ic_dy_wallpaper, sz, -0xBBBBBC
                ), null, null
            )

        } else {
            modeTheme.setBackgroundColor(-0x1)
            modeWallpaper.setBackgroundColor(-0xFFFF01)
            modeTheme.setTextColor(-0xBBBBBC)
            modeWallpaper.setTextColor(-0x1)
            modeTheme.setCompoundDrawablesWithIntrinsicBounds(null, loadDrawable(R.drawable.ic_dy_theme, sz, -0xBBBBBC), null, null)
            modeWallpaper.setCompoundDrawablesWithIntrinsicBounds(
                null, loadDrawable(
                    R.drawable.ic_dy_wallpaper, sz, -0x1
                ), null, null
            )
        }
    }

    /**
     * Decodes the resource, scales it to a size by size square (ignoring aspect ratio, with
     * filtering) and tints it; a fresh bitmap is decoded on every call, so each tab switch decodes
     * both icons again.
     */
    fun loadDrawable(resId: Int, size: Int, color: Int): Drawable {
        var bmp = BitmapFactory.decodeResource(resources, resId)
        bmp = Bitmap.createScaledBitmap(bmp, size, size, true)
        val drawable = BitmapDrawable(resources, bmp)
        drawable.setTint(color)
        return drawable
    }

    private fun loadItems() {
        // Wallpapers arrive through the listener and are shown independently of the theme list
        // below.
        WallpaperLoader.loadDownloadsThemesInForeground(applicationContext, object : WallpaperLoader.WallpaperLoaderListener{
            override fun onLoaded(items: List<WallpaperResource>) {
                wallpaperAdapter.setItems(items)
                wallpaperAdapter.update()
            }
        })

        // The theme list is read on the IO dispatcher; the coroutine belongs to lifecycleScope, so
        // it is cancelled if the activity is destroyed.
        lifecycleScope.launch (Dispatchers.IO){
            val list = DyThemeRepository.getInstance().loadDownloads(applicationContext)
            withContext(Dispatchers.Main) { themeAdapter.setItems(list) }
            // Started only after withContext has returned, so update() and hiding the progress bar
            // run after setItems has already applied the list.
            lifecycleScope.launch(Dispatchers.Main, block = CreateDyThemeActivityLoadItemsClosure2x1(this@CreateDyThemeActivity))
        }
    }

    enum class Mode {
        Wallpaper, Theme
    }

    private fun showScreenshotDialog() {
        // Captured once when the dialog opens, so the saved image shows the preview as it was at
        // that moment.
        val bmDefault = homeScreen.getViewScreenshot()
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_create_theme, null)
        val imageView = dialogView.findViewById<ImageView>(R.id.imageViewScreenshot)
        val editTextFilename = dialogView.findViewById<EditText>(R.id.editTextFilename)

        imageView.setImageBitmap(bmDefault)

        // The positive button gets a null listener here and a real one after show(), because the
        // default handler would dismiss the dialog even on an empty name, and getButton returns
        // null before show().
        val dialog = AlertDialog.Builder(this)
            .setView(dialogView)
            .setTitle("Save Screenshot")
            .setCancelable(false) // Prevent dialog from closing when clicking outside
            .setPositiveButton("Save", null)
            .setNegativeButton("Cancel", null)
            .create()
        dialog.show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            // Trimmed, so a whitespace-only name is rejected and the dialog stays open with the
            // error.
            val filename = editTextFilename.text.toString().trim()
            if (filename.isNotEmpty()) {
                dialog.dismiss()
                createTheme(filename, bmDefault)
            } else {
                editTextFilename.error = "Filename cannot be empty"
            }
        }
    }

    /**
     * Runs on lifecycleScope's main dispatcher; the progress bar stays visible until
     * ThemeCreator.create returns, and the two maps are passed empty.
     */
    private fun createTheme(name: String, bm: Bitmap) {
        lifecycleScope.launch {
            progressbar.visibility = View.VISIBLE
            ThemeCreator.create(applicationContext, selectedTheme!!, name, bm, selectedWall,
                mutableMapOf(), mutableMapOf())
            progressbar.visibility = View.GONE
        }
    }

    companion object {

        /**
         * One holder type serves both lists; onBindWallpaper marks selection by id, onBind by
         * package name.
         */
        class WallpaperHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val tvName: TextView = itemView.findViewById(R.id.tv_title)
            private val imImage: ImageView = itemView.findViewById(R.id.im_cover)
            private val imApplied: View = itemView.findViewById(R.id.im_selected)
            /**
             * A single CenterCrop option set is reused for every load in this holder.
             */
            private val options: RequestOptions = RequestOptions().transform(CenterCrop())
            /**
             * Remembers which theme the holder currently shows, so the async cover lookup in
             * onBind can tell if the holder was rebound meanwhile.
             */
            private var boundPackage: String? = null

            fun onBindWallpaper(model: WallpaperResource, selected: String?) {
                tvName.setText(model.title)
                imApplied.visibility = if (selected == model.id) View.VISIBLE else View.INVISIBLE

                // The full image loads through the application context, with a 0.4-scale thumbnail
                // of the same source shown first.
                val builder = Glide.with(itemView.context.applicationContext)
                    .load(model.thumb)
                    .thumbnail(
                        Glide.with(itemView.context).asDrawable()
                            .load(model.thumb).sizeMultiplier(0.4f)
                    )
                    .apply(options)
                loadScaleCropInto(builder, imImage)
            }

            fun onBind(model: DyThemeEntity, selected: String?) {
                tvName.setText(model.name)
                boundPackage = model.packageName
                imApplied.visibility = if (selected == model.packageName) View.VISIBLE else View.INVISIBLE

                // The id 0 entry loads its thumb directly; other themes first look up a downloaded
                // cover on an IO thread.
                if (model.id == 0) {
                    val builder = Glide.with(itemView.context.applicationContext)
                        .asBitmap()
                        .load(model.thumb)
                        .thumbnail(
                            Glide.with(itemView.context).asBitmap()
                                .load(model.thumb)
                                .sizeMultiplier(0.4f)
                        )
                        .apply(options)
                    loadScaleCropInto(builder, imImage)
                } else {
                    // Prefer the downloaded cover file, falling back to the remote thumb
                    AppExecutors.executeOnIoThread {
                        val cover = DyLocalPrefRepository.getThemePreviewDlCover(
                            itemView.context.applicationContext,
                            model.packageName
                        )
                        AppExecutors.executeOnMainThread {
                            // Assumes the item view was inflated with an Activity context.
                            val activity = itemView.context as Activity
                            // Skips the load if the holder now shows a different package or the
                            // activity is going away, since Glide rejects a destroyed activity.
                            if (boundPackage == model.packageName && !activity.isFinishing && !activity.isDestroyed) {
                                // A downloaded cover is preferred; otherwise the thumb is turned
                                // into a URL with toThemeUrl.
                                val builder = Glide.with(activity)
                                    .load(if (cover == null) model.thumb.toThemeUrl() else cover)
                                    .thumbnail(
                                        Glide.with(itemView.context).asDrawable()
                                            .load(if (cover == null) model.thumb.toThemeUrl() else cover)
                                            .sizeMultiplier(0.4f)
                                    )
                                    .apply(options)
                                loadScaleCropInto(builder, imImage)
                            }
                        }
                    }
                }
            }
        }
    }

}

/**
 * Launched on Main after the theme items are set; refreshes the theme adapter and hides the
 * progress bar that onCreate showed.
 */
class CreateDyThemeActivityLoadItemsClosure2x1(private val activity: CreateDyThemeActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.themeAdapter.update()
        activity.progressbar.visibility = View.GONE
    }
}

/**
 * Theme click handler: a null theme is ignored, and any other click clears the wallpaper choice.
 */
class CreateDyThemeActivityThemeAdapterClosure2x1(private val activity: CreateDyThemeActivity) : (DyThemeEntity?) -> Unit {
    override fun invoke(theme: DyThemeEntity?) {
        if (theme != null) {
            activity.selectedWall = null
            // The id 0 entry is not saveable, so selectedTheme is cleared and the preview reloads
            // from this app's own package; other themes become the selection and load through
            // loadTheme.
            if (theme.id == 0) {
                activity.selectedTheme = null
                activity.lifecycleScope.launch {
                    UIHelper.load(this@CreateDyThemeActivityThemeAdapterClosure2x1.activity.applicationContext,
                        this@CreateDyThemeActivityThemeAdapterClosure2x1.activity.applicationContext.packageName, Runnable {
                            // Both branches refresh the preview from a Runnable that UIHelper is
                            // given.
                            activity.homeScreen.setTheme()
                        })
                }
            } else {
                activity.selectedTheme = theme
                activity.lifecycleScope.launch {
                    UIHelper.loadTheme(activity.applicationContext, theme, Runnable {
                        activity.homeScreen.setTheme()
                    })
                }
            }
        }
    }
}

/**
 * Wallpaper click handler: null is ignored and selectedTheme is left unchanged.
 */
class CreateDyThemeActivityWallpaperAdapterClosure2x1(private val activity: CreateDyThemeActivity) : (WallpaperResource?) -> Unit {
    override fun invoke(wallpaper: WallpaperResource?) {
        if (wallpaper != null) {
            activity.lifecycleScope.launch {
                // Stored before the wallpaper file is loaded into UIHelper, and the preview
                // wallpaper is refreshed only after that load call returns.
                activity.selectedWall = wallpaper
                UIHelper.loadWallpaper(wallpaper.file)
                activity.homeScreen.updateWallpaper()
            }
        }
    }
}
