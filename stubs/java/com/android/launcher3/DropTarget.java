// Stand-in for Launcher3's DropTarget (com.android.launcher3).
package com.android.launcher3;

import android.content.Context;

import com.android.launcher3.model.data.ItemInfo;

public interface DropTarget {

    class DragObject {
        public ItemInfo dragInfo;
        public DragSource dragSource;
        public final Context context;

        public DragObject(Context context) {
            this.context = context;
        }
    }
}
