// Stand-in for Launcher3's BaseAllAppsAdapter (com.android.launcher3.allapps).
package com.android.launcher3.allapps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.R;
import com.android.launcher3.touch.ItemClickHandler;
import com.android.launcher3.touch.ItemLongClickListener;
import com.android.launcher3.views.ActivityContext;

public abstract class BaseAllAppsAdapter<T extends Context & ActivityContext>
        extends RecyclerView.Adapter<BaseAllAppsAdapter.ViewHolder> {

    protected final T mActivityContext;
    protected final AlphabeticalAppsList<T> mApps;
    protected final LayoutInflater mLayoutInflater;
    protected final GridLayoutManager mGridLayoutMgr;
    protected int mAppsPerRow;
    private View.OnLongClickListener mOnIconLongClickListener = ItemLongClickListener.INSTANCE_ALL_APPS;
    private View.OnFocusChangeListener mIconFocusListener;

    public BaseAllAppsAdapter(T activityContext, LayoutInflater inflater, AlphabeticalAppsList<T> apps) {
        mActivityContext = activityContext;
        mApps = apps;
        mLayoutInflater = inflater;
        mAppsPerRow = Math.max(1, activityContext.getDeviceProfile().numShownAllAppsColumns);
        mGridLayoutMgr = new GridLayoutManager(activityContext, mAppsPerRow, RecyclerView.VERTICAL, false);
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return mGridLayoutMgr;
    }

    public void setAppsPerRow(int appsPerRow) {
        mAppsPerRow = Math.max(1, appsPerRow);
        mGridLayoutMgr.setSpanCount(mAppsPerRow);
    }

    public void setOnIconLongClickListener(View.OnLongClickListener listener) {
        mOnIconLongClickListener = listener;
    }

    public void setIconFocusListener(View.OnFocusChangeListener focusListener) {
        mIconFocusListener = focusListener;
    }

    /**
     * Always inflates an app icon whatever viewType is, unlike Launcher3, whose adapter picks the
     * layout by view type (icon, empty search, divider and others).
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BubbleTextView icon = (BubbleTextView) mLayoutInflater.inflate(R.layout.all_apps_icon, parent, false);
        icon.setLongPressTimeoutFactor(1f);
        icon.setOnClickListener(ItemClickHandler.INSTANCE);
        icon.setOnLongClickListener(mOnIconLongClickListener);
        icon.setOnFocusChangeListener(mIconFocusListener);
        icon.getLayoutParams().height = mActivityContext.getDeviceProfile().allAppsCellHeightPx;
        return new ViewHolder(icon);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BubbleTextView icon = (BubbleTextView) holder.itemView;
        icon.reset();
        icon.applyFromApplicationInfo(mApps.getAdapterItems().get(position).itemInfo);
    }

    @Override
    public int getItemCount() {
        return mApps.getAdapterItems().size();
    }

    @Override
    public int getItemViewType(int position) {
        return mApps.getAdapterItems().get(position).viewType;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View v) {
            super(v);
        }
    }
}
