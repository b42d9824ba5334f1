// Stand-in for Launcher3's FolderInfo (com.android.launcher3.model.data).
package com.android.launcher3.model.data;

import java.util.ArrayList;

public class FolderInfo extends ItemInfo {

    public static final int ITEM_TYPE_FOLDER = 2;

    public final ArrayList<WorkspaceItemInfo> contents = new ArrayList<>();

    public FolderInfo(CharSequence title) {
        this.title = title;
        this.itemType = ITEM_TYPE_FOLDER;
    }

    /**
     * Only appends to contents; Launcher3's FolderInfo also sets the item's rank and notifies
     * folder listeners.
     */
    public void add(WorkspaceItemInfo item) {
        contents.add(item);
    }
}
