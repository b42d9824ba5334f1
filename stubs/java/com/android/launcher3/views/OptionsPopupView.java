// Stand-in for Launcher3's OptionsPopupView (com.android.launcher3.views).
package com.android.launcher3.views;

import com.android.launcher3.Launcher;
import com.android.launcher3.widget.picker.WidgetsFullSheet;

public class OptionsPopupView {

    public static WidgetsFullSheet openWidgets(Launcher launcher) {
        // Always opens a new sheet; Launcher3 reuses an open one.
        return WidgetsFullSheet.show(launcher, true);
    }
}
