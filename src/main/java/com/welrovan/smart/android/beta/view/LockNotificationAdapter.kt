/*
 * Shows lock-screen notifications as one flat RecyclerView list, grouped by LockPackageUserKey,
 * with a header row before each group's notifications. The adapter keeps no list of its own. Every
 * count, view type and bind walks NotificationControllerCompat.map again, so groups appear in the
 * map's key order. Rows stay consistent only while that order and the list sizes are unchanged
 * between calls. A position maps back to its group by adding size + 1 for each earlier group.
 * Colours come from INotificationController's textColor and backgroundColor, with alpha applied
 * through setAlpha.
 */
package com.welrovan.smart.android.beta.view

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.UserHandle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welrovan.smart.android.beta.R
import com.welrovan.smart.android.beta.common.dip2px
import com.welrovan.smart.android.beta.screenlock.locker.INotificationController

/**
 * dark picks the dark layouts and the fallback background; itemCallback receives the notification
 * whose row was tapped.
 */
class LockNotificationAdapter(
    private val dark: Boolean, private val itemCallback: (LockNotificationInfo) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val VIEW_TYPE_HEADER = 0
        private const val VIEW_TYPE_NOTIFICATION = 1

        /**
         * Keeps the RGB of color and replaces only its alpha channel, expected 0..255; e.g.
         * 0xFF112233 with alpha 200 gives 0xC8112233.
         */
        fun setAlpha(color: Int, alpha: Int): Int {
            val result = color
            val r: Int = Color.red(result)
            val g: Int = Color.green(result)
            val b: Int = Color.blue(result)
            return Color.argb(alpha, r, g, b)
        }
    }

    /**
     * True as soon as one notification in any group can be dismissed; false when the map is empty.
     */
    fun hasCancelableNotifications(): Boolean {
        // Kiểm tra xem có bất kỳ LockNotificationInfo nào có thể hủy hay không
        return NotificationControllerCompat.map.values.any { list ->
            list.any { it.canDismiss() } // Kiểm tra từng phần tử trong danh sách
        }
    }

    /**
     * Each view type inflates without attaching to parent, and dark selects the dark variant of
     * the layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_HEADER) {
            val view = LayoutInflater.from(parent.context).inflate(
                if (dark) R.layout.lock_notification_header_dark else R.layout.lock_notification_header,
                parent,
                false
            )
            HeaderViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(
                if (dark) R.layout.lock_notification_item_dark else R.layout.lock_notification_item,
                parent,
                false
            )
            NotificationViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == VIEW_TYPE_HEADER) {
            val headerHolder = holder as HeaderViewHolder
            try {
                // A position past the last group gives a null key, and the holder returns without
                // being bound.
                val key = getNotificationKey(position) ?: return
                headerHolder.bind(key.appName)
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("ERROR", "Header $position", e)
            }
        } else {
            // Bind dữ liệu cho item thông thường
            val notificationHolder = holder as NotificationViewHolder
            try {
                val key = getNotificationKey(position) ?: return
                val list = NotificationControllerCompat.map[key] ?: return
                // getHeaderCount gives the position of this group's header, so the index within
                // the list is position minus that minus one; with groups A(2) and B(1), position 4
                // gives 4 - 3 - 1 = 0, the first notification of B.
                val index = position - getHeaderCount(key) - 1
                // An index outside the list binds nothing.
                if (index in list.indices) {
                    val notification = list[index]
                    notificationHolder.bind(notification, index == list.size - 1, dark)
                    // The listener is set again on every bind, so a recycled row reports its
                    // current notification.
                    notificationHolder.itemView.setOnClickListener { itemCallback(notification) }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("ERROR", "Item $position", e)
            }

        }
    }

    /**
     * Returns the adapter position of the given group's header: the sum of size + 1 over every
     * group before it in map order. With A(2) and B(1), A gives 0 and B gives 3. A key not in the
     * map gives the total row count.
     */
    private fun getHeaderCount(appName: LockPackageUserKey): Int {
        var headers = 0
        for (key in NotificationControllerCompat.map.keys) {
            if (key == appName) return headers
            val size = NotificationControllerCompat.map[key]?.size ?: 0
            headers += size + 1 // +1 cho header
        }
        return headers
    }

    // Lấy key của nhóm thông báo
    private fun getNotificationKey(position: Int): LockPackageUserKey? {
        var currentPosition = 0
        for (key in NotificationControllerCompat.map.keys) {
            val list = NotificationControllerCompat.map[key] ?: continue
            val itemPosition = currentPosition + list.size

            if (position < itemPosition + 1) {
                return key // Trả về key của nhóm thông báo
            }
            currentPosition = itemPosition + 1 // +1 để thêm header
        }
        return null
    }

    /**
     * One header row per key plus one row per notification.
     */
    override fun getItemCount(): Int {
        // Tổng số lượng của header và các item trong mỗi nhóm
        return NotificationControllerCompat.map.size + NotificationControllerCompat.map.values.sumOf { it.size }
    }

    /**
     * isHeader also matches position 0 when the map is non-empty; with A(2) and B(1), headers sit
     * at 0 and 3 and every other row is a notification.
     */
    override fun getItemViewType(position: Int): Int {
        // Xác định loại item theo vị trí
        return if (position == 0 || isHeader(position)) VIEW_TYPE_HEADER else VIEW_TYPE_NOTIFICATION
    }

    /**
     * True only when position equals the starting row of some group.
     */
    private fun isHeader(position: Int): Boolean {
        var startPosition = 0
        for (key in NotificationControllerCompat.map.keys) {
            if (position == startPosition) return true // Kiểm tra xem có phải là header không
            startPosition += (NotificationControllerCompat.map[key]?.size
                ?: 0) + 1 // Tăng vị trí cho các item trong nhóm
        }
        return false
    }

    fun removeItem(position: Int) {
        Log.e("ERROR", "Remove item=> $position")
    }

    fun clearAll() {}

    fun updateAll() {

    }

    /**
     * Shows a group's app name over a background tinted with the controller colours.
     */
    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val appNameHeaderTextView: TextView =
            itemView.findViewById(R.id.appNameHeaderTextView)

        fun bind(name: String) {
            // Only a GradientDrawable is filled with the controller's background colour at alpha
            // 200 and set as background; any other drawable leaves the layout's own background in
            // place.
            val bookmarkLayoutDrawable =
                itemView.context.resources.getDrawable(R.drawable.bg_lock_noty_header_dark)
            if (bookmarkLayoutDrawable is GradientDrawable) {
                bookmarkLayoutDrawable.setColor(INotificationController.backgroundColor)
                bookmarkLayoutDrawable.alpha = 200
                itemView.background = bookmarkLayoutDrawable
            }
            // Header text uses the controller text colour at alpha 240.
            appNameHeaderTextView.setTextColor(
                setAlpha(
                    INotificationController.textColor, 240
                )
            )
            appNameHeaderTextView.text = name
        }
    }

    inner class NotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val rowLayout: View = itemView.findViewById(R.id.row)
        private val logoImageView: ImageView = itemView.findViewById(R.id.logoImageView)
        private val smallIconImageView: ImageView = itemView.findViewById(R.id.smallIconImageView)
        private val titleTextView: TextView = itemView.findViewById(R.id.titleTextView)
        private val messageTextView: TextView = itemView.findViewById(R.id.messageTextView)
        private val remoteParent: FrameLayout = itemView.findViewById(R.id.remote_view_parent)


        /**
         * The last notification bound here; it is null before the first bind, and while it is null
         * canDismiss returns false.
         */
        var notificationItem: LockNotificationInfo? = null

        fun bind(notification: LockNotificationInfo, last: Boolean, dark: Boolean) {
            notificationItem = notification

            @Suppress("SetTextI18n")
            val views = notification.remoteViews
            // Remote views replace any earlier children of remoteParent, and the standard row is
            // hidden. Because it is INVISIBLE rather than GONE, it still takes layout space. The
            // early return skips icon and text binding.
            if (views != null) {
                remoteParent.visibility = View.VISIBLE
                rowLayout.visibility = View.INVISIBLE
                remoteParent.removeAllViews()
                val v = views.apply(itemView.context, remoteParent)
                remoteParent.addView(v)
                // Only the last row of a group gets 8dp bottom padding, and other rows reset it to
                // 0 because holders are recycled.
                if (last) {
                    itemView.setPadding(0, 0, 0, dip2px(itemView.context, 8f))
                } else {
                    itemView.setPadding(0, 0, 0, 0)
                }
                return
            } else {
                remoteParent.visibility = View.GONE
                rowLayout.visibility = View.VISIBLE
            }

            val largeBmp = notification.largeIconDrawable
            val smallBmp = notification.iconDrawable

            // With a large icon, that icon is the main image and the small icon appears as a
            // badge; without one, the small icon becomes the main image and the badge is hidden.
            if (largeBmp != null) {
                logoImageView.setImageDrawable(largeBmp)
                smallIconImageView.visibility = View.VISIBLE
                smallIconImageView.setImageDrawable(smallBmp)
            } else {
                logoImageView.setImageDrawable(smallBmp)
                smallIconImageView.visibility = View.GONE
            }

            titleTextView.text = notification.title
            messageTextView.text = notification.text

            titleTextView.setTextColor(INotificationController.textColor)
            // The message uses the text colour at alpha 200, below the title's full colour.
            messageTextView.setTextColor(setAlpha(INotificationController.textColor, 200))
            // The last row of a group gets the bg_lock_noty_last shape filled at alpha 150. If
            // that drawable is not a GradientDrawable, a plain resource chosen by dark is used
            // instead. Other rows get a flat background colour at the same alpha.
            if (last) {
                val bookmarkLayoutDrawable =
                    itemView.context.resources.getDrawable(R.drawable.bg_lock_noty_last)
                if (bookmarkLayoutDrawable is GradientDrawable) {
                    bookmarkLayoutDrawable.setColor(INotificationController.backgroundColor)
                    bookmarkLayoutDrawable.alpha = 150
                    rowLayout.background = bookmarkLayoutDrawable
                } else {
                    rowLayout.setBackgroundResource(if (dark) R.drawable.bg_lock_noty_last_dark else R.drawable.bg_lock_noty_last)
                }
                itemView.setPadding(0, 0, 0, dip2px(itemView.context, 8f))
            } else {
                rowLayout.setBackgroundColor(
                    setAlpha(
                        INotificationController.backgroundColor, 150
                    )
                )
                itemView.setPadding(0, 0, 0, 0)
            }
        }

        fun canDismiss(): Boolean {
            return notificationItem?.canDismiss() ?: false
        }
    }

    /**
     * Grouping key for the map: data-class equality over package, user and appName decides
     * grouping and getHeaderCount's == match, and appName is the header text.
     */
    data class LockPackageUserKey(
        val packageName: String,
        val user: UserHandle,
        val appName: String
    )

}
