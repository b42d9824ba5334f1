package com.welrovan.smart.android.beta.dytheme

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.view.WindowManager
import android.widget.PopupMenu
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.welrovan.smart.android.beta.dytheme.adapter.DetailsThemesAdapter
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository
import com.welrovan.smart.android.beta.dytheme.repository.DyThemeRepository
import com.welrovan.smart.android.beta.dytheme.utils.deleteDownload
import com.welrovan.smart.android.beta.dytheme.utils.toThemeUrl
import com.welrovan.smart.android.beta.dytheme.vm.DyThemeDetailVM
import com.welrovan.smart.android.beta.theme.api.AppExecutors
import com.welrovan.smart.android.beta.theme.image.BlurBitmapTransform
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils
import java.io.File

/**
 * Detail screen for one theme entity. setViews starts loading from the "pName" extra, and
 * initModel takes the loaded entity and fills the list adapter, the like state and the full-screen
 * preview pager.
 */
class DyThemeDetailActivity : BaseDetailActivity<DyThemeEntity>() {

  /**
   * Full-screen screenshot pager, shown through fullView when a screenshot is chosen; a tap on a
   * page hides it again and reports that page index back.
   */
  private val mViewPagerFull by lazy { findViewById<ViewPager>(R.id.vp_themes_detail) }

  private val recyclerAdapter by lazy { DetailsThemesAdapter(this) }

  override fun initVm() {
    viewModel = ViewModelProvider(this)[DyThemeDetailVM::class.java]
  }

  override fun getLayoutId(): Int {
    return R.layout.activity_dytheme_details
  }

  override fun setViews() {
    recyclerView.adapter = recyclerAdapter
    // A missing "pName" extra ends setup through error() before any loading starts; "src" defaults
    // to "" when extras exist and is null when there are none.
    val packageName = intent.getStringExtra("pName") ?: return error()
    loadTheme(packageName, intent.extras?.getString("src", ""))
  }

  override fun onDestroy() {
    super.onDestroy()
  }

  /**
   * Public so the companion start can reload another theme inside an already open detail screen;
   * the lambda given to init calls error(), and the list is scrolled back to its first item.
   */
  fun loadTheme(pName: String, source: String?) {
    updateProgress(true)
    viewModel.init(applicationContext, pName, source) {
      error()
    }
    recyclerView.smoothScrollToPosition(0)
  }

  override fun getItemType(): TagType {
    return TagType.Theme
  }

  /**
   * A null model is handled as a load failure. itemModel and id are stored first because
   * getShareId, onLike, postLike and requestDelete all read them.
   */
  override fun initModel(model: DyThemeEntity?) {
    if (model == null) {
      error()
      return
    }
    itemModel = model
    id = model.id
    updateProgress(false)
    tvName.text = model.name
    recyclerAdapter.setTheme(model)
    updateLike(model.isLiked)
    recyclerAdapter.update()
    updateDownloadState(model)
  }

  override fun getShareId(): String {
    // Prefers the uuid and falls back to the numeric id as text, so with no model and id 42 the
    // result is "42".
    return itemModel?.uuid ?: id.toString()
  }

  /**
   * Returns false when no model is loaded or when the repository call yields null.
   */
  override suspend fun onLike(): Boolean {
    if (itemModel == null) return false
    return DyThemeRepository.getInstance().likeItem(
      applicationContext,
      itemModel!!,
    ) ?: false
  }

  /**
   * Updates the stored model and redraws only adapter position 0.
   */
  override fun postLike(result: Boolean) {
    itemModel?.apply {
      isLiked = result
      recyclerAdapter.setTheme(this)
      recyclerAdapter.notifyItemChanged(0)
    }
  }

  /**
   * Rebuilds the pager on every call, so both download and delete refresh the previews; it returns
   * early once the activity is finishing or destroyed.
   */
  private fun updateDownloadState(model: DyThemeEntity) {
    if (isFinishing || isDestroyed) return
    mViewPagerFull.adapter = getPagerAdapter(model) { onHideItemSelected(it) }
    mViewPagerFull.adapter?.let {
      // Keeping as many offscreen pages as there are pages holds every page alive, e.g. five
      // screenshots keep all five created.
      mViewPagerFull.offscreenPageLimit = it.count
    }
    if (model.screens.isNotEmpty()) {
      val activity = this
      val options = RequestOptions().transform(BlurBitmapTransform(applicationContext))
      // For a downloaded theme, local preview paths are read on the IO thread, then Glide runs on
      // the main thread only if the activity is still alive, using the first local file or else
      // the first remote screenshot; otherwise the remote screenshot is loaded directly.
      if (model.isDownloaded) {
        AppExecutors.executeOnIoThread {
          val paths = DyLocalPrefRepository.loadPreviewThemeScreensIO(
            applicationContext,
            model.packageName,
          )
          AppExecutors.executeOnMainThread {
            if (!activity.isFinishing && !activity.isDestroyed) {
              if (paths.isNotEmpty()) {
                Glide.with(activity)
                  .load(File(paths[0]))
                  .apply(options)
                  .into(imageBlur)
              } else {
                Glide.with(activity)
                  .load(model.screens[0].toThemeUrl())
                  .apply(options)
                  .into(imageBlur)
              }
            }
          }
        }
      } else {
        Glide.with(this)
          .load(model.screens[0].toThemeUrl())
          .apply(options)
          .into(imageBlur)
      }
    }
  }

  /**
   * The flag is set before redrawing so updateDownloadState takes the local-preview branch.
   */
  override fun downloaded(model: DyThemeEntity) {
    model.isDownloaded = true
    updateDownloadState(model)
  }

  override fun isApplied(): Boolean {
    return recyclerAdapter.isApplied()
  }

  /**
   * Removes the files, clears the flag and refreshes the previews and adapter. If the deleted
   * theme is the current icon pack and resetToDefaultTheme returns false, row 0 is redrawn by hand
   * and a launcher reset is broadcast. A delete broadcast carrying id is sent in both cases.
   */
  override fun requestDelete() {
    itemModel?.apply {
      deleteDownload(applicationContext)
      isDownloaded = false
      updateDownloadState(this)
      recyclerAdapter.setTheme(this)
      if (DyLocalPrefRepository.getIconPack(applicationContext) == packageName) {
        if (!recyclerAdapter.resetToDefaultTheme()) {
          recyclerAdapter.notifyItemChanged(0)
        }
        LocalBroadcastManager.getInstance(applicationContext)
          .sendBroadcast(Intent("com.dy.theme.action.ACTION_RESET_LAUNCHER"))
      } else {
        recyclerAdapter.notifyItemChanged(0)
      }
      LocalBroadcastManager.getInstance(applicationContext)
        .sendBroadcast(
          Intent("com.dy.theme.action.ACTION_THEME_DELETE")
            .putExtra("extra_id", id),
        )
    }
  }

  /**
   * A tap on an already liked item does nothing, so likes are never undone from this screen.
   */
  override fun onLikeTap(v: View?) {
    if (itemModel != null && itemModel!!.isLiked) {
      //already liked
      return
    } else {
      super.onLikeTap(v)
    }
  }

  override fun getItemTitle(): String {
    return itemModel?.name ?: ""
  }

  /**
   * Stops the adapter's auto scroll, jumps the pager to the chosen screenshot and shows fullView
   * with the window in full screen.
   */
  fun onItemSelected(item: Int) {
    disableAutoScroll()
    mViewPagerFull.setCurrentItem(item, true)
    fullView.visibility = View.VISIBLE
    window.setFlags(
      WindowManager.LayoutParams.FLAG_FULLSCREEN,
      WindowManager.LayoutParams.FLAG_FULLSCREEN,
    )
  }

  /**
   * Reverses onItemSelected and passes the current page to the adapter so the list follows the
   * page last viewed.
   */
  private fun onHideItemSelected(it: Int) {
    recyclerAdapter.setPosition(it)
    fullView.visibility = View.INVISIBLE
    window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
  }

  /**
   * The pager starts with the entity's screenshot list; for a downloaded theme, local previews
   * loaded on the IO thread replace it via update(true, ...) on the main thread, but only when
   * non-empty and the activity is still alive.
   */
  fun getPagerAdapter(themePojo: DyThemeEntity, onTap: (Int) -> Unit): PromoPager {
    val pager = PromoPager(
      this,
      themePojo.screens.toMutableList(),
      false,
      onTap,
    )
    if (themePojo.isDownloaded) {
      val activity = this
      AppExecutors.executeOnIoThread {
        val string =
          DyLocalPrefRepository.loadPreviewThemeScreens(applicationContext, themePojo.packageName)
        if (string.isNotEmpty()) {
          AppExecutors.executeOnMainThread {
            if (!activity.isFinishing && !activity.isDestroyed) pager.update(true, string)
          }
        }
      }
    }
    return pager
  }

  /**
   * Back first closes the full-screen preview; only a back press with it hidden finishes the
   * activity.
   */
  override fun exitOnBackPressed() {
    if (fullView.visibility == View.VISIBLE) {
      onHideItemSelected(mViewPagerFull.currentItem)
    } else {
      finish()
    }
  }

  override fun prepareMenu(menu: PopupMenu): Boolean {
    // The delete entry is visible only for a downloaded model; a null model hides it.
    menu.menu.findItem(R.id.delete).isVisible = itemModel?.isDownloaded == true
    return false
  }

  private fun disableAutoScroll() {
    recyclerAdapter.disable()
  }

  companion object {

    /**
     * Shown when the requested theme is this app's own package; confirming applies that package
     * through ThemeUtils.applyTheme.
     */
    private fun showAlertDefault(ac: Activity) {
      AlertDialog.Builder(ac)
        .setTitle(com.welrovan.smart.android.beta.snakegame.R.string.reset_theme_title)
        .setMessage(com.welrovan.smart.android.beta.snakegame.R.string.reset_theme_message)
        .setPositiveButton(com.welrovan.smart.android.beta.snakegame.R.string.reset_btn_yes) { _, _ ->
          ThemeUtils.applyTheme(ac, "com.welrovan.smart.android.beta")
        }
        .setNegativeButton(com.welrovan.smart.android.beta.snakegame.R.string.reset_btn_no, null)
        .create().show()
    }

    /**
     * Own package opens the dialog; an open detail screen reloads in place; any other activity
     * launches this one with request code 11.
     */
    fun start(activity: Activity, packageName: String, source: String) {
      if (packageName == activity.packageName) {
        return showAlertDefault(activity)
      }
      if (activity is DyThemeDetailActivity) {
        activity.loadTheme(packageName, source)
      } else {
        Intent(activity, DyThemeDetailActivity::class.java)
          .apply {
            putExtra("pName", packageName)
              .putExtra("src", source)
          }.also {
            activity.startActivityForResult(
              it,
              11,
            )
          }
      }
    }

    /**
     * From DynamicThemesActivity, when shouldShowWatchButton is true, startWatch runs first and
     * the detail opens only if its callback gets true; the source is always "".
     */
    fun start(activity: Activity, theme: DyThemeEntity) {
      if (theme.packageName == activity.packageName) {
        return showAlertDefault(activity)
      }
      if (activity is DynamicThemesActivity && activity.shouldShowWatchButton(theme)) {
        activity.startWatch {
          if (it) {
            start(activity, theme.packageName, "")
          }
        }
      } else if (activity is DyThemeDetailActivity) {
        activity.loadTheme(theme.packageName, "")
      } else {
        start(activity, theme.packageName, "")
      }
    }
  }
}
