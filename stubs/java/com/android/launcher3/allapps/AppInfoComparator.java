// Stand-in for Launcher3's AppInfoComparator (com.android.launcher3.allapps).
package com.android.launcher3.allapps;

import android.content.Context;
import android.os.Process;
import android.os.UserHandle;

import com.android.launcher3.model.data.AppInfo;

import java.text.Collator;
import java.util.Comparator;

public class AppInfoComparator implements Comparator<AppInfo> {

    private final Collator mCollator = Collator.getInstance();
    private final UserHandle mMyUser = Process.myUserHandle();

    public AppInfoComparator(Context context) {
    }

    @Override
    public int compare(AppInfo a, AppInfo b) {
        String ta = a.title == null ? "" : a.title.toString().trim();
        String tb = b.title == null ? "" : b.title.toString().trim();
        int result = mCollator.compare(ta, tb);
        if (result != 0) return result;
        result = a.componentName.compareTo(b.componentName);
        if (result != 0) return result;
        if (mMyUser.equals(a.user)) return -1;
        // Orders other users by hash code, whereas Launcher3 compares user serial numbers from the
        // user manager.
        return mMyUser.equals(b.user) ? 1 : Integer.compare(a.user.hashCode(), b.user.hashCode());
    }
}
