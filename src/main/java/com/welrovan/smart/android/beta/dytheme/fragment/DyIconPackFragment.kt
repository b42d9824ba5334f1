/*
 * Shows icon packs through DyBaseListFragment, supplying the title resource, TagType, adapter and
 * view model it needs. A receiver on the app-wide LocalBroadcastManager is registered in onCreate
 * and removed in onDestroy. For the fragment's whole life, an icon download or delete broadcast
 * makes the adapter reload its data.
 */
package com.welrovan.smart.android.beta.dytheme.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.welrovan.smart.android.beta.dytheme.R
import com.welrovan.smart.android.beta.dytheme.adapter.DyIconPackAdapter
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyIconPackEntity
import com.welrovan.smart.android.beta.dytheme.fragment.DyDownloadsFragment.Companion.ACTION_ICON_DELETE
import com.welrovan.smart.android.beta.dytheme.fragment.DyDownloadsFragment.Companion.ACTION_ICON_DOWNLOAD
import com.welrovan.smart.android.beta.dytheme.fragmentx.DyBaseListFragment
import com.welrovan.smart.android.beta.dytheme.vm.DyIconPackVM

class DyIconPackFragment : DyBaseListFragment<DyIconPackEntity>() {

    companion object {
        fun newInstance(): Fragment {
            return DyIconPackFragment()
        }
    }

    override fun getNameRes(): Int = R.string.dy_nav_icon
    override fun getTagType(): TagType = TagType.IconPack

    /**
     * Kept as a field so that onCreate and onDestroy hand the same receiver object to register and
     * unregister.
     */
    private val broadcastListener = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.e("Theme Action", "action? ${intent?.action}")
            when (intent?.action) {
                ACTION_ICON_DOWNLOAD, ACTION_ICON_DELETE -> {
                    // The receiver is live from onCreate whether or not initAdapter has assigned
                    // recyclerAdapter yet, so this check skips refreshes that would touch it too
                    // early.
                    if (isAdapterInitialized()) {
                        recyclerAdapter.update()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LocalBroadcastManager.getInstance(requireActivity().applicationContext).registerReceiver(broadcastListener, IntentFilter().apply {
            addAction(ACTION_ICON_DOWNLOAD)
            addAction(ACTION_ICON_DELETE)
        })
    }

    override fun initAdapter() {
        // The adapter and the view model are both assigned in this one call, so code that checks
        // one is set can rely on the other being set too.
        recyclerAdapter = DyIconPackAdapter(requireActivity())
        viewModel = ViewModelProvider(this).get(DyIconPackVM::class.java)
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(requireActivity().applicationContext).unregisterReceiver(broadcastListener)
        super.onDestroy()
    }
}
