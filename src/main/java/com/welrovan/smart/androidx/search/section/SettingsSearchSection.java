/*
 * Shows matching settings as rows with an icon and a name, filtered by SetttingsSearchAlgo, and
 * reuses the phone section's row holder. A tap launches one of two intents. If the model names no
 * package, its setting name is used as an intent action. If it names a package, the intent targets
 * an explicit component in that package.
 */
package com.welrovan.smart.androidx.search.section;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.R;
import com.android.launcher3.views.ActivityContext;
import com.welrovan.smart.androidx.search.algorithm.BaseAlgorithm;
import com.welrovan.smart.androidx.search.algorithm.SetttingsSearchAlgo;
import com.welrovan.smart.androidx.search.provider.SearchModels;

import java.util.List;

public class SettingsSearchSection<T extends Context & ActivityContext> extends BaseSearchSection<SearchModels.SettingsModel, T> {

    public SettingsSearchSection(T launcher, String title, List<SearchModels.SettingsModel> dataList, ClickListener clickListener) {
        super(launcher, title, dataList, SectionParameters.builder()
                .itemResourceId(R.layout.adapter_search_item_row)
                .headerResourceId(R.layout.adapter_search_item_header)
                .footerResourceId(R.layout.adapter_search_item_footer)
                .build(), clickListener);
    }

    @Override
    protected BaseAlgorithm<SearchModels.SettingsModel> getAlgorithm(List<SearchModels.SettingsModel> dataList) {
        return new SetttingsSearchAlgo(mLauncher, dataList);
    }

    @Override
    protected boolean canHaveFooter() {
        return true;
    }

    @Override
    protected void launch(SearchModels.SettingsModel item, View view) {
        // With no package name, settingName is used as the intent action.
        Intent intent = new Intent(item.settingName);
        if (!TextUtils.isEmpty(item.packageName)) {
            // With a package name, settingName is used as a class name in that package, replacing
            // the action intent.
            intent = new Intent();
            intent.setClassName(item.packageName, item.settingName);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // A target that is missing, or that the launcher is not allowed to start, is
            // swallowed, and the tap does nothing.
            mLauncher.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException ignored) {
        }
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        // Settings rows use the same row layout as the phone rows, so the same holder fits.
        return new PhoneDialSection.RowHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        PhoneDialSection.RowHolder viewHolder = (PhoneDialSection.RowHolder) holder;
        SearchModels.SettingsModel item = filteredList.get(position);
        viewHolder.icon.setImageResource(item.icon);
        displayHighlighted(item.normalizedName, item.getName(), viewHolder.title);
        // Settings rows have no subtitle; GONE also removes the space it would take.
        viewHolder.subtitle.setVisibility(View.GONE);
        viewHolder.itemView.setOnClickListener(v -> launch(item, v));
    }
}
