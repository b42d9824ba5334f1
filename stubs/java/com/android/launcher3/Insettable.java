// Stand-in for Launcher3's Insettable (com.android.launcher3).
package com.android.launcher3;

import android.graphics.Rect;

public interface Insettable {
    void setInsets(Rect insets);
}
