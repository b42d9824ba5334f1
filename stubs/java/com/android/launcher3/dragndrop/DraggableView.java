// Stand-in for Launcher3's DraggableView (com.android.launcher3.dragndrop).
package com.android.launcher3.dragndrop;

import android.graphics.Rect;

import com.android.launcher3.util.SafeCloseable;

public interface DraggableView {

    int DRAGGABLE_ICON = 0;
    int DRAGGABLE_WIDGET = 1;

    default SafeCloseable prepareDrawDragView() {
        return () -> { };
    }

    int getViewType();

    default void getSourceVisualDragBounds(Rect bounds) {
    }

    default void getWorkspaceVisualDragBounds(Rect bounds) {
    }
}
