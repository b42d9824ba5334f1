// Stand-in for Launcher3's DragSource (com.android.launcher3).
package com.android.launcher3;

import android.view.View;

public interface DragSource {
    void onDropCompleted(View target, DropTarget.DragObject d, boolean success);
}
