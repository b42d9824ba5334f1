// Stand-in for the Taboola SDK's TBLUnit.
package com.taboola.android;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class TBLUnit extends FrameLayout {
    public TBLUnit(Context context) {
        super(context);
    }

    public abstract void fetchContent();

    public abstract void clear();
}
