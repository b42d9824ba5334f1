/*
 * Lists themes through DyBaseListFragment with its own title, TagType, adapter and view model. It
 * listens on the app-wide LocalBroadcastManager from onCreate to onDestroy. Unlike the icon pack
 * list, it answers a theme download or delete by asking the view model to refresh download status
 * instead of reloading the adapter directly.
 */
package com.welrovan.smart.android.beta.dytheme.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.welrovan.smart.android.beta.dytheme.R
import com.welrovan.smart.android.beta.dytheme.adapter.DyThemeAdapter
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.fragment.DyDownloadsFragment.Companion.ACTION_THEME_DELETE
import com.welrovan.smart.android.beta.dytheme.fragment.DyDownloadsFragment.Companion.ACTION_THEME_DOWNLOAD
import com.welrovan.smart.android.beta.dytheme.fragmentx.DyBaseListFragment
import com.welrovan.smart.android.beta.dytheme.vm.DyThemeVM

class DyThemeFragment :DyBaseListFragment<DyThemeEntity>() {

    companion object {
        fun newInstance(): Fragment {
            return DyThemeFragment()
        }
    }

    override fun getNameRes(): Int = R.string.dy_nav_theme
    override fun getTagType(): TagType = TagType.Theme

    override fun initAdapter() {
        recyclerAdapter = DyThemeAdapter(requireActivity())
        viewModel = ViewModelProvider(this).get(DyThemeVM::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LocalBroadcastManager.getInstance(requireActivity().applicationContext).registerReceiver(broadcastListener, IntentFilter().apply {
            addAction(ACTION_THEME_DOWNLOAD)
            addAction(ACTION_THEME_DELETE)
        })
    }

    /**
     * This is declared below onCreate, but as a property initializer it is created when the
     * fragment is constructed, so it already exists when onCreate registers it.
     */
    private val broadcastListener = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                ACTION_THEME_DOWNLOAD, ACTION_THEME_DELETE -> {
                    // Only the adapter is checked, yet viewModel is assigned in the same
                    // initAdapter call, so this check also keeps the view model from being read
                    // before it is set.
                    if (isAdapterInitialized()) {
                        viewModel.updateDownloadStatus("")
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(requireActivity().applicationContext).unregisterReceiver(broadcastListener)
        super.onDestroy()
    }
}
