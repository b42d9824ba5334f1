// Stand-in for Launcher3's FolderIcon (com.android.launcher3.folder).
package com.android.launcher3.folder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.android.launcher3.DropTarget;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;

import java.util.ArrayList;

public class FolderIcon extends FrameLayout {

    private final ArrayList<ItemInfo> mContents = new ArrayList<>();
    private Folder mFolder;

    public FolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setFolder(Folder folder) {
        mFolder = folder;
    }

    public Folder getFolder() {
        return mFolder;
    }

    public ArrayList<ItemInfo> getContents() {
        return mContents;
    }

    public void onDrop(DropTarget.DragObject d, boolean itemReturnedOnFailedDrop) {
        ItemInfo item = d.dragInfo instanceof AppInfo ? ((AppInfo) d.dragInfo).makeWorkspaceItem() : d.dragInfo;
        if (item != null) {
            mContents.add(item);
            if (mFolder != null) mFolder.onItemAdded(item);
        }
    }
}
