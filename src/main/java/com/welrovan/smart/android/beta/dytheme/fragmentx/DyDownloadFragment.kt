/*
 * Shows the user's downloaded themes and wallpapers in two lists, with a switch that toggles the
 * light or dark theme. Each reload runs on the IO dispatcher in the fragment's lifecycleScope and
 * reads from the repository singletons using the application context. It then launches a
 * Main-dispatcher block that hands the copied lists to the adapters through setItems. The two
 * adapters are lateinit fields set in onViewCreated, and every reload path reads them. A local
 * broadcast receiver is registered in onCreate and unregistered in onDestroy, and it maps
 * download, delete and update actions to partial or full reloads.
 */
package com.welrovan.smart.android.beta.dytheme.fragmentx

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.welrovan.smart.android.beta.common.Crash
import com.welrovan.smart.android.beta.dytheme.DynamicThemesActivity
import com.welrovan.smart.android.beta.dytheme.R
import com.welrovan.smart.android.beta.dytheme.ViewAllActivity
import com.welrovan.smart.android.beta.dytheme.adapterx.DyDownloadThemeAdapter
import com.welrovan.smart.android.beta.dytheme.adapterx.DyDownloadWallAdapter
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity
import com.welrovan.smart.android.beta.dytheme.fragment.DyDownloadsFragment
import com.welrovan.smart.android.beta.dytheme.fragment.IFragmentCallback
import com.welrovan.smart.android.beta.dytheme.repository.DyIconPackRepository
import com.welrovan.smart.android.beta.dytheme.repository.DyThemeRepository
import com.welrovan.smart.android.beta.dytheme.repository.DyWallpaperRepository
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils
import com.welrovan.smart.android.beta.theme.widget.StickySwitch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DyDownloadFragment : Fragment(), IFragmentCallback {

    companion object {
        /**
         * Takes no arguments, so no arguments Bundle is attached.
         */
        fun newInstance(): DyDownloadFragment {
            return DyDownloadFragment()
        }
    }

    /**
     * Assigned in onViewCreated, and reading either field before then throws
     * UninitializedPropertyAccessException, so reloads must not reach the Main-thread blocks
     * before the view exists.
     */
    internal lateinit var recyclerAdapterTheme: DyDownloadThemeAdapter
    internal lateinit var recyclerAdapterWall: DyDownloadWallAdapter

    override fun getScreenName(): String {
        return titleName
    }

    /**
     * Becoming visible and an explicit reload both refresh both lists from storage, not just one.
     */
    override fun onVisible() {
        reloadList()
    }

    override fun reload() {
        reloadList()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_dy_downloads, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerViewTheme = view.findViewById<RecyclerView>(R.id.recyclerViewTheme)
        val recyclerViewWallpaper = view.findViewById<RecyclerView>(R.id.recyclerViewWallpaper)

        view.findViewById<TextView>(R.id.header_title).text = titleName

        recyclerAdapterTheme = DyDownloadThemeAdapter(this)
        recyclerViewTheme.adapter = recyclerAdapterTheme

        recyclerAdapterWall = DyDownloadWallAdapter(this)
        // Only the wallpaper adapter gets placeholder text here.
        recyclerAdapterWall.setEmptyPlaceHolderText(resources.getString(R.string.empty_wall))
        recyclerViewWallpaper.adapter = recyclerAdapterWall

        val txtShowTheme = view.findViewById<View>(R.id.txt_show_theme)
        txtShowTheme.setVisibility(View.VISIBLE)
        txtShowTheme.setOnClickListener {
            // When the fragment is detached, activity is null and the click is ignored.
            val activity = activity ?: return@setOnClickListener
            ViewAllActivity.openViewAll(activity, TagType.Theme)
        }

        val txtShowWall = view.findViewById<View>(R.id.txt_show_wall)
        txtShowWall.setVisibility(View.VISIBLE)
        txtShowWall.setOnClickListener {
            val activity = activity ?: return@setOnClickListener
            ViewAllActivity.openViewAll(activity, TagType.Wallpaper)
        }

        val stickySwitch = view.findViewById<StickySwitch>(R.id.stickySwitch)
        // Sets the starting position from the current mode: RIGHT when ThemeUtils.isDark is true,
        // LEFT otherwise, so RIGHT always means dark in this switch.
        stickySwitch.setDirection(if (ThemeUtils.isDark) StickySwitch.Direction.RIGHT else StickySwitch.Direction.LEFT)

        stickySwitch.setOnSelectedChangeListener(object : StickySwitch.OnSelectedChangeListener {
            override fun onSelectedChange(direction: StickySwitch.Direction, text: String) {
                // Records a dark or light screen view for each toggle, before any theme change is
                // attempted.
                Crash.logScreenView(if (direction == StickySwitch.Direction.RIGHT) Crash.Screens.ThemeModeDark else Crash.Screens.ThemeModeLight, "DyDownloads", DyDownloadsFragment::class.java)

                val activity = activity

                // The theme is switched only when the host is a DynamicThemesActivity; under any
                // other host the toggle is only logged.
                if (activity is DynamicThemesActivity) {
                    activity.switchTheme(direction == StickySwitch.Direction.RIGHT)
                }
            }
        })

        // Runs after both adapters are assigned, so the Main-thread block can safely call
        // setItems.
        reloadList()
    }

    private fun reloadList() {
        // Returns before loading anything if the fragment has no activity, so a detached fragment
        // leaves its lists unchanged.
        lifecycleScope.launch(Dispatchers.IO) {
            val activity = activity ?: return@launch

            val context = activity.applicationContext

            val iconPacks = DyThemeRepository.getInstance().loadDownloads(context)

            val list = DyWallpaperRepository.getInstance().loadDownloads(context)

            // iconPacks holds the theme repository's downloads. Both lists are copied with
            // toMutableList and delivered on the Main dispatcher, where the views may be touched.
            lifecycleScope.launch(Dispatchers.Main, block = DyDownloadFragmentReloadListClosure1x1x1(this@DyDownloadFragment, iconPacks.toMutableList(), list.toMutableList()))
        }
    }

    private fun reloadTheme() {
        lifecycleScope.launch(Dispatchers.IO) {
            // Unlike reloadList, this uses requireActivity, which throws IllegalStateException
            // when the fragment is not attached instead of returning.
            val activity = requireActivity()

            val context = activity.applicationContext

            val themes = DyThemeRepository.getInstance().loadDownloads(context)

            // Refreshes the adapter's applied-theme state before the new theme list is posted.
            recyclerAdapterTheme.reloadAppliedTheme()

            lifecycleScope.launch(Dispatchers.Main, block = DyDownloadFragmentReloadThemeClosure1x1(this@DyDownloadFragment, themes.toMutableList()))
        }
    }

    private fun reloadWallpapers() {
        lifecycleScope.launch(Dispatchers.IO) {
            val activity = requireActivity()

            val context = activity.applicationContext

            // Reloads only the wallpaper list, leaving the theme list as it is.
            val list = DyWallpaperRepository.getInstance().loadDownloads(context)

            lifecycleScope.launch(Dispatchers.Main, block = DyDownloadFragmentReloadWallpapersClosure1x1(this@DyDownloadFragment, list.toMutableList()))
        }
    }

    private fun reloadIcons() {
        lifecycleScope.launch(Dispatchers.IO) {
            val activity = requireActivity()

            val context = activity.applicationContext

            DyIconPackRepository.getInstance().loadDownloads(context)

            lifecycleScope.launch(Dispatchers.Main) {
            }
        }
    }

    /**
     * Always resolves to the same string resource, which backs titleName, the header and the
     * screen name.
     */
    private val nameRes: Int
        @StringRes
        get() {

            return R.string.dy_nav_dl
        }

    private val broadCastListener = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d(titleName, "action:" + (intent?.action ?: " NONE"))
            // Example: ACTION_THEME_DELETE reloads only themes, and ACTION_WALLPAPER_DOWNLOAD
            // reloads only wallpapers. Icon actions do nothing, and anything else, including a
            // null intent, falls back to a full reload.
            when (intent?.action) {
                "com.dy.theme.action.ACTION_THEME_DOWNLOAD", "com.dy.theme.action.ACTION_THEME_DELETE" -> reloadTheme()
                "com.dy.theme.action.ACTION_WALLPAPER_DOWNLOAD", "com.dy.theme.action.ACTION_WALLPAPER_DELETE" -> reloadWallpapers()
                "com.dy.theme.action.ACTION_WALLPAPER_UPDATE" -> {
                    // Updates the wallpaper adapter in place without reading the repository again.
                    recyclerAdapterWall.updateWallId()
                }
                "com.dy.theme.action.ACTION_ICON_DOWNLOAD", "com.dy.theme.action.ACTION_ICON_DELETE" -> {
                }
                else -> reloadList()
            }
        }
    }

    /**
     * Registered for the fragment's whole lifetime, not just while its view exists. It uses the
     * application context, so onDestroy must unregister from the same LocalBroadcastManager
     * instance.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.dy.theme.action.ACTION_THEME_DOWNLOAD")
        intentFilter.addAction("com.dy.theme.action.ACTION_THEME_DELETE")
        intentFilter.addAction("com.dy.theme.action.ACTION_WALLPAPER_DOWNLOAD")
        intentFilter.addAction("com.dy.theme.action.ACTION_WALLPAPER_DELETE")
        intentFilter.addAction("com.dy.theme.action.ACTION_ICON_DOWNLOAD")
        intentFilter.addAction("com.dy.theme.action.ACTION_ICON_DELETE")
        // The wallpaper update action is added only on API 24 and above, so on older devices its
        // branch in the receiver is never reached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intentFilter.addAction("com.dy.theme.action.ACTION_WALLPAPER_UPDATE")
        }
        LocalBroadcastManager.getInstance(requireActivity().applicationContext).registerReceiver(broadCastListener, intentFilter)
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy, while requireActivity can still return the activity.
        LocalBroadcastManager.getInstance(requireActivity().applicationContext).unregisterReceiver(broadCastListener)
        super.onDestroy()
    }

    /**
     * Reads resources, so it works only while the fragment is attached to a context.
     */
    val titleName: String
        get() {
            return resources.getString(nameRes)
        }
}

// Pushes the reloaded themes and wallpapers into both adapters.
internal class DyDownloadFragmentReloadListClosure1x1x1(
  private val fragment: DyDownloadFragment,
  private val themes: MutableList<DyThemeEntity>,
  private val wallpapers: MutableList<DyWallpaperEntity>
) : suspend (CoroutineScope) -> Unit {
  /**
   * Runs on the Main dispatcher and replaces the contents of both adapters with the lists captured
   * when the block was built.
   */
  override suspend fun invoke(scope: CoroutineScope) {
    fragment.recyclerAdapterTheme.setItems(themes)
    fragment.recyclerAdapterWall.setItems(wallpapers)
  }
}

/**
 * Replaces only the theme adapter's items, for broadcasts that touch themes.
 */
internal class DyDownloadFragmentReloadThemeClosure1x1(
  private val fragment: DyDownloadFragment,
  private val themes: MutableList<DyThemeEntity>
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    fragment.recyclerAdapterTheme.setItems(themes)
  }
}

/**
 * Replaces only the wallpaper adapter's items, for broadcasts that touch wallpapers.
 */
internal class DyDownloadFragmentReloadWallpapersClosure1x1(
  private val fragment: DyDownloadFragment,
  private val wallpapers: MutableList<DyWallpaperEntity>
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    fragment.recyclerAdapterWall.setItems(wallpapers)
  }
}
