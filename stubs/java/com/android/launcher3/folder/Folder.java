// Stand-in for Launcher3's Folder (com.android.launcher3.folder).
package com.android.launcher3.folder;

import android.content.Context;
import android.util.AttributeSet;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.model.data.ItemInfo;

import java.util.ArrayList;

public class Folder extends AbstractFloatingView {

    public ItemInfo mInfo;
    private FolderIcon mFolderIcon;
    private final ArrayList<ItemInfo> mItems = new ArrayList<>();

    public Folder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFolderIcon(FolderIcon icon) {
        mFolderIcon = icon;
        icon.setFolder(this);
    }

    public FolderIcon getFolderIcon() {
        return mFolderIcon;
    }

    void onItemAdded(ItemInfo item) {
        mItems.add(item);
    }

    @Override
    protected boolean isOfType(int type) {
        return (type & TYPE_FOLDER) != 0;
    }
}
