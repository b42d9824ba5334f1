/*
 * Shows the detail screen for one icon pack and lets the user like it, preview its screens full
 * screen, share it and delete its download. setViews takes the "id" extra and passes it to
 * loadNextIcon, which asks the view model to load the pack. initModel then receives the loaded
 * entity, stores it in itemModel and fills the views. The like, delete, share, menu and pager code
 * all read itemModel and do nothing useful until it is set. stateUpdate picks the blurred
 * background and also clears the pager, so the full-screen pager is rebuilt from the current model
 * the next time a screen is opened.
 */
package com.welrovan.smart.android.beta.dytheme

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.WindowManager
import android.widget.PopupMenu
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.welrovan.smart.android.beta.dytheme.adapter.DetailsIconPacksAdapter
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyIconPackEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyIconPackRepository
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository
import com.welrovan.smart.android.beta.dytheme.utils.deleteDownload
import com.welrovan.smart.android.beta.dytheme.utils.toIconPackUrl
import com.welrovan.smart.android.beta.dytheme.vm.DyIconPackDetailVM
import com.welrovan.smart.android.beta.theme.api.AppExecutors
import com.welrovan.smart.android.beta.theme.image.BlurBitmapTransform
import java.io.File
import kotlinx.coroutines.launch

class DyIconPackDetailActivity : BaseDetailActivity<DyIconPackEntity>() {

    /**
     * start() calls this directly when the caller is already this activity, so a new pack replaces
     * the shown one inside the same screen.
     */
    fun loadNextIcon(id: String) {
        progressDetail.visibility = View.VISIBLE
        lifecycleScope.launch {
            loadIcon(id)
            recyclerView.smoothScrollToPosition(0)
        }
    }

    private fun loadIcon(id: String) {
        updateProgress(true)
        val extras = intent.extras
        // The "src" value always comes from the intent that launched the activity, so packs loaded
        // later through loadNextIcon reuse the first source; a failed load goes to error().
        viewModel.init(applicationContext, id, extras?.getString("src")) {
            error()
        }
        recyclerView.smoothScrollToPosition(0)
    }

    private val mViewPager: ViewPager
            by lazy { findViewById(R.id.vp_themes_detail) }

    private val recyclerAdapter: DetailsIconPacksAdapter by lazy {
        DetailsIconPacksAdapter(this)
    }

    override fun getItemType(): TagType = TagType.IconPack

    /**
     * A null entity means the load gave nothing, so error() is shown and no view or field changes.
     */
    override fun initModel(model: DyIconPackEntity?) {
        if (model == null) {
            error()
            return
        }
        // Setting id and itemModel first matters because onLike, postLike, requestDelete and
        // getShareId read them.
        id = model.id
        itemModel = model
        mViewContent.visibility = View.VISIBLE
        tvName.text = model.name
        updateLike(model.isLiked)
        stateUpdate(model)
        recyclerAdapter.setIconPack(model)
        recyclerAdapter.update()
        progressDetail.visibility = View.GONE
    }

    override suspend fun onLike(): Boolean {
        // Gives false when no pack is loaded or when the repository returns null.
        val itemModel = itemModel ?: return false
        val repo = DyIconPackRepository.getInstance()
        return repo.likeItem(applicationContext, itemModel) ?: false
    }

    override fun postLike(result: Boolean) {
        itemModel?.let {
            // The entity is handed back to the adapter so the list can redraw with the new like
            // flag.
            it.isLiked = result
            recyclerAdapter.setIconPack(it)
        }
    }

    // Blurred background from the first preview screen; the local copy is preferred once downloaded
    private fun stateUpdate(model: DyIconPackEntity) {
        // The run block lets each early return@run skip only the background work.
        run {
            if (isFinishing || isDestroyed) return@run
            // Dropping the pager adapter forces onItemSelected to build a new one, so a download
            // or delete changes which screen images the pager uses.
            mViewPager.adapter = null
            // Stops here because both branches need screens[0].
            if (model.screens.isEmpty()) return@run
            if (model.isDownloaded) {
                // The local screen list is read on the IO thread, and the activity is checked
                // again on the main thread because it may have finished during the read.
                AppExecutors.executeOnIoThread {
                    val screens = DyLocalPrefRepository
                        .loadPreviewIconPackScreens(
                            applicationContext,
                            model.uuid
                        )
                    AppExecutors.executeOnMainThread {
                        if (isFinishing || isDestroyed) return@executeOnMainThread
                        // A pack marked downloaded but with no local screens still gets its blur
                        // from the remote URL of its first screen.
                        if (screens.isNotEmpty()) {
                            Glide.with(this@DyIconPackDetailActivity)
                                .load(File(screens[0]))
                                .transform(BlurBitmapTransform(applicationContext))
                                .into(imageBlur)
                        } else {
                            Glide.with(this@DyIconPackDetailActivity)
                                .load(model.screens[0].toIconPackUrl())
                                .transform(
                                    BlurBitmapTransform(applicationContext)
                                )
                                .into(imageBlur)
                        }
                    }
                }
            } else {
                Glide.with(this)
                    .load(model.screens[0].toIconPackUrl())
                    .transform(
                        BlurBitmapTransform(applicationContext)
                    )
                    .into(imageBlur)
            }
        }
    }

    override fun downloaded(model: DyIconPackEntity) {
        // The flag is set before stateUpdate so the local-file branch is taken.
        model.isDownloaded = true
        stateUpdate(model)
    }

    override fun requestDelete() {
        itemModel?.let {
            it.deleteDownload(applicationContext)
            it.isDownloaded = false
            stateUpdate(it)
            recyclerAdapter.setIconPack(it)
            // Only when the deleted pack is the stored current icon pack are the adapter and
            // launcher reset, while the delete broadcast with the pack id is sent in every case.
            DyLocalPrefRepository.getIconPack(applicationContext).let { value ->
                if (value == it.uuid) {
                    recyclerAdapter.resetToDefaultTheme()
                    LocalBroadcastManager
                        .getInstance(applicationContext)
                        .sendBroadcast(Intent("com.dy.theme.action.ACTION_RESET_LAUNCHER"))
                }
            }
            LocalBroadcastManager
                .getInstance(applicationContext)
                .sendBroadcast(
                    Intent("com.dy.theme.action.ACTION_ICON_DELETE")
                        .putExtra("extra_id", it.id)
                )
        }
    }

    fun onItemSelected(position: Int) {
        // Without a loaded pack there are no screens to page through.
        if (itemModel == null) {
            return
        }
        disableAutoScroll()
        // The pager is built only once per model and reused until stateUpdate clears it.
        if (mViewPager.adapter == null) {
            mViewPager.adapter = getPagerAdapter(itemModel!!) {
                onHideItemSelected()
            }
        }
        // Jumps to the tapped screen without animation before the full view appears.
        mViewPager.setCurrentItem(position, false)
        fullView.visibility = View.VISIBLE
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }

    private fun onHideItemSelected() {
        // Passes the page the user ended on back to the list so it lines up with the pager.
        recyclerAdapter.setPosition(mViewPager.currentItem)
        fullView.visibility = View.INVISIBLE
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    fun getPagerAdapter(
        themePojo: DyIconPackEntity,
        onTap: (Int) -> Unit
    ): PromoPager {
        // The pager starts with the remote screen list and is returned at once, so for downloaded
        // packs the local paths arrive later through update.
        val pagerAdapter =
            PromoPager(
                this, themePojo.screens.toMutableList(),
                false, onTap
            )
        if (themePojo.isDownloaded) {
            AppExecutors.executeOnIoThread {
                val screens = DyLocalPrefRepository
                    .loadPreviewIconPackScreens(
                        applicationContext,
                        themePojo.uuid
                    )
                // An empty local list leaves the remote screens in place.
                if (screens.isNotEmpty())
                    AppExecutors.executeOnMainThread {
                        pagerAdapter.update(
                            true,
                            screens
                        )
                    }
            }
        }
        return pagerAdapter
    }

    override fun getShareId(): String {
        // Before a pack is loaded, the share id falls back to the id field as text.
        return itemModel?.uuid ?: id.toString()
    }

    override fun exitOnBackPressed() {
        // Back first closes the full-screen preview and only finishes the activity when the
        // preview is hidden.
        if (fullView.visibility == View.VISIBLE) {
            onHideItemSelected()
        } else {
            finish()
        }
    }

    override fun initVm() {
        viewModel = ViewModelProvider(this)[DyIconPackDetailVM::class.java]
    }

    override fun getLayoutId(): Int = R.layout.activity_dyiconpack_details

    override fun getItemTitle(): String = itemModel?.name ?: ""

    override fun prepareMenu(menu: PopupMenu): Boolean {
        // Delete is shown only for a downloaded pack; a null model counts as not downloaded.
        menu.menu.findItem(R.id.delete)
            .isVisible = itemModel?.isDownloaded == true
        return false
    }

    override fun setViews() {
        mViewContent.visibility = View.INVISIBLE
        recyclerView.adapter = recyclerAdapter
        // A missing "id" extra goes straight to error() with no load.
        intent.getStringExtra("id")?.let {
            lifecycleScope.launch {
                progressDetail.visibility = View.VISIBLE
                loadNextIcon(it)
            }
        } ?: error()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun disableAutoScroll() {
        recyclerAdapter.disable()
    }

    companion object {
        fun start(activity: Activity, id: String, source: String) {
            // Reusing the running detail activity avoids stacking detail screens; otherwise a new
            // one starts for a result with request code 11.
            if (activity is DyIconPackDetailActivity) {
                activity.loadNextIcon(id)
            } else activity.startActivityForResult(
                Intent(activity, DyIconPackDetailActivity::class.java)
                    .putExtra("id", id)
                    .putExtra("src", source),
                11
            )
        }
    }
}
