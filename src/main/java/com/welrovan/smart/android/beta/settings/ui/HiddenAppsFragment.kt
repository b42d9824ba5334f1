/*
 * Shows a settings screen that lists every launcher activity marked hidden, across all user
 * profiles, in a four-column grid. query scans the LauncherApps activity lists through
 * AppExecutors.executeOnIoThread and keeps entries that CMMAppFilter reports hidden. It sorts them
 * by label and hands them to LeanHideAppsAdapter through executeOnMainThread, which swaps its
 * single loading cell for app cells or an empty cell. Tapping an app launches it, and a long press
 * offers unhide. The add button, the empty cell and the lock menu item push other fragments into
 * content_settings with back-stack entries.
 */
package com.welrovan.smart.android.beta.settings.ui

import android.app.Activity
import android.app.ActivityOptions
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.LauncherApps
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.launcher3.Utilities
import com.android.launcher3.util.ComponentKey
import com.welrovan.smart.android.beta.R
import com.welrovan.smart.android.beta.SharedValues
import com.welrovan.smart.android.beta.settings.LockSetting
import com.welrovan.smart.android.beta.theme.api.AppExecutors
import com.welrovan.smart.androidx.CMMAppFilter
import com.welrovan.smart.android.beta.snakegame.R as GameR
import com.welrovan.smart.android.beta.widget.R as WidgetR

import java.lang.ref.WeakReference
import java.util.Locale

class HiddenAppsFragment : BaseSettingFragment() {
    /**
     * Created in onCreateView and null before it, so results that query delivers before the view
     * exists are dropped by the safe call.
     */
    private var adapter: LeanHideAppsAdapter? = null
    /**
     * Hidden while a scan is running and shown again when its results arrive on the main executor.
     */
    private var btnBar: View? = null

    /**
     * Public hook to rescan. It does nothing once the activity is missing, finishing or destroyed.
     */
    fun reload() {
        query()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the lock item from onCreateOptionsMenu never reaches the options menu.
        setHasOptionsMenu(true)

    }

    /**
     * Uses three view types: 1 for an app cell, 2 for the empty placeholder and 3 for the loading
     * placeholder. The activity is held weakly, so click handlers and popups check that it still
     * exists before using it.
     */
    class LeanHideAppsAdapter(activity: FragmentActivity) :
        RecyclerView.Adapter<LeanHideAppsAdapter.ViewHolder>() {
        private var apps: MutableList<LocalAppInfo> = mutableListOf()
        /**
         * Starts true, so the first layout shows one loading cell until setApps runs.
         */
        private var loading = true
        private val activityWeakReference: WeakReference<FragmentActivity> =
            WeakReference(activity)
        val isAppsNotEmpty: Boolean
            get() = apps.isNotEmpty()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val holder: ViewHolder
            // Type 1 gets the app layout with a HideAppsViewHolder. Type 3 gets the loading
            // layout, and any other type, in practice 2, gets the empty layout.
            if (viewType != 1) {
                if (viewType != 3) {
                    val view = LayoutInflater.from(parent.context).inflate(
                        WidgetR.layout.hide_appitem_empty,
                        parent, false
                    )
                    holder = ViewHolder(view)
                } else {
                    val view = LayoutInflater.from(parent.context).inflate(
                        WidgetR.layout.hide_appitem_loading,
                        parent, false
                    )
                    holder = ViewHolder(view)
                }
            } else {
                val view = LayoutInflater.from(parent.context).inflate(
                    WidgetR.layout.hide_appitem2,
                    parent, false
                )
                holder = HideAppsViewHolder(view)
            }
            return holder
        }

        /**
         * App cells launch on tap and open the unhide menu on long press. The empty cell opens
         * HideAppsFragment, and the loading cell gets no listener.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            if (holder is HideAppsViewHolder) {
                val info = apps[position]
                holder.setAppInfo(info)
                holder.itemView.setOnClickListener { view ->
                    val activity = activityWeakReference.get()
                    if (activity != null) {
                        startActivitySafely(view, activity, info)
                    }
                }
                holder.itemView.setOnLongClickListener { view ->
                    showMenu(view, info)
                    true
                }
            } else if (holder.itemViewType == 2) {
                // The activity is read once at bind time, so if it is already gone the empty cell
                // stays unclickable.
                val activity = activityWeakReference.get()
                if (activity != null) {
                    holder.itemView.setOnClickListener {
                        activity.supportFragmentManager.beginTransaction()
                            .add(
                                WidgetR.id.content_settings,
                                HideAppsFragment.getInstance(false),
                                "tag_hideapps"
                            )
                            .addToBackStack("tag_hiddenapps").commit()
                    }
                }
            }
        }

        /**
         * Builds the long-press popup from app_hide_menu. It handles only menu_unhide and returns
         * false for any other item.
         */
        private fun showMenu(anchor: View, info: LocalAppInfo) {
            val activity = activityWeakReference.get()
            if (activity == null) {
                return
            }
            val applicationContext = activity.applicationContext
            val menu = PopupMenu(activity, anchor)
            menu.menuInflater.inflate(R.menu.app_hide_menu, menu.menu)
            menu.setOnMenuItemClickListener { item ->
                if (item.itemId == R.id.menu_unhide) {
                    try {
                        // Passing false here is the unhide action for this component and user
                        // pair.
                        CMMAppFilter.hideComponent(
                            applicationContext,
                            ComponentKey(info.componentName, info.user), false
                        )
                        // Removing by index lets RecyclerView animate the single removal. When the
                        // entry is not found, the code falls back to a full refresh.
                        val indexOf = apps.indexOf(info)
                        if (indexOf >= 0) {
                            apps.removeAt(indexOf)
                            notifyItemRemoved(indexOf)
                        } else {
                            apps.remove(info)
                            notifyDataSetChanged()
                        }
                    } catch (e: Exception) {
                        notifyDataSetChanged()
                    } finally {
                        // In finally, so the restart flag is set even if the filter call throws.
                        SharedValues.mShouldRestart = true
                    }
                    // Always rebinds every cell. When the last app is removed, the count stays 1
                    // and that cell becomes the empty placeholder.
                    notifyDataSetChanged()
                    return@setOnMenuItemClickListener true
                }
                false
            }
            menu.show()
        }

        override fun getItemViewType(position: Int): Int {
            // For example, while loading every position is 3. After loading with no apps the
            // single position is 2, and with five apps all five positions are 1.
            return if (loading) 3 else if (apps.isEmpty()) 2 else 1
        }

        override fun getItemCount(): Int {
            // Exactly one placeholder cell while loading or when the list is empty; otherwise one
            // cell per app.
            return if (apps.isNotEmpty() && !loading) apps.size else 1
        }

        /**
         * Reuses a selectable item layout but makes its checkbox INVISIBLE, which keeps its space
         * in the layout.
         */
        class HideAppsViewHolder(convertView: View) :
            ViewHolder(convertView) {
            private val apkIcon: ImageView
            private val apkName: TextView

            init {
                apkName = convertView.findViewById(WidgetR.id.TVappName)
                apkIcon = convertView.findViewById(WidgetR.id.IVappIcon)
                convertView.findViewById<View>(WidgetR.id.CBappSelect).visibility = View.INVISIBLE
            }

            fun setAppInfo(appInfo: LocalAppInfo) {
                apkIcon.setImageDrawable(appInfo.icon)
                apkName.text = appInfo.title
            }
        }

        /**
         * Copies into the adapter's own list, so later changes to the caller's list do not affect
         * it. It also ends the loading state before a full rebind.
         */
        fun setApps(apps: List<LocalAppInfo>) {
            this.apps.clear()
            this.apps.addAll(apps)
            loading = false
            notifyDataSetChanged()
        }

        /**
         * Plain holder used for the loading and empty placeholder cells.
         */
        open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_lock, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the lock item is handled here; every other item goes to the superclass.
        return if (item.itemId == R.id.lock) openLockSetting() else super.onOptionsItemSelected(item)
    }

    /**
     * Adds LockHiddenFragment and removes this fragment in one transaction, recorded under
     * "tag_hideapps" so Back restores this screen. requireActivity throws when the fragment is
     * detached, and that exception or any other from the transaction yields false.
     */
    private fun openLockSetting(): Boolean {
        return try {
            requireActivity().supportFragmentManager.beginTransaction()
                .add(
                    WidgetR.id.content_settings,
                    LockHiddenFragment(),
                    "tag_hiddenlock"

                )
                .remove(this)
                .addToBackStack("tag_hideapps").commit()
            true
        } catch (e: Exception) {
            false
        }

    }

    override fun getTitleRes(): Int {
        return GameR.string.setting_title_hidden
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Sets the activity title when the fragment becomes visible and an activity is attached.
        if (isVisibleToUser && activity != null) {
            activity?.setTitle(GameR.string.setting_title_hidden)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_hidden_apps, container, false)
        btnBar = root.findViewById(R.id.button_bar)
        val appList = root.findViewById<RecyclerView>(R.id.app_grid)
        val manager = GridLayoutManager(activity, 4)
        adapter = LeanHideAppsAdapter(requireActivity())
        // App cells take one of the four columns, while loading and empty placeholders span all
        // four. With no adapter, every position is treated as full width.
        manager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (adapter != null && adapter!!.getItemViewType(position) == 1) 1 else 4
            }
        })
        appList.layoutManager = manager
        appList.adapter = adapter
        if (activity != null) {
            activity?.setTitle(GameR.string.setting_title_hidden)
        }
        root.findViewById<View>(R.id.btn_cancel).setOnClickListener {
            if (activity != null) {
                activity?.onBackPressed()
            }
        }
        val button = root.findViewById<Button>(R.id.btn_hide)
        button.setText(GameR.string.btn_add_apps)
        button.setOnClickListener {
            if (activity != null) {
                // With a lock mode above zero, the button goes straight to HideAppsFragment.
                // Otherwise a dialog suggests setting a lock: "yes" opens the lock screen, and
                // "no" continues to HideAppsFragment only when hidden apps already exist.
                if (LockSetting.get().getLockMode(true) > 0) {
                    openHideApps()
                } else {
                    val isNotEmpty = adapter?.isAppsNotEmpty ?: false
                    AlertDialog.Builder(getActivity() as Context)
                        .setTitle(GameR.string.alert_title_lock_hide)
                        .setMessage(if (isNotEmpty) GameR.string.alert_msg_lock_hide else GameR.string.alert_msg_lock_hide_man)
                        .setPositiveButton(GameR.string.reset_btn_yes) { _, _ ->
                            openLockSetting()
                        }
                        .setNegativeButton(GameR.string.reset_btn_no) { _, _ ->
                            if (isNotEmpty) {
                                openHideApps()
                            }
                        }
                        .create().show()
                }
            }
        }
        // Runs on every view creation, because the adapter here starts fresh in the loading state.
        query()
        return root
    }

    private fun openHideApps() {
        activity?.supportFragmentManager?.beginTransaction()?.add(
            WidgetR.id.content_settings,
            HideAppsFragment.getInstance(false), "tag_hideapps"
        )?.addToBackStack("tag_hiddenapps")?.commit()
    }

    /**
     * Returns early when no usable activity exists, leaving the adapter and button bar untouched.
     */
    private fun query() {
        val activity = activity ?: return
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        activity.setTitle(getTitleRes())
        btnBar?.visibility = View.INVISIBLE
        AppExecutors.executeOnIoThread {
            val density = activity.resources.configuration.densityDpi
            val appList = mutableListOf<LocalAppInfo>()
            val launcherApps = Utilities.getLauncherApps(activity)
            val userManager = Utilities.getUserManager(activity)
            // Loops over every profile from the UserManager, so hidden apps of other profiles,
            // such as a work profile, are listed too.
            for (user in userManager.userProfiles) {
                for (info in launcherApps.getActivityList(null, user)) {
                    // Checked on each activity so a scan is abandoned soon after the screen
                    // closes. No result is posted in that case.
                    if (activity.isFinishing || activity.isDestroyed) {
                        return@executeOnIoThread
                    }
                    if (CMMAppFilter.isHiddenApp(
                            activity,
                            ComponentKey(info.componentName, user)
                        )
                    ) {
                        val appInfo = LocalAppInfo(info.componentName, user)
                        appInfo.title = info.label
                        // Apps from other profiles get the badged icon so they can be told apart
                        // from the same app in the main profile.
                        if (user != Process.myUserHandle()) {
                            appInfo.icon = info.getBadgedIcon(density)
                        } else {
                            appInfo.icon = info.getIcon(density)
                        }
                        appList.add(appInfo)
                    }
                }
            }
            // Labels are compared after trimming characters up to the space character and
            // lowercasing with Locale.ROOT. For example, " Zebra" becomes "zebra" and sorts after
            // "apple". Lists of zero or one entry skip the sort.
            if (appList.size > 1) {
                appList.sortWith(Comparator { o: LocalAppInfo, o1: LocalAppInfo ->
                    o.title.toString().trim { it <= ' ' }.lowercase(Locale.ROOT)
                        .compareTo(o1.title.toString().trim { it <= ' ' }.lowercase(Locale.ROOT))
                })
            }
            AppExecutors.executeOnMainThread {
                // Re-checked because the activity may have closed while the scan ran.
                if (activity.isFinishing || activity.isDestroyed) {
                    return@executeOnMainThread
                }
                btnBar?.visibility = View.VISIBLE
                adapter?.setApps(appList)
            }
        }
    }

    companion object {
        @JvmStatic
        fun getInstance(): HiddenAppsFragment {
            return HiddenAppsFragment()
        }

        /**
         * Converts the view to screen coordinates. A 50×60 view whose top-left is at (100, 200)
         * gives Rect(100, 200, 150, 260).
         */
        private fun getViewBounds(v: View): Rect {
            val location = IntArray(2)
            v.getLocationOnScreen(location)
            return Rect(
                location[0], location[1],
                location[0] + v.width, location[1] + v.height
            )
        }

        /**
         * Launches the app with FLAG_ACTIVITY_NEW_TASK and the tapped view's screen bounds as
         * source bounds. It returns true on success. ActivityNotFoundException shows a toast and
         * returns false, and any other exception returns false silently.
         */
        fun startActivitySafely(v: View?, activity: Activity, item: LocalAppInfo): Boolean {
            try {
                val intent = item.intent
                // When Utilities.ATLEAST_M holds, the options carry a custom enter animation;
                // otherwise an empty Bundle is passed.
                val optsBundle = if (Utilities.ATLEAST_M) ActivityOptions.makeCustomAnimation(
                    activity,
                    R.anim.task_open_enter, R.anim.no_anim
                ).toBundle() else Bundle()
                val user = item.user
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                if (v != null) {
                    intent.sourceBounds = getViewBounds(v)
                }
                // Apps from another profile must start through LauncherApps.startMainActivity with
                // their component and user. Apps from the current user use a plain startActivity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && user != null
                    && user != Process.myUserHandle()
                ) {
                    val launcherApps = activity.getSystemService(LauncherApps::class.java)
                    launcherApps.startMainActivity(
                        intent.component, user,
                        intent.sourceBounds, optsBundle
                    )
                } else {
                    activity.startActivity(intent, optsBundle)
                }
                return true
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(activity, GameR.string.activity_not_found, Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
            }
            return false
        }
    }
}
