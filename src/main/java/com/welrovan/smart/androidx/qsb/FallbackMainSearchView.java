/*
 * Main search text input built on the launcher's ExtendedEditText; clearSearchResult sends its
 * result-change notification only while the view has a parent, so on a detached field it has no
 * effect.
 */
package com.welrovan.smart.androidx.qsb;

import android.content.Context;
import android.util.AttributeSet;

import com.android.launcher3.ExtendedEditText;

public class FallbackMainSearchView extends ExtendedEditText {

    public FallbackMainSearchView(Context context) {
        this(context, null);
    }

    public FallbackMainSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FallbackMainSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void clearSearchResult() {
        // Clear the search result
        if (this.getParent() != null) {
            notifyResultChanged();
        }
    }

    private void notifyResultChanged() {
    }

}
