/*
 * A RelativeLayout that holds the search recycler view, with the one- and two-argument
 * constructors chaining to the three-argument one, so XML inflation and code creation run the same
 * setup, including a device profile lookup through the Launcher for this context.
 */
package com.welrovan.smart.androidx.search;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.android.launcher3.Launcher;

/**
 * Container for the search recycler view.
 */
public class SearchRecyclerViewContainerView extends RelativeLayout {

    public SearchRecyclerViewContainerView(Context context) {
        this(context, null);
    }

    public SearchRecyclerViewContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchRecyclerViewContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Launcher.getLauncher(context).getDeviceProfile();
    }
}
