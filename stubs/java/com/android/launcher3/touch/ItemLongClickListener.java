// Stand-in for Launcher3's ItemLongClickListener (com.android.launcher3.touch).
package com.android.launcher3.touch;

import android.view.View;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.popup.PopupContainerWithArrow;

public class ItemLongClickListener {

    /**
     * Both listeners share one handler that only shows the popup; in Launcher3 a long press also
     * starts dragging the item.
     */
    public static final View.OnLongClickListener INSTANCE_WORKSPACE = ItemLongClickListener::onIconLongClick;
    public static final View.OnLongClickListener INSTANCE_ALL_APPS = ItemLongClickListener::onIconLongClick;

    private static boolean onIconLongClick(View v) {
        if (!(v instanceof BubbleTextView) || !(v.getTag() instanceof ItemInfo)) return false;
        Launcher launcher = Launcher.getLauncher(v.getContext());
        if (launcher.isInState(LauncherState.NORMAL) && !launcher.getWorkspace().canTouchIcons()) {
            return false;
        }
        return PopupContainerWithArrow.showForIcon((BubbleTextView) v) != null;
    }
}
