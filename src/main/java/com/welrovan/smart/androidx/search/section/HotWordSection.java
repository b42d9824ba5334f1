/*
 * Shows the trending keywords panel as a single row while the section is open and the query is
 * blank. onVisible and onHidden switch it on and off by putting one placeholder model into
 * filteredList or clearing the list. filter only decides visibility, since nothing is matched
 * against the query. The panel view is made in getItemViewHolder, kept in trendingLayout, and
 * updated on bind and when the section is shown again.
 */
package com.welrovan.smart.androidx.search.section;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.R;
import com.android.launcher3.views.ActivityContext;
import com.welrovan.smart.android.beta.search.SearchTrendingLayout;
import com.welrovan.smart.androidx.search.algorithm.BaseAlgorithm;
import com.welrovan.smart.androidx.search.provider.SearchModels;

import java.util.ArrayList;
import java.util.List;

/**
 * The trending keywords, shown above the other sections while the query is empty.
 */
public class HotWordSection<T extends Context & ActivityContext> extends BaseSearchSection<HotWordSection.HotWordModel, T> {
    private SearchTrendingLayout trendingLayout;
    /**
     * Whether the section is open; while this is false, filter never makes the section visible.
     */
    private boolean shown = false;

    public HotWordSection(T launcher, String title, ClickListener clickListener) {
        super(launcher, title, new ArrayList<>(), SectionParameters.builder()
                .itemResourceId(R.layout.adapter_search_item_hotword)
                .build(), clickListener);
    }

    public void onVisible() {
        shown = true;
        // The list is cleared before adding, so repeated calls still leave exactly one placeholder
        // row.
        filteredList.clear();
        filteredList.add(new HotWordModel());
        setVisible(true);
        // trendingLayout stays null until the first holder is created, so the first showing relies
        // on bind to update the panel.
        if (trendingLayout != null) {
            trendingLayout.update(false);
        }
    }

    public void onHidden() {
        shown = false;
        filteredList.clear();
        setVisible(false);
    }

    @Override
    public void filter(String query) {
        // trim makes a whitespace-only query count as blank, so the panel stays for "  " and hides
        // for "a".
        setVisible(shown && TextUtils.isEmpty(query.trim()));
    }

    @Override
    public boolean canFilter() {
        return false;
    }

    @Override
    public boolean shouldReload() {
        return false;
    }

    @Override
    protected BaseAlgorithm<HotWordModel> getAlgorithm(List<HotWordModel> dataList) {
        // Returns no algorithm, since the content is never matched against a query.
        return null;
    }

    @Override
    protected void launch(HotWordModel item, View view) {
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        // The root of the item layout must be a SearchTrendingLayout, or this cast throws.
        SearchTrendingLayout layout = (SearchTrendingLayout) view;
        // The panel's create call is made only when the context is an Activity.
        if (mLauncher instanceof Activity) {
            layout.create((Activity) mLauncher);
        }
        trendingLayout = layout;
        return new Holder(layout);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((Holder) holder).layout.update(false);
    }

    public static class HotWordModel extends SearchModels.BaseModel {
    }

    private static class Holder extends RecyclerView.ViewHolder {
        final SearchTrendingLayout layout;

        Holder(SearchTrendingLayout layout) {
            super(layout);
            this.layout = layout;
        }
    }
}
