/*
 * Lists wallpapers through DyBaseListFragment and keeps them current from local broadcasts.
 * Registration in onCreate and removal in onDestroy happen only on Android N and newer, so on
 * older versions none of these actions reach the list. An update action makes the adapter refresh
 * its wallpaper id, while a download or delete makes it reload its data. In both cases the view
 * model is first asked to refresh download status.
 */
package com.welrovan.smart.android.beta.dytheme.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.welrovan.smart.android.beta.dytheme.R
import com.welrovan.smart.android.beta.dytheme.adapter.DyWallpaperAdapter
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity
import com.welrovan.smart.android.beta.dytheme.fragment.DyDownloadsFragment.Companion.ACTION_WALLPAPER_DELETE
import com.welrovan.smart.android.beta.dytheme.fragment.DyDownloadsFragment.Companion.ACTION_WALLPAPER_DOWNLOAD
import com.welrovan.smart.android.beta.dytheme.fragment.DyDownloadsFragment.Companion.ACTION_WALLPAPER_UPDATE
import com.welrovan.smart.android.beta.dytheme.fragmentx.DyBaseListFragment
import com.welrovan.smart.android.beta.dytheme.vm.DyWallpaperVM

class DyWallpaperFragment :DyBaseListFragment<DyWallpaperEntity>() {

    companion object {
        fun newInstance(): Fragment {
            return DyWallpaperFragment()
        }
    }

    override fun getNameRes(): Int = R.string.dy_nav_wall
    override fun getTagType(): TagType = TagType.Wallpaper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocalBroadcastManager.getInstance(requireActivity().applicationContext).registerReceiver(broadCastListener, IntentFilter().apply {
                addAction(ACTION_WALLPAPER_UPDATE)
                addAction(ACTION_WALLPAPER_DOWNLOAD)
                addAction(ACTION_WALLPAPER_DELETE)
            })
        }
    }

    override fun initAdapter() {
        recyclerAdapter = DyWallpaperAdapter(requireActivity())
        viewModel = ViewModelProvider(this).get(DyWallpaperVM::class.java)
    }

    private val broadCastListener = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Example: ACTION_WALLPAPER_UPDATE takes this branch and calls updateWallId, never
            // update. ACTION_WALLPAPER_DOWNLOAD or ACTION_WALLPAPER_DELETE fall to the second
            // branch, and any other action does nothing.
            if (intent?.action == ACTION_WALLPAPER_UPDATE) {
                viewModel.updateDownloadStatus("")
                // recyclerAdapter is declared with the base class's type, so this is-check is what
                // lets the cast to DyWallpaperAdapter for updateWallId succeed.
                if (isAdapterInitialized() && recyclerAdapter is DyWallpaperAdapter) {
                    (recyclerAdapter as DyWallpaperAdapter).updateWallId()
                }
            } else if (intent?.action == ACTION_WALLPAPER_DOWNLOAD || intent?.action == ACTION_WALLPAPER_DELETE) {
                viewModel.updateDownloadStatus("")
                if (isAdapterInitialized()) {
                    recyclerAdapter.update()
                }
            }
        }
    }

    override fun onDestroy() {
        // Uses the same version check as onCreate, so unregister is attempted only for a receiver
        // that was registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocalBroadcastManager.getInstance(requireActivity().applicationContext).unregisterReceiver(broadCastListener)
        }
        super.onDestroy()
    }
}
