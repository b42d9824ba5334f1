/*
 * Lists every launcher activity across the device's user profiles in a four-column checkbox grid,
 * so the user can mark apps as hidden or as excluded from search. The mode comes from the
 * "exclude" argument and is copied into a companion field that the menu, the title and every view
 * holder read, so all instances share one mode. query loads and sorts the apps on the IO executor
 * and passes them to the adapter on the main thread. Each checkbox toggle is written straight
 * through CMMAppFilter.
 */
package com.welrovan.smart.android.beta.settings.ui

import android.os.Bundle
import android.os.Process
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.launcher3.Utilities
import com.android.launcher3.util.ComponentKey
import com.welrovan.smart.android.beta.R
import com.welrovan.smart.android.beta.SharedValues
import com.welrovan.smart.android.beta.theme.api.AppExecutors
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils
import com.welrovan.smart.androidx.CMMAppFilter

import java.util.Locale

class HideAppsFragment : BaseSettingFragment() {
    private val adapter by lazy { LeanHideAppsAdapter() }

    private lateinit var progressBar: View
    private lateinit var recyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing first removes any items added by the host, so only the lock entry can appear;
        // in exclude mode the menu stays empty.
        menu.clear()
        if (!exclude) inflater.inflate(R.menu.menu_lock, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.lock) {
            // Replaces this screen with LockHiddenFragment in the settings container; the
            // transaction goes on the back stack, so Back undoes both the add and the remove.
            requireActivity().supportFragmentManager.beginTransaction()
                    .add(com.welrovan.smart.android.beta.widget.R.id.content_settings, LockHiddenFragment(), "tag_hiddenlock")
                    .remove(this).addToBackStack("tag_hideapps")
                    .commit()
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun getTitleRes(): Int {
        return if (exclude) com.welrovan.smart.android.beta.snakegame.R.string.search_title_excludeapps
        else com.welrovan.smart.android.beta.snakegame.R.string.setting_title_hideapps
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = inflater.inflate(R.layout.fragment_hide_apps, container, false)
        progressBar = layout.findViewById(R.id.progress_circular)
        recyclerView = layout.findViewById(R.id.app_grid)
        recyclerView.layoutManager = GridLayoutManager(activity, HIDE_APPS_NUM_COLUMNS)
        recyclerView.adapter = adapter
        val bundle = arguments
        // exclude is set here, possibly after the menu was already built, so the menu is
        // invalidated and the title set only after this line; without arguments the screen uses
        // hide mode.
        exclude = if (bundle != null) bundle.getBoolean("exclude") else false
        activity?.invalidateOptionsMenu()
        activity?.setTitle(titleRes)
        layout.findViewById<View>(R.id.btn_cancel).setOnClickListener { activity?.onBackPressed() }
        // Both buttons just leave the screen, because every checkbox change has already been
        // stored; the hide button also records whether hidden has any entries.
        layout.findViewById<View>(R.id.btn_hide).setOnClickListener { isHiddenChanged = hidden.size > 0; activity?.onBackPressed() }
        query()
        return layout
    }

    private fun query() {
        progressBar.visibility = View.VISIBLE
        recyclerView.visibility = View.INVISIBLE
        // The spinner still shows if the activity is already gone, but then no load starts.
        val activity = activity ?: return
        if (activity.isFinishing || activity.isDestroyed) return
        // The background task captures the activity, and the result is applied only if the
        // activity is neither finishing nor destroyed when the main-thread callback runs.
        AppExecutors.executeOnIoThread {
            val apps: MutableList<LocalAppInfo> = ArrayList()
            val density = activity.resources.configuration.densityDpi
            val launcherApps = Utilities.getLauncherApps(activity)
            for (user in Utilities.getUserManager(activity).userProfiles) {
                for (app in launcherApps.getActivityList(null, user)) {
                    // Check themes
                    if (ThemeUtils.get().isInstalledTheme(app.componentName.packageName))
                        continue
                    val outApp = LocalAppInfo(app.componentName, user)
                    outApp.title = app.label
                    // Apps from other profiles get the badged icon, so they can be told apart from
                    // the same app in the main profile.
                    if (user != Process.myUserHandle()) {
                        outApp.icon = app.getBadgedIcon(density)
                    } else {
                        outApp.icon = app.getIcon(density)
                    }
                    apps.add(outApp)
                }
            }
            if (apps.size > 1) {
                // Sort key trims spaces and control characters and ignores case, e.g. " Zoom" and
                // "maps" order as "maps", then "zoom".
                apps.sortBy { it.title.toString().trim { c -> c <= ' ' }.lowercase(Locale.ROOT) }
            }
            AppExecutors.executeOnMainThread {
                if (!activity.isFinishing && !activity.isDestroyed) {
                    adapter.setApps(apps)
                    progressBar.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE
                }
            }
        }
    }

    class LeanHideAppsAdapter : RecyclerView.Adapter<LeanHideAppsAdapter.HideAppsViewHolder>() {
        /**
         * Starts empty rather than null; setApps can still store null, which getItemCount reports
         * as zero items.
         */
        private var apps: List<LocalAppInfo>? = ArrayList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HideAppsViewHolder {
            val v = LayoutInflater.from(parent.context)
                    .inflate(com.welrovan.smart.android.beta.widget.R.layout.hide_appitem2, parent, false)
            return HideAppsViewHolder(v)
        }

        override fun onBindViewHolder(holder: HideAppsViewHolder, position: Int) {
            holder.setAppInfo(apps!![position])
        }

        override fun getItemCount(): Int {
            return if (apps == null) 0 else apps!!.size
        }

        fun setApps(apps: List<LocalAppInfo>?) {
            this.apps = apps
            // Loading a new list empties the shared hidden list.
            hidden.clear()
            notifyDataSetChanged()
        }

        /**
         * A tap anywhere on the row toggles the checkbox, which then fires onCheckedChanged.
         */
        class HideAppsViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView), CompoundButton.OnCheckedChangeListener {
            private val apkIcon: ImageView = convertView.findViewById(com.welrovan.smart.android.beta.widget.R.id.IVappIcon)
            private val apkName: TextView = convertView.findViewById(com.welrovan.smart.android.beta.widget.R.id.TVappName)
            private val checker: CheckBox = convertView.findViewById(com.welrovan.smart.android.beta.widget.R.id.CBappSelect)
            private var appInfo: LocalAppInfo? = null

            init {
                checker.setOnCheckedChangeListener(this)
                convertView.setOnClickListener { v: View? -> checker.toggle() }
            }

            fun setAppInfo(appInfo: LocalAppInfo) {
                this.appInfo = appInfo
                apkIcon.setImageDrawable(appInfo.icon)
                apkName.text = appInfo.title
                // The listener is detached while the stored state is applied, so rebinding a
                // recycled holder neither writes that state back through CMMAppFilter nor flags a
                // restart.
                checker.setOnCheckedChangeListener(null)
                checker.isChecked = if (exclude) {
                    CMMAppFilter.isExcludedSearchApp(itemView.context, ComponentKey(appInfo.componentName, appInfo.user))
                } else {
                    CMMAppFilter.isHiddenApp(itemView.context, ComponentKey(appInfo.componentName, appInfo.user))
                }
                checker.setOnCheckedChangeListener(this)
            }

            override fun onCheckedChanged(compoundButton: CompoundButton, b: Boolean) {
                // Nothing is written until the holder has been bound to an app.
                val apkInfo = appInfo ?: return
                if (exclude) {
                    CMMAppFilter.hideComponentSearch(itemView.context, ComponentKey(apkInfo.componentName, apkInfo.user), b)
                } else {
                    CMMAppFilter.hideComponent(itemView.context, ComponentKey(apkInfo.componentName, apkInfo.user), b)
                    if (!hidden.remove(apkInfo)) hidden.add(apkInfo)
                }
                // Any toggle marks the launcher for a restart, even one that is undone later.
                SharedValues.mShouldRestart = true
            }
        }
    }

    companion object {
        const val HIDE_APPS_NUM_COLUMNS = 4

        val hidden: MutableList<LocalAppInfo> = ArrayList()
        /**
         * Shared by all instances and read by the view holders, so the most recently created view
         * sets the mode for every list.
         */
        private var exclude = false
        var isHiddenChanged = false

        @JvmStatic
        fun getInstance(exclude: Boolean): HideAppsFragment {
            val fragment = HideAppsFragment()
            val bundle = Bundle()
            bundle.putBoolean("exclude", exclude)
            fragment.arguments = bundle
            return fragment
        }
    }
}
