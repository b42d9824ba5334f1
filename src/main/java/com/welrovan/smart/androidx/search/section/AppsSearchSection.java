/*
 * Shows apps as one row of launcher icons inside the search results. Apps from the launcher's
 * store are wrapped as AppBaseModel and passed to AppSearchAlgo through resetAlgoItems, and
 * matches come back through BaseSearchSection.onSearchResult. On an empty query, onEmpty shows
 * predicted apps instead, read on an I/O thread from NexusLauncherActivity and applied on the main
 * thread. Cells are BubbleTextViews whose clicks go to the launcher's ItemClickHandler and whose
 * long press opens the icon popup.
 */
package com.welrovan.smart.androidx.search.section;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.popup.PopupContainerWithArrow;
import com.android.launcher3.touch.ItemClickHandler;
import com.android.launcher3.views.ActivityContext;
import com.welrovan.smart.android.beta.settings.ThemeSettings;
import com.welrovan.smart.android.beta.theme.api.AppExecutors;
import com.welrovan.smart.androidx.NexusLauncherActivity;
import com.welrovan.smart.androidx.search.SearchRecyclerAdapter;
import com.welrovan.smart.androidx.search.algorithm.AppSearchAlgo;
import com.welrovan.smart.androidx.search.algorithm.BaseAlgorithm;
import com.welrovan.smart.androidx.search.provider.SearchModels;

import java.util.ArrayList;
import java.util.List;

public class AppsSearchSection<T extends Context & ActivityContext> extends
        BaseSearchSection<SearchModels.AppBaseModel, T> {
    /**
     * Kept apart from items and the algorithm's data; shown only when the query is empty.
     */
    private final List<SearchModels.AppBaseModel> predictedApps = new ArrayList<>();
    private boolean shouldUpdate = false;
    private final int cellHeight;
    
    public AppsSearchSection(T launcher, String title, List<SearchModels.AppBaseModel> dataList, ClickListener clickListener) {
        super(launcher, title, dataList, SectionParameters.builder().itemResourceId(R.layout.search_apps_icon_twoline).headerResourceId(R.layout.adapter_search_item_header).build(), clickListener);
        setHasHeader(false);
        DeviceProfile profile = mLauncher.getDeviceProfile();
        // The icon cell is the all-apps cell height minus one line of label text; for example a
        // 300 px cell with 40 px of text height gives 260 px.
        cellHeight = profile.allAppsCellHeightPx - Utilities.calculateTextHeight(profile.allAppsIconTextSizePx);
    }
    
    /**
     * Predictions, when present, replace both lists, capped at maxVisibleItems(); for example a
     * cap of 4 and 6 predictions shows the first 4. With no predictions, filteredList stays empty
     * as filter() left it, so the section hides.
     */
    @Override
    protected void onEmpty() {
        if (!predictedApps.isEmpty()) {
            items.clear();
            filteredList.clear();
            final int max = maxVisibleItems();
            if (max < predictedApps.size()) {
                items.addAll(predictedApps.subList(0, max));
            } else {
                items.addAll(predictedApps);
            }
            filteredList.addAll(items);
        }
        setVisible(!filteredList.isEmpty());
    }
    
    /**
     * An empty list returns false and keeps the previous predictions; otherwise they are replaced
     * and redrawn through onEmpty.
     */
    public boolean setPredictedApps(List<AppInfo> predictedApps) {
        if (predictedApps.isEmpty())
            return false;
        this.predictedApps.clear();
        ArrayList<SearchModels.AppBaseModel> appBaseModelArrayList = new ArrayList<>();
        for (AppInfo item : predictedApps) {
            appBaseModelArrayList.add(SearchModels.AppBaseModel.fromAppInfo(item));
        }
        this.predictedApps.addAll(appBaseModelArrayList);
        onEmpty();
        return true;
    }
    
    /**
     * Only refreshes the data the algorithm searches; predictions and the visible lists stay as
     * they are, and unlike updateApps() there is no null check on the apps view or store.
     */
    public void updateAppsOnly() {
        List<AppInfo> searchApps = mLauncher.getAppsView().getAppsStore().getSearchApps();
        List<SearchModels.AppBaseModel> baseModelList = new ArrayList<>();
        for (AppInfo appInfo : searchApps) {
            baseModelList.add(SearchModels.AppBaseModel.fromAppInfo(appInfo));
        }
        resetAlgoItems(baseModelList);
    }
    
    public void updateApps(List<AppInfo> searchApps) {
        // Null or empty input is ignored, so the algorithm keeps its previous app list.
        if (searchApps == null || searchApps.isEmpty()) {
            return;
        }
        shouldUpdate = false;
        List<SearchModels.AppBaseModel> baseModelList = new ArrayList<>();
        for (AppInfo appInfo : searchApps) {
            SearchModels.AppBaseModel appBaseModel = SearchModels.AppBaseModel.fromAppInfo(appInfo);
            if (appBaseModel.getName().isEmpty()) {
                shouldUpdate = true;
            }
            baseModelList.add(appBaseModel);
        }
        resetAlgoItems(baseModelList);
        // Predictions are fetched only while none are loaded yet, so they are not refetched on
        // each app list update.
        if (predictedApps.isEmpty()) {
            autoUpdatePredictionAppsOnly();
        }
    }
    
    public void updateApps() {
        if (mLauncher.getAppsView() != null && mLauncher.getAppsView().getAppsStore() != null) {
            updateApps(mLauncher.getAppsView().getAppsStore().getSearchApps());
        }
    }
    
    /**
     * Only a NexusLauncherActivity can provide recent apps; the list is read on the I/O thread and
     * handed back to the main thread, since setPredictedApps changes the section's lists.
     */
    public void autoUpdatePredictionAppsOnly() {
        if (mLauncher instanceof NexusLauncherActivity) {
            NexusLauncherActivity app = (NexusLauncherActivity) mLauncher;
            AppExecutors.INSTANCE.executeOnIoThread(() -> {
                List<AppInfo> predictedApps = app.getRecentAppsList();
                AppExecutors.INSTANCE.executeOnMainThread(() -> {
                    setPredictedApps(predictedApps);
                });
            });
        }
    }
    
    /**
     * Overrides the base check so this section never asks to be reloaded, even when its algorithm
     * has no data.
     */
    @Override
    public boolean shouldReload() {
        return false;
    }
    
    /**
     * Returning MAX_COLUMN from both limits means onSearchResult always caps results at one row;
     * with canHaveFooter false, no Show All footer appears.
     */
    @Override
    protected int getMax() {
        return SearchRecyclerAdapter.MAX_COLUMN;
    }
    
    @Override
    protected int maxVisibleItems() {
        return SearchRecyclerAdapter.MAX_COLUMN;
    }
    
    @Override
    protected boolean canHaveFooter() {
        return false;
    }
    
    @Override
    protected BaseAlgorithm<SearchModels.AppBaseModel> getAlgorithm(List<SearchModels.AppBaseModel> dataList) {
        return new AppSearchAlgo<>(mLauncher, dataList);
    }
    
    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new Holder(view, cellHeight);
    }
    
    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof Holder) {
            Holder viewHolder = (Holder) holder;
            SearchModels.AppBaseModel result = filteredList.get(position);
            // An entry without app info is not bound, so the recycled cell keeps whatever it
            // showed before.
            if (result.info != null) {
                viewHolder.onBind(result.info);
                // Runs after applyFromItemInfoWithIcon, so the label it sets replaces the plain
                // title with one that bolds the matched characters.
                displayHighlighted(result.normalizedName, result.getName(), viewHolder.icon);
            }
        }
    }
    
    /**
     * Left empty because each cell's click goes straight to ItemClickHandler.
     */
    @Override
    protected void launch(SearchModels.AppBaseModel item, View view) {
    
    }
    
    private static class Holder extends RecyclerView.ViewHolder {
        final BubbleTextView icon;
        
        public Holder(View itemView, int cellHeight) {
            super(itemView);
            // The item layout's root view is itself the BubbleTextView.
            icon = (BubbleTextView) itemView;
            icon.setTextColor(ThemeSettings.get().getPagerAppTextColor());
            icon.setOnClickListener(ItemClickHandler.INSTANCE);
            icon.setOnLongClickListener(v -> {
                PopupContainerWithArrow.showForIconFromSearch((BubbleTextView) v);
                return true;
            });
            // Changes the layout params already on the inflated view, so the item must be inflated
            // with a parent.
            icon.getLayoutParams().height = cellHeight;
        }
        
        private void onBind(AppInfo item) {
            icon.applyFromItemInfoWithIcon(item);
        }
    }
}
