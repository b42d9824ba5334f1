/*
 * Filters apps for search: an app passes only if the base AppFilter shows it and
 * CMMAppFilter.isExcludedSearch does not exclude it. That check uses either the hidden set or the
 * search set, depending on the setting.
 */
package com.welrovan.smart.androidx;

import android.content.ComponentName;
import android.content.Context;
import android.os.UserHandle;

import com.android.launcher3.AppFilter;
import com.android.launcher3.util.ComponentKey;

public class SearchAppFilter extends AppFilter {

    private final Context mContext;

    public SearchAppFilter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public boolean shouldShowApp(ComponentName app, UserHandle user) {
        if (!super.shouldShowApp(app, user))
            return false;

        return !CMMAppFilter.isExcludedSearch(mContext, new ComponentKey(app, user));
    }
}
