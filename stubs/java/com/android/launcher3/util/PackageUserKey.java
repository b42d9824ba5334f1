// Stand-in for Launcher3's PackageUserKey (com.android.launcher3.util).
package com.android.launcher3.util;

import android.os.UserHandle;
import android.service.notification.StatusBarNotification;

import com.android.launcher3.model.data.ItemInfo;

import java.util.Objects;

public class PackageUserKey {

    public String mPackageName;
    public UserHandle mUser;

    public PackageUserKey(String packageName, UserHandle user) {
        mPackageName = packageName;
        mUser = user;
    }

    public static PackageUserKey fromItemInfo(ItemInfo info) {
        if (info.getTargetComponent() == null) return null;
        return new PackageUserKey(info.getTargetComponent().getPackageName(), info.user);
    }

    public static PackageUserKey fromNotification(StatusBarNotification notification) {
        return new PackageUserKey(notification.getPackageName(), notification.getUser());
    }

    public boolean updateFromItemInfo(ItemInfo info) {
        // Any item with a target component is accepted here; Launcher3 updates the key only for
        // items that support deep shortcuts.
        if (info == null || info.getTargetComponent() == null) return false;
        mPackageName = info.getTargetComponent().getPackageName();
        mUser = info.user;
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PackageUserKey)) return false;
        PackageUserKey other = (PackageUserKey) o;
        return Objects.equals(mPackageName, other.mPackageName) && Objects.equals(mUser, other.mUser);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mPackageName, mUser);
    }
}
