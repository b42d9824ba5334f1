// Stand-in for Launcher3's notification dot data (com.android.launcher3.dot).
package com.android.launcher3.dot;

import com.android.launcher3.util.PackageUserKey;

import java.util.HashMap;

public class DotInfo {

    private static final HashMap<PackageUserKey, Integer> sCounts = new HashMap<>();

    public static synchronized void setCount(PackageUserKey key, int count) {
        PackageUserKey copy = new PackageUserKey(key.mPackageName, key.mUser);
        if (count <= 0) {
            sCounts.remove(copy);
        } else {
            sCounts.put(copy, count);
        }
    }

    public static synchronized int getCount(PackageUserKey key) {
        Integer count = key == null ? null : sCounts.get(key);
        return count == null ? 0 : count;
    }

    public static synchronized void clear() {
        sCounts.clear();
    }
}
