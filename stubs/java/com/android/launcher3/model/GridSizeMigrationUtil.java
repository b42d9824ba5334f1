// Stand-in for Launcher3's GridSizeMigrationUtil (com.android.launcher3.model).
package com.android.launcher3.model;

import com.android.launcher3.model.data.ItemInfo;

public class GridSizeMigrationUtil {

    public static class DbEntry extends ItemInfo {
    }
}
