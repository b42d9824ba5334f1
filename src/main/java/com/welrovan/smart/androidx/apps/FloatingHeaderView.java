/*
 * Follows one AllAppsRecyclerView. Its scroll listener reads the list's absolute vertical offset
 * and moves the header up by that much, capped at getMaxTranslation, which is one all-apps cell
 * height, or 0 when there are no predictions. setPredictionApps rebuilds the icon row and pads the
 * top of the list by the same amount, so the first rows start below the header.
 */
package com.welrovan.smart.androidx.apps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.R;
import com.android.launcher3.allapps.AllAppsRecyclerView;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.touch.ItemClickHandler;
import com.android.launcher3.touch.ItemLongClickListener;
import com.android.launcher3.views.ActivityContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Header above the vertical app list holding the row of predicted apps; it slides up as the
 * list scrolls.
 */
public class FloatingHeaderView extends LinearLayout {

    private final List<AppInfo> mPredictedApps = new ArrayList<>();
    private AllAppsRecyclerView mRecyclerView;
    private int mScrolled;

    private final RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Uses the absolute offset, not the summed dy, so the header can't drift from the
            // list's real position.
            mScrolled = recyclerView.computeVerticalScrollOffset();
            applyTranslation();
        }
    };

    public FloatingHeaderView(Context context) {
        this(context, null);
    }

    public FloatingHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Moves the listener from any previous list to the new one, so only one list drives the
     * header, then shows the header fully. A null list just detaches the old one.
     */
    public void setup(AllAppsRecyclerView recyclerView) {
        if (mRecyclerView != null) {
            mRecyclerView.removeOnScrollListener(mOnScrollListener);
        }
        mRecyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(mOnScrollListener);
        }
        mScrolled = 0;
        applyTranslation();
    }

    public int getMaxTranslation() {
        if (mPredictedApps.isEmpty()) {
            return 0;
        }
        DeviceProfile dp = ActivityContext.lookupContext(getContext()).getDeviceProfile();
        return dp.allAppsCellHeightPx;
    }

    public int getClipTop() {
        return 0;
    }

    /**
     * Clears the stored scroll and returns the header to its resting place; the next scroll event
     * recomputes the translation.
     */
    public void reset(boolean animate) {
        mScrolled = 0;
        if (animate) {
            animate().translationY(0).start();
        } else {
            setTranslationY(0);
        }
    }

    public void setPredictionApps(List<AppInfo> apps) {
        mPredictedApps.clear();
        if (apps != null) {
            mPredictedApps.addAll(apps);
        }
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (AppInfo app : mPredictedApps) {
            BubbleTextView icon = (BubbleTextView) inflater.inflate(R.layout.all_apps_icon, this, false);
            // Zero width with weight 1 shares the row equally among the predicted icons.
            LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
            icon.setOnClickListener(ItemClickHandler.INSTANCE);
            icon.setOnLongClickListener(ItemLongClickListener.INSTANCE_ALL_APPS);
            icon.applyFromApplicationInfo(app);
            addView(icon, lp);
        }
        // Padding is applied only when a list is attached; setup itself doesn't pad.
        if (mRecyclerView != null) {
            mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(), getMaxTranslation(),
                    mRecyclerView.getPaddingRight(), mRecyclerView.getPaddingBottom());
        }
        requestLayout();
    }

    private void applyTranslation() {
        // Example with a maximum of 120: a scroll of 50 gives -50, and a scroll of 300 stops at
        // -120.
        setTranslationY(-Math.min(mScrolled, getMaxTranslation()));
    }
}
