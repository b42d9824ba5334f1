/*
 * Copies the display data of a posted StatusBarNotification into a value object: its key, title,
 * text, icons, tap intent and dismiss flags. Equality and hash use only the notification key, so
 * two snapshots of the same notification compare equal and collapse in hash-based collections. The
 * notification's content view is kept for transport-category notifications and for ones with no
 * title.
 */
package com.welrovan.smart.android.beta.view;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.service.notification.StatusBarNotification;
import android.widget.RemoteViews;

import com.android.launcher3.Utilities;

public class LockNotificationInfo {

    public  RemoteViews remoteViews;
    public  final CharSequence title;
    public  final CharSequence text;
    private Drawable mIconDrawable;
    private Drawable mLargeIconDrawable;
    public final PendingIntent intent;
    public final String notificationKey;
    public final boolean autoCancel;
    public final boolean dismissable;

    /**
     * A notification counts as dismissable if it auto-cancels or is not marked ongoing.
     */
    public boolean canDismiss() {
        return autoCancel || dismissable;
    }

    public LockNotificationInfo(Context context, StatusBarNotification notification) {
        notificationKey = notification.getKey();
        Notification n = notification.getNotification();

        if(n.category != null && n.category.equals(Notification.CATEGORY_TRANSPORT)) {
            remoteViews = n.contentView;
        }

        title = n.extras.getCharSequence(Notification.EXTRA_TITLE);
        text = n.extras.getCharSequence(Notification.EXTRA_TEXT);

        // With an empty or missing title, the notification's own content view is used instead.
        if(title == null || title.length() == 0)
            remoteViews = n.contentView;

        // Icons are loaded only when Utilities.ATLEAST_M is set; otherwise both drawables stay
        // null.
        if(Utilities.ATLEAST_M) {
            // Below Utilities.ATLEAST_O, the badge type is treated as NONE. With a SMALL badge
            // type, the large icon is dropped.
            int badgeType = Utilities.ATLEAST_O ? n.getBadgeIconType() : Notification.BADGE_ICON_NONE;
            Icon largeIcon = badgeType == Notification.BADGE_ICON_SMALL ? null : n.getLargeIcon();

            Icon smallIcon = n.getSmallIcon();
            mIconDrawable = smallIcon != null
                    ? smallIcon.loadDrawable(context)
                    : null;
            if (largeIcon != null) {
                mLargeIconDrawable = largeIcon.loadDrawable(context);
            }
        }

        intent = n.contentIntent;

        autoCancel = (n.flags & Notification.FLAG_AUTO_CANCEL) != 0;
        // FLAG_ONGOING_EVENT being set makes this false.
        dismissable = (n.flags & Notification.FLAG_ONGOING_EVENT) == 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LockNotificationInfo && notificationKey.equals(((LockNotificationInfo) o).notificationKey);
    }

    @Override
    public int hashCode() {
        return notificationKey.hashCode();
    }

    public Drawable getIconDrawable() {
        return mIconDrawable;
    }

    public Drawable getLargeIconDrawable() {
        return mLargeIconDrawable;
    }
}
