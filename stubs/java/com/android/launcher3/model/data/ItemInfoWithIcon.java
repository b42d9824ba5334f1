// Stand-in for Launcher3's ItemInfoWithIcon (com.android.launcher3.model.data).
package com.android.launcher3.model.data;

import android.graphics.drawable.Drawable;

public abstract class ItemInfoWithIcon extends ItemInfo {

    public Drawable icon;

    public Drawable newIcon() {
        return icon == null ? null : icon.getConstantState() != null
                ? icon.getConstantState().newDrawable().mutate() : icon;
    }
}
