/*
 * Lists web search entries for the current query and opens the chosen one with ACTION_VIEW. filter
 * stores the query before anything else, because launch builds the address from that stored query,
 * not from the item alone. WebSearchAlgo produces the rows from the given list. For a non-empty
 * query, the section gets an empty result when the web search feature is off in SearchFactory.
 */
package com.welrovan.smart.androidx.search.section;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.R;
import com.android.launcher3.views.ActivityContext;
import com.welrovan.smart.android.beta.SharedValues;
import com.welrovan.smart.android.beta.settings.ThemeSettings;
import com.welrovan.smart.android.beta.utils.Tool;
import com.welrovan.smart.androidx.search.algorithm.BaseAlgorithm;
import com.welrovan.smart.androidx.search.algorithm.WebSearchAlgo;
import com.welrovan.smart.androidx.search.provider.SearchModels;
import com.welrovan.smart.androidx.search.utils.SearchFactory;

import java.util.Collections;
import java.util.List;

public class WebSearchSection<T extends Context & ActivityContext> extends BaseSearchSection<SearchModels.SearchModel, T> {
    /**
     * Feature key checked in SearchFactory to decide whether web results are produced.
     */
    private static final String KEY = "search";
    /**
     * Marker url for an item whose address comes from SharedValues instead of from appending the
     * query.
     */
    private static final String CMM_SEARCH = "cmm://";
    /**
     * Last query passed to filter; it starts empty so launch has a value before any filtering.
     */
    private String query = "";

    public WebSearchSection(T launcher, String title, List<SearchModels.SearchModel> dataList, ClickListener clickListener) {
        super(launcher, title, dataList, SectionParameters.builder()
                .itemResourceId(R.layout.adapter_search_item_web)
                .headerResourceId(R.layout.adapter_search_item_header)
                .build(), clickListener);
    }

    @Override
    protected BaseAlgorithm<SearchModels.SearchModel> getAlgorithm(List<SearchModels.SearchModel> dataList) {
        return new WebSearchAlgo(mLauncher, dataList);
    }

    @Override
    public void filter(String query) {
        // Stored first, so that even the disabled path leaves launch with the current query.
        this.query = query;
        // A non-empty query with the feature off publishes an empty result and skips the
        // algorithm.
        if (!query.isEmpty() && !SearchFactory.Companion.getInstance(mLauncher).isEnabled(KEY)) {
            onSearchResult(query, Collections.emptyList());
            return;
        }
        super.filter(query);
    }

    @Override
    protected int getMax() {
        return -1;
    }

    @Override
    protected void launch(SearchModels.SearchModel item, View view) {
        // With no network available, the tap does nothing.
        if (!Tool.isNetworkAvailable(mLauncher)) {
            return;
        }
        Uri uri;
        // A URL_QUERY item already holds its full address and is opened unchanged.
        if (item.type == SearchModels.SearchModel.URL_QUERY) {
            uri = Uri.parse(item.url);
        } else if (CMM_SEARCH.equals(item.url)) {
            uri = SharedValues.getCMMSearchUri(query);
        } else {
            // Otherwise the url is a prefix and the encoded query is appended: a prefix ending in
            // "?q=" with the query "a b" gives "?q=a%20b".
            uri = Uri.parse(item.url + Uri.encode(query));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mLauncher.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new Holder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        Holder viewHolder = (Holder) holder;
        SearchModels.SearchModel item = filteredList.get(position);
        viewHolder.icon.setImageResource(item.icon);
        viewHolder.title.setText(item.getName());
        viewHolder.itemView.setOnClickListener(v -> launch(item, v));
    }

    private static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.im_search_item_icon);
            title = itemView.findViewById(R.id.tv_search_item_title);
            // The theme colour is applied once when the holder is created, not on each bind.
            title.setTextColor(ThemeSettings.get().getPagerAppTextColor());
        }
    }
}
