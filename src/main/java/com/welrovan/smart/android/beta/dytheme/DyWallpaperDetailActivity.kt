/*
 * Shows one wallpaper in a detail screen. The view model loads an entity by id, and initModel then
 * fills in the title, the like state, the adapter, a blurred background and a full-size image,
 * using the local file when it exists. The like, download, delete and apply actions change that
 * same entity in place and pass it back to the adapter. The companion start method either reloads
 * a running instance or launches a new one with the id and source extras.
 */
package com.welrovan.smart.android.beta.dytheme

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bumptech.glide.Glide
import com.welrovan.smart.android.beta.dytheme.R
import com.welrovan.smart.android.beta.dytheme.adapter.DetailsWallpaperAdapter
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyWallpaperRepository
import com.welrovan.smart.android.beta.dytheme.utils.ApplyWallpaper
import com.welrovan.smart.android.beta.dytheme.utils.deleteDownload
import com.welrovan.smart.android.beta.dytheme.utils.toWallpaperUrl
import com.welrovan.smart.android.beta.dytheme.vm.DyWallpaperDetailVM
import com.welrovan.smart.android.beta.theme.image.BlurBitmapTransform
import kotlinx.coroutines.launch

class DyWallpaperDetailActivity : BaseDetailActivity<DyWallpaperEntity>() {

    private val recyclerAdapter by lazy { DetailsWallpaperAdapter(this) }
    private val imageFull by lazy { findViewById<ImageView>(R.id.image_full) }
    private val frameFull by lazy { findViewById<FrameLayout>(R.id.frame_fullview) }

    override fun initVm() {
        viewModel = ViewModelProvider(this).get(DyWallpaperDetailVM::class.java)
    }

    override fun getLayoutId(): Int = R.layout.activity_dywallpaper_details

    override fun setViews() {
        recyclerView.adapter = recyclerAdapter

        findViewById<View>(R.id.btn_close).setOnClickListener {
            toggleFullscreen(false)
        }

        frameFull.setOnClickListener {
            toggleFullscreen(false)
        }

        // A missing "id" extra goes to error(). Otherwise the "src" extra is passed on, and it
        // becomes "" when the extras lack that key.
        val id: String? = intent.getStringExtra("id")
        if (id == null) {
            error()
        } else lifecycleScope.launch {
            loadNextWallpaper(id, intent.extras?.getString("src", ""))

        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun getItemType(): TagType = TagType.Wallpaper

    override fun getItemTitle(): String = itemModel?.name ?: ""

    override fun prepareMenu(menu: PopupMenu): Boolean {
        // The delete entry is visible only when the current wallpaper is marked downloaded, so a
        // null itemModel hides it.
        menu.menu.findItem(R.id.delete).isVisible = itemModel?.isDownloaded == true
        return false
    }

    /**
     * The progress indicator shown here is hidden again in initModel. After init returns, the list
     * scrolls to the top, so a reload through start begins at the first row.
     */
    fun loadNextWallpaper(id: String, source: String?) {
        updateProgress(true)
        lifecycleScope.launch {
            viewModel.init(applicationContext, id, source) {
                error()
            }
            recyclerView.smoothScrollToPosition(0)
        }
    }

    override fun onLikeTap(v: View?) {
        // An already liked item can't be liked again
        if (itemModel?.isLiked == true) return
        super.onLikeTap(v)
    }

    override fun initModel(model: DyWallpaperEntity?) {
        // A null model goes to error() and leaves the previous id and itemModel untouched.
        if (model == null) {
            error()
            return
        }
        id = model.id
        itemModel = model

        tvName.text = model.name
        updateLike(model.isLiked)

        recyclerAdapter.setWallpaper(model)

        updateProgress(false)
        Glide.with(this).load(model.thumb.toWallpaperUrl()).transform(BlurBitmapTransform(applicationContext))
            .into(imageBlur)

        // A downloaded wallpaper whose file still exists is loaded from disk, and the method
        // returns early. If the file has gone, loading falls back to the remote filePath URL.
        if (model.isDownloaded) {
            val file = DyWallpaperRepository.instance.getDownloadFile(applicationContext, model)
            if (file.exists()) {
                Glide.with(this).load(file).into(imageFull)
                return
            }
        }

        Glide.with(this).load(model.filePath.toWallpaperUrl()).into(imageFull)
    }

    /**
     * Falls back to the id field's string form when no item is loaded or its uuid is null.
     */
    override fun getShareId(): String = itemModel?.uuid ?: id.toString()

    override suspend fun onLike(): Boolean {
        val model = itemModel ?: return false
        // Only a result equal to true counts, so a null or false result from likeItem gives false.
        return DyWallpaperRepository.instance.likeItem(applicationContext, model) == true
    }

    override fun postLike(result: Boolean) {
        itemModel?.let {
            it.isLiked = result
            recyclerAdapter.setWallpaper(it)
        }
    }

    override fun downloaded(model: DyWallpaperEntity) {
        // Does nothing once the activity is finishing or destroyed. Otherwise it marks the passed
        // model downloaded and refreshes adapter position 0.
        if (isFinishing || isDestroyed) return
        model.isDownloaded = true
        recyclerAdapter.notifyItemChanged(0)
    }

    override fun requestDelete() {
        // Removes the local file, clears the flag, refreshes the adapter and sends a local
        // broadcast with the entity id for receivers elsewhere in the app.
        itemModel?.let { model ->
            model.deleteDownload(applicationContext)
            model.isDownloaded = false
            recyclerAdapter.setWallpaper(model)

            LocalBroadcastManager.getInstance(applicationContext)
                .sendBroadcast(Intent("com.dy.theme.action.ACTION_WALLPAPER_DELETE").putExtra("extra_id", model.id))
        }
    }

    override fun exitOnBackPressed() { finish() }

    /**
     * With true, the overlay is shown, the content becomes INVISIBLE so its layout is kept, and
     * the window goes fullscreen. With false, all three are reversed, which is what the close
     * button and a tap on the overlay do.
     */
    fun toggleFullscreen(show: Boolean) {
        frameFull.visibility = if (show) View.VISIBLE else View.GONE
        mViewContent.visibility = if (show) View.INVISIBLE else View.VISIBLE

        if (show) window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        ) else window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    fun setWallpaper(v: View?) {
        // The check happens before the coroutine starts, and itemModel!! below assumes the model
        // is still set when it runs.
        if (itemModel == null) return
        lifecycleScope.launch {
            val progress = findViewById<View>(R.id.progress_loader)
            progress.visibility = View.VISIBLE

            ApplyWallpaper.setWallpaper(this@DyWallpaperDetailActivity, itemModel!!) { success ->
                progress.visibility = View.GONE
                if (success) {
                    recyclerAdapter.reloadAppliedWallpaper()
                    Toast.makeText(
                        this@DyWallpaperDetailActivity,
                        R.string.dy_msg_wallpaper_success,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    companion object {
        fun start(activity: Activity, id: String, source: String) {
            // When the caller is already this activity, it reloads in place instead of opening
            // another screen. Otherwise it starts a new one for a result with request code 11.
            if (activity is DyWallpaperDetailActivity) {
                activity.loadNextWallpaper(id, source)
            } else {
                activity.startActivityForResult(Intent(
                    activity,
                    DyWallpaperDetailActivity::class.java
                ).putExtra("id", id).putExtra("src", source), 11)
            }
        }
    }

}
