/*
 * Shows lock-screen notifications in a RecyclerView, grouped by package, user and app label in a
 * map held in the companion object. Changes arrive either through the launcher
 * NotificationListener callbacks (onNotificationPosted, onNotificationRemoved,
 * onNotificationFullRefresh) or through onNewNotificationPosted and onRemoved. Each of these edits
 * the map and then calls updateUI, which refreshes visibility and the adapter on the main thread.
 * initList must run first, because the listener callbacks and updateUI return early while adapter
 * is null. Swipe-left and the clear-all button cancel notifications through the connected
 * listener, or fall back to the lock service.
 */
package com.welrovan.smart.android.beta.view

import android.content.Context
import android.content.pm.PackageManager
import android.service.notification.StatusBarNotification
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.android.launcher3.notification.NotificationListener
import com.android.launcher3.util.PackageUserKey
import com.welrovan.smart.android.beta.R
import com.welrovan.smart.android.beta.screenlock.BaseNLService
import com.welrovan.smart.android.beta.screenlock.locker.INotificationController
import com.welrovan.smart.android.beta.screenlock.locker.ScreenLock
import com.welrovan.smart.android.beta.theme.api.AppExecutors
import java.util.ArrayList
import java.util.LinkedHashMap

class NotificationControllerCompat constructor(context: Context) : INotificationController(context), NotificationListener.LockNotificationsChangedListener {
    private var listRecyclerView: RecyclerView? = null
    private var adapter: LockNotificationAdapter? = null
    private val packageManager: PackageManager
    private var clearNotification: View? = null
    private val itemTouchHelper: ItemTouchHelper
    /**
     * Rebuilds the notification view inside container on every call and clears map, so the list
     * starts empty. If addLockNotificationsChangedListener returns false, lock.service.onUpdateAll
     * is called instead.
     */
    override fun initList(lock: ScreenLock, root: View, isSecured: Boolean) {
        container.removeAllViews()
        val v = LayoutInflater.from(root.context).inflate(R.layout.layout_notification_compat, container, false)
        container.addView(v)
        map.clear()
        clearNotification = v.findViewById<View>(R.id.im_clear_all_notification)
        clearNotification?.visibility = View.INVISIBLE
        val notificationList = v.findViewById<RecyclerView>(R.id.recycler_lock_notifications)
        // A click passes the notification key only when canDismiss is true and null otherwise.
        // Then a secured lock is opened through lsViewController, while an unsecured one is
        // stopped.
        adapter = LockNotificationAdapter(true) { pair: LockNotificationInfo ->
            if (pair.intent != null) {
                lock.setNotificationClick(if (pair.canDismiss()) pair.notificationKey else null, pair.intent)
            }
            if (isSecured) {
                lsViewController.openLock()
            } else {
                lock.onStop(true)
            }
        }
        notificationList.adapter = adapter
        if (!NotificationListener.addLockNotificationsChangedListener(this)) lock.service.onUpdateAll()
        itemTouchHelper.attachToRecyclerView(notificationList)
        // While the control panel is open, every touch is intercepted, so list items get no
        // clicks. The swipe callback in init checks the same flag.
        notificationList.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                return lsViewController.isControlPanelOpen
            }
        })
        listRecyclerView = notificationList
        clearNotification?.setOnClickListener {
            try {
                // Clear-all prefers the connected listener, which cancels everything and then
                // refreshes; with no listener the lock service clears instead. Exceptions are
                // swallowed, so a failed clear leaves the list as it was.
                val instance = NotificationListener.getInstanceIfConnected()
                if (instance != null) {
                    instance.cancelAllNotifications()
                    instance.refreshNotifications()
                } else {
                    lock.service.onClearAll()
                }
            } catch (ex: Exception) {
            }
        }
    }

    override fun update() {
        updateUI()
    }

    override fun onRemoved(sbn: StatusBarNotification) {
        // The !! throws if fromNotification returns null.
        val packageUserKey = PackageUserKey.fromNotification(sbn)!!
        val lockPackageUserKey = getLockKey(packageUserKey)
        val currentNotification = map[lockPackageUserKey]
        // A missing or already empty group still triggers a UI refresh.
        if (currentNotification == null || currentNotification.isEmpty()) {
            updateUI()
            return
        }
        // Matching relies on LockNotificationInfo equality, comparing a fresh instance built from
        // sbn against the stored ones. The loop breaks right after remove, so the list is not
        // iterated after it changes, which would throw ConcurrentModificationException.
        val loopInfo = LockNotificationInfo(mContext, sbn)
        for (info in currentNotification) if (info == loopInfo) {
            currentNotification.remove(loopInfo)
            break
        }
        // Emptied groups are dropped, so that map.isEmpty in updateUI hides the container.
        if (currentNotification.isEmpty()) {
            map.remove(lockPackageUserKey)
        } else {
            map[lockPackageUserKey] = currentNotification
        }
        updateUI()
    }

    /**
     * An entry with the same sbn.key is replaced in place, keeping its position; otherwise a new
     * one is appended. For example, with group [a, b], posting b again gives [a, b'] and posting c
     * gives [a, b, c]. When bulk is true the refresh is skipped, so the caller must call update
     * after the batch.
     */
    override fun onNewNotificationPosted(sbn: StatusBarNotification, bulk: Boolean) {
        if (BaseNLService.isBlack(sbn)) return
        val packageUserKey = PackageUserKey.fromNotification(sbn)!!
        val lockPackageUserKey = getLockKey(packageUserKey)
        var currentNotification = map[lockPackageUserKey]
        currentNotification = currentNotification ?: ArrayList()
        var newNotification = true
        for ((index, info) in currentNotification.withIndex()) {
            if (info.notificationKey == sbn.key) {
                currentNotification[index] = LockNotificationInfo(mContext, sbn)
                newNotification = false
                break
            }
        }
        if (newNotification) {
            currentNotification.add(LockNotificationInfo(mContext, sbn))
        }
        map[lockPackageUserKey] = currentNotification
        if (!bulk) updateUI()
    }

    override fun unregister() {
        // If initList never ran, this returns without removing the listener. The adapter is
        // detached only when it has items.
        val currentAdapter = adapter ?: return
        if (currentAdapter.itemCount > 0) listRecyclerView?.adapter = null
        NotificationListener.removeLockNotificationsChangedListener(this)
    }

    /**
     * Performs the same in-place update as onNewNotificationPosted, but takes the PackageUserKey
     * from the listener and always refreshes. A new group is put into map as soon as it is
     * created.
     */
    override fun onNotificationPosted(pak: PackageUserKey, sbn: StatusBarNotification) {
        if (adapter == null) return
        if (BaseNLService.isBlack(sbn)) return
        val lockPackageUserKey = getLockKey(pak)
        val currentNotification = map[lockPackageUserKey] ?: ArrayList<LockNotificationInfo>().apply { map[lockPackageUserKey] = this }
        var newNotification = true
        for ((index, info) in currentNotification.withIndex()) if (info.notificationKey == sbn.key) {
            currentNotification[index] = LockNotificationInfo(mContext, sbn)
            newNotification = false
            break
        }
        if (newNotification) currentNotification.add(LockNotificationInfo(mContext, sbn))
        map[lockPackageUserKey] = currentNotification
        updateUI()
    }

    override fun onNotificationRemoved(pak: PackageUserKey, sbn: StatusBarNotification) {
        if (adapter == null) return
        val lockPackageUserKey = getLockKey(pak)
        val currentNotification = map[lockPackageUserKey]
        // The entry is removed by equality with a fresh LockNotificationInfo; a group that this
        // empties is removed from map.
        if (currentNotification != null && currentNotification.remove(LockNotificationInfo(mContext, sbn))) if (currentNotification.isEmpty()) map.remove(lockPackageUserKey) else map[lockPackageUserKey] = currentNotification
        updateUI()
    }

    /**
     * Rebuilds map from scratch, skipping notifications that isBlack flags. Because map is a
     * LinkedHashMap, groups are ordered by the first notification seen for each.
     */
    override fun onNotificationFullRefresh(activeNotifications: List<StatusBarNotification>) {
        if (adapter == null) return
        map.clear()
        for (sbn in activeNotifications) {
            if (BaseNLService.isBlack(sbn)) continue
            val packageUserKey = PackageUserKey.fromNotification(sbn)
            val lockPackageUserKey = getLockKey(packageUserKey)
            val currentNotification = map[lockPackageUserKey] ?: ArrayList<LockNotificationInfo>().apply { map[lockPackageUserKey] = this }
            currentNotification.add(LockNotificationInfo(mContext, sbn))
            map[lockPackageUserKey] = currentNotification
        }
        updateUI()
    }

    /**
     * The key includes the app label from getAppName, so a failed label lookup still yields a key.
     */
    private fun getLockKey(packageUserKey: PackageUserKey): LockNotificationAdapter.LockPackageUserKey {
        return LockNotificationAdapter.LockPackageUserKey(packageUserKey.mPackageName, packageUserKey.mUser, getAppName(packageUserKey.mPackageName))
    }

    private fun updateUI() {
        if (adapter == null) return
        // The task reads map when it runs, not when it is queued. When map is non-empty, the clear
        // button shows only if the adapter reports cancelable notifications.
        AppExecutors.executeOnMainThread {
            if (map.isEmpty()) {
                clearNotification?.visibility = View.INVISIBLE
                container.visibility = View.INVISIBLE
            } else {
                container.visibility = View.VISIBLE
                clearNotification?.visibility = if (adapter?.hasCancelableNotifications() ?: false) View.VISIBLE else View.INVISIBLE
            }
            adapter?.notifyDataSetChanged()
        }
    }

    private fun getAppName(pack: String): String {
        // Any lookup failure, such as a package that is not installed, returns the fallback label
        // instead of throwing.
        return try {
            packageManager.getApplicationLabel(packageManager.getApplicationInfo(pack, 0)).toString()
        } catch (ignored: Exception) {
            ""
        }
    }

    companion object {
        /**
         * Because map is in the companion object, every instance shares it and it outlives each
         * one; initList and the full refresh clear it.
         */
        val map: MutableMap<LockNotificationAdapter.LockPackageUserKey, MutableList<LockNotificationInfo>> = LinkedHashMap()
    }

    init {
        packageManager = context.packageManager
        // Swiping is left-only. getSwipeDirs returns 0 while the control panel is open or when the
        // holder cannot be dismissed.
        itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                return if (lsViewController.isControlPanelOpen) 0 else {
                    if (viewHolder is LockNotificationAdapter.NotificationViewHolder) {
                        if (viewHolder.canDismiss()) ItemTouchHelper.LEFT else 0
                    } else 0
                }
            }

            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                return if (lsViewController.isControlPanelOpen) false else {
                    if (viewHolder is LockNotificationAdapter.NotificationViewHolder) {
                        viewHolder.canDismiss()
                    } else true
                }
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                if (lsViewController.isControlPanelOpen) return
                if (adapter == null) {
                    Log.e("TAG", "Adapter is NULL")
                    return
                }
                if (viewHolder is LockNotificationAdapter.NotificationViewHolder) {
                    val parent = viewHolder
                    val item = parent.notificationItem ?: return
                    try {
                        // The item is cancelled through the listener, its removal is notified at
                        // the holder's position, and then the listener refreshes. With no
                        // listener, or on an exception, notifyItemChanged rebinds the row so the
                        // swiped item returns.
                        val instance = NotificationListener.getInstanceIfConnected()
                        if (instance != null) {
                            instance.cancelNotification(item.notificationKey)
                            adapter?.notifyItemRemoved(viewHolder.getBindingAdapterPosition())
                            instance.refreshNotifications()
                        } else {
                            adapter?.notifyItemChanged(viewHolder.getBindingAdapterPosition())
                        }
                    } catch (ignored: Exception) {
                        adapter?.notifyItemChanged(parent.bindingAdapterPosition)
                    }
                }
            }
        })
    }
}
