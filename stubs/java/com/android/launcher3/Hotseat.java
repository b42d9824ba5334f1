// Stand-in for Launcher3's Hotseat (com.android.launcher3): the row of favourite apps.
package com.android.launcher3;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Hotseat extends CellLayout implements Insettable {

    public Hotseat(Context context) {
        this(context, null);
    }

    public Hotseat(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Hotseat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int count = LauncherAppState.getIDP(context).numHotseatIcons;
        setGridSize(count, 1);
    }

    @Override
    public void setInsets(Rect insets) {
        // Only the bottom margin tracks insets; Launcher3 also resizes the bar and handles
        // vertical-bar layout.
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) lp).bottomMargin = insets.bottom;
            setLayoutParams(lp);
        }
    }
}
