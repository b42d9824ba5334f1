// Stand-in for Launcher3's notification dot data (com.android.launcher3.dot).
package com.android.launcher3.dot;

import com.android.launcher3.util.PackageUserKey;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class DotInfo {

    /**
     * One static count per package and user here, whereas the real class is made per app and holds
     * that app's notification keys.
     */
    private static final HashMap<PackageUserKey, Integer> sCounts = new HashMap<>();
    private static final CopyOnWriteArrayList<Consumer<Set<PackageUserKey>>> sListeners = new CopyOnWriteArrayList<>();

    public static void setCounts(Map<PackageUserKey, Integer> counts) {
        HashSet<PackageUserKey> changed = new HashSet<>();
        synchronized (sCounts) {
            for (PackageUserKey key : sCounts.keySet()) {
                if (!counts.containsKey(key)) changed.add(key);
            }
            for (Map.Entry<PackageUserKey, Integer> e : counts.entrySet()) {
                if (!e.getValue().equals(sCounts.get(e.getKey()))) changed.add(e.getKey());
            }
            sCounts.clear();
            sCounts.putAll(counts);
        }
        if (!changed.isEmpty()) {
            for (Consumer<Set<PackageUserKey>> l : sListeners) {
                l.accept(changed);
            }
        }
    }

    public static int getCount(PackageUserKey key) {
        synchronized (sCounts) {
            Integer count = key == null ? null : sCounts.get(key);
            return count == null ? 0 : count;
        }
    }

    public static void addListener(Consumer<Set<PackageUserKey>> listener) {
        sListeners.add(listener);
    }

    public static void removeListener(Consumer<Set<PackageUserKey>> listener) {
        sListeners.remove(listener);
    }
}
