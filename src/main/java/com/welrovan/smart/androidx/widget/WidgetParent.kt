/*
 * A frame layout that the launcher's drag-and-drop code sees as a widget, since getViewType
 * reports DRAGGABLE_WIDGET. Drag-view preparation and layout only defer to the superclass, and
 * both drag-bounds methods leave the Rect they are given unchanged.
 */
package com.welrovan.smart.androidx.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.FrameLayout
import com.android.launcher3.dragndrop.DraggableView
import com.android.launcher3.util.SafeCloseable

open class WidgetParent @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs), DraggableView {

    override fun prepareDrawDragView(): SafeCloseable {
        return super.prepareDrawDragView()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }

    override fun getViewType(): Int {
        return DraggableView.DRAGGABLE_WIDGET
    }

    override fun getSourceVisualDragBounds(bounds: Rect) {

    }

    override fun getWorkspaceVisualDragBounds(bounds: Rect) {

    }
}
