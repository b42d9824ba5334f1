// Stand-in for Launcher3's DragLayer (com.android.launcher3): the launcher's root view.
package com.android.launcher3;

import android.content.Context;
import android.graphics.Insets;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.WindowInsets;

import com.android.launcher3.views.BaseDragLayer;

public class DragLayer extends BaseDragLayer {

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        Insets bars = insets.getInsets(WindowInsets.Type.systemBars());
        setInsets(new Rect(bars.left, bars.top, bars.right, bars.bottom));
        return insets;
    }
}
