// Stand-in for Launcher3's ItemClickHandler (com.android.launcher3.touch): launches the tapped app.
package com.android.launcher3.touch;

import android.content.Intent;
import android.view.View;

import com.android.launcher3.Launcher;
import com.android.launcher3.model.data.ItemInfo;

public class ItemClickHandler {

    public static final View.OnClickListener INSTANCE = ItemClickHandler::onClick;

    private static void onClick(View v) {
        if (v.getWindowToken() == null) return;
        Object tag = v.getTag();
        if (!(tag instanceof ItemInfo)) return;
        // Launches any tagged ItemInfo's intent, while Launcher3 instead branches by item type,
        // such as folders.
        ItemInfo item = (ItemInfo) tag;
        Intent intent = item.getIntent();
        if (intent == null) return;
        Launcher launcher = Launcher.getLauncher(v.getContext());
        if (!launcher.getWorkspace().canTouchIcons() && launcher.isInState(com.android.launcher3.LauncherState.NORMAL)) {
            return;
        }
        launcher.startActivitySafely(v, intent, item);
    }
}
