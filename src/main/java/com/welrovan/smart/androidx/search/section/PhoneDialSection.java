/*
 * Offers actions on the typed query through rows produced by PhoneSearchAlgo. A row's position in
 * filteredList decides what it does: index 0 dials the number, and any later index opens a
 * WhatsApp chat. One model type serves both actions, and bind picks the icon and subtitle by the
 * same position rule. For a non-empty query, filtering is skipped when the phone feature is
 * switched off in SearchFactory.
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
import com.welrovan.smart.androidx.search.algorithm.BaseAlgorithm;
import com.welrovan.smart.androidx.search.algorithm.PhoneSearchAlgo;
import com.welrovan.smart.androidx.search.provider.SearchModels;
import com.welrovan.smart.androidx.search.utils.SearchFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The number typed as a query: the first item dials it, the second, when there is one, opens a
 * WhatsApp chat with it.
 */
public class PhoneDialSection<T extends Context & ActivityContext> extends BaseSearchSection<SearchModels.PhoneModel, T> {
    /**
     * Feature key checked in SearchFactory to decide whether phone results are produced.
     */
    private static final String KEY = "phone";
    private static final String WHATSAPP = "com.whatsapp";

    public PhoneDialSection(T launcher, String title, ClickListener clickListener) {
        super(launcher, title, new ArrayList<>(), SectionParameters.builder()
                .itemResourceId(R.layout.adapter_search_item_row)
                .headerResourceId(R.layout.adapter_search_item_header)
                .build(), clickListener);
    }

    @Override
    protected BaseAlgorithm<SearchModels.PhoneModel> getAlgorithm(List<SearchModels.PhoneModel> dataList) {
        // The given data list is not used; only the context is passed to PhoneSearchAlgo.
        return new PhoneSearchAlgo(mLauncher);
    }

    @Override
    public void filter(String query) {
        // A non-empty query with the feature off publishes an empty result instead of running the
        // algorithm, so the section shows no rows; an empty query still goes through the base
        // filter.
        if (!query.isEmpty() && !SearchFactory.Companion.getInstance(mLauncher).isEnabled(KEY)) {
            onSearchResult(query, Collections.emptyList());
            return;
        }
        super.filter(query);
    }

    private boolean isWhatsApp(SearchModels.PhoneModel item) {
        // indexOf compares with equals, so the first equal element decides; an item not in the
        // list gives -1 and counts as a dial row.
        return filteredList.indexOf(item) > 0;
    }

    @Override
    protected void launch(SearchModels.PhoneModel item, View view) {
        Intent intent;
        if (isWhatsApp(item)) {
            // Only '+' and digits are kept for WhatsApp, so "+1 (234) 567-89" becomes
            // "+123456789"; the dial branch passes the raw text.
            intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", item.phone.replaceAll("[^+0-9]", ""), null));
            intent.setPackage(WHATSAPP);
        } else {
            intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", item.phone, null));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If the dialer or WhatsApp is missing, the tap does nothing.
        try {
            mLauncher.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new RowHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        RowHolder viewHolder = (RowHolder) holder;
        SearchModels.PhoneModel item = filteredList.get(position);
        // The icon and subtitle follow the same position rule as launch, so what a row shows
        // matches what a tap does.
        boolean whatsApp = isWhatsApp(item);
        viewHolder.icon.setImageResource(whatsApp ? com.welrovan.smart.android.beta.widget.R.drawable.ic_whatsapp_action
                : com.welrovan.smart.android.beta.widget.R.drawable.ic_call_black_24dp);
        viewHolder.title.setText(item.getName());
        viewHolder.subtitle.setText(whatsApp ? com.welrovan.smart.android.beta.snakegame.R.string.ui_item_whatsapp
                : com.welrovan.smart.android.beta.snakegame.R.string.ui_item_phone);
        viewHolder.itemView.setOnClickListener(v -> launch(item, v));
    }

    /**
     * Package-private so that SettingsSearchSection can reuse it for the same row layout.
     */
    static class RowHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView subtitle;

        RowHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.im_search_item_icon);
            title = itemView.findViewById(R.id.tv_search_item_title);
            subtitle = itemView.findViewById(R.id.tv_search_item_subtitle);
        }
    }
}
