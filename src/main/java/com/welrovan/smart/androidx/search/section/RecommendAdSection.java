/*
 * A search-list section that shows either a contacts-permission prompt or a single native ad card.
 * Whether it is visible depends on two things: a due prompt (READ_CONTACTS missing, not dismissed,
 * setting still on), or an available network with ads enabled. Binding the header picks prompt
 * mode or ad mode, and binding the item starts loadAd. A successful load swaps the new ad in on
 * the main thread, stamps adLoadTime and reveals the remembered header. releaseAd empties the
 * list, the frame and the ad, and a failed load ends in it.
 */
package com.welrovan.smart.androidx.search.section;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.R;
import com.android.launcher3.views.ActivityContext;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.listeners.NativeAdEventListener;
import com.welrovan.smart.android.beta.SharedValues;
import com.welrovan.smart.android.beta.settings.SearchSettings;
import com.welrovan.smart.android.beta.theme.api.AppExecutors;
import com.welrovan.smart.android.beta.utils.PermissionUtils;
import com.welrovan.smart.android.beta.utils.Tool;
import com.welrovan.smart.android.beta.widget.BuildConfig;
import com.welrovan.smart.android.beta.wizard.CleanWizard;
import com.welrovan.smart.androidx.search.algorithm.BaseAlgorithm;
import com.welrovan.smart.androidx.search.provider.SearchModels;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdSection<T extends Context & ActivityContext> extends BaseSearchSection<SearchModels.AdModel, T> {

    /**
     * Set by the "later" and "don't ask" buttons; once true, isPermissionNotAllowed returns false
     * for the rest of this instance's life.
     */
    public boolean notNow = false;
    /**
     * Wall-clock millis at which the current ad was placed; compared against a 60-second window in
     * isAdLoaded and loadAd.
     */
    public long adLoadTime = 0L;
    /**
     * Kept only when the header binds in ad mode, so the load callbacks can show or hide it later.
     */
    private View headerView;
    private InMobiNative _inMobiNativeAd;
    /**
     * Set before a request and cleared in both callbacks, so repeated binds while a request is
     * pending start no second load.
     */
    private boolean loadingAd = false;
    /**
     * Last frame handed to loadAd; releaseAd empties it.
     */
    private FrameLayout viewFrame;

    public RecommendAdSection(T launcher, String title,
                              BaseSearchSection.ClickListener clickListener) {
        // Starts with an empty list; the header layout serves both the permission prompt and the
        // ad caption.
        super(launcher, title, new ArrayList<>(),
                SectionParameters.builder()
                        .itemResourceId(R.layout.adapter_search_item_sponsored)
                        .headerResourceId(R.layout.adapter_search_item_ad)
                        .build(),
                clickListener);
        // Visibility is computed once here; invalidateVisibility recomputes it when permission,
        // network or ad settings change.
        setVisible(canVisible());
    }

    /**
     * Adds the single placeholder row only in ad mode, so with a prompt due the list stays empty,
     * only the header shows and no ad load is triggered.
     */
    public void onShow() {
        filteredList.clear();
        if (!isPermissionNotAllowed()) {
            filteredList.add(new SearchModels.AdModel());
        }
    }

    @Override
    protected int maxVisibleItems() {
        return 1;
    }

    @Override
    protected int getMax() {
        return -1;
    }

    @Override
    public boolean canFilter() {
        return false;
    }

    public void invalidateVisibility() {
        setVisible(canVisible());
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
    }

    @Override
    protected void launch(SearchModels.AdModel o, View v) {

    }

    @Override
    protected BaseAlgorithm<SearchModels.AdModel> getAlgorithm(List<SearchModels.AdModel> list) {
        return null;
    }


    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new SearchHolder(view);
    }

    @Override
    public void filter(String str) {
        // Shows the section only for a blank query: "  " trims to empty and keeps it visible,
        // while "a" hides it. A null str throws on trim.
        setVisible(TextUtils.isEmpty(str.trim()) && canVisible());
    }

    @Override
    public boolean shouldReload() {
        return false;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder) {
        super.onBindHeaderViewHolder(viewHolder);
        if (viewHolder instanceof HeaderViewHolder) {
            boolean permissionNotAllowed = isPermissionNotAllowed();
            // The permission button block is shown only in prompt mode and removed from layout
            // otherwise.
            viewHolder.itemView.findViewById(R.id.permission).setVisibility(permissionNotAllowed ? View.VISIBLE : View.GONE);
            TextView tvTitle = ((HeaderViewHolder) viewHolder).tvTitle;
            if (permissionNotAllowed) {
                tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
                viewHolder.itemView.setVisibility(View.VISIBLE);
                viewHolder.itemView.setBackgroundResource(com.welrovan.smart.android.beta.widget.R.drawable.bg_round_search_section_alpha);
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setTextColor(Color.WHITE);
                tvTitle.setText(com.welrovan.smart.android.beta.snakegame.R.string.search_permission_caption);
                // The boolean result of the request is ignored here.
                viewHolder.itemView.findViewById(R.id.btn_search_allow).setOnClickListener(v -> RecommendAdSection.this.requestPermissionAllowed());
                viewHolder.itemView.findViewById(R.id.btn_search_later).setOnClickListener(v -> {
                    // Hides the prompt only until this section instance is recreated, because
                    // notNow is not stored.
                    RecommendAdSection.this.notNow = true;
                    RecommendAdSection.this.setVisible(false);
                    if (RecommendAdSection.this.clickListener != null) {
                        RecommendAdSection.this.clickListener.onFooterViewClicked(true);
                    }
                });
                viewHolder.itemView.findViewById(R.id.btn_search_dontask).setOnClickListener(v -> {
                    RecommendAdSection.this.notNow = true;
                    RecommendAdSection.this.setVisible(false);
                    // Stores the choice so that later instances also read show_search_permission
                    // as false and skip the prompt.
                    SearchSettings.get().setBool("show_search_permission", false, new SharedPreferences[0]);
                    if (RecommendAdSection.this.clickListener != null) {
                        RecommendAdSection.this.clickListener.onFooterViewClicked(true);
                    }
                });
                // Returning here leaves headerView unset, so ad callbacks never touch a prompt
                // header.
                return;
            }
            RecommendAdSection.this.headerView = viewHolder.itemView;
            tvTitle.setVisibility(View.VISIBLE);
            headerView.setBackgroundResource(com.welrovan.smart.android.beta.widget.R.drawable.bg_round_search_section_alpha);
            // INVISIBLE rather than GONE keeps the header's space reserved until an ad arrives.
            headerView.setVisibility(isAdLoaded() ? View.VISIBLE : View.INVISIBLE);
            tvTitle.setTypeface(Typeface.DEFAULT);
            tvTitle.setTextColor(Color.WHITE);
            tvTitle.setText(com.welrovan.smart.android.beta.snakegame.R.string.search_ad_caption);
        }
    }

    /**
     * True only when the prompt was not dismissed, READ_CONTACTS is not granted and the stored
     * setting is true, which is its default.
     */
    public boolean isPermissionNotAllowed() {
        if (!this.notNow && ActivityCompat.checkSelfPermission(this.mLauncher,
                "android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED) {
            return SearchSettings.get().getBool("show_search_permission", true, new SharedPreferences[0]);
        }
        return false;
    }

    /**
     * Returns true whenever the permission is missing, even when no request can be made because
     * mLauncher is not an Activity; returns false if it is already granted.
     */
    private boolean requestPermissionAllowed() {
        if (ActivityCompat.checkSelfPermission(this.mLauncher,
                "android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED) {
            if (this.mLauncher instanceof Activity) {
                PermissionUtils.onSearchPermissionRequest((Activity) this.mLauncher);
            }
            return true;
        }
        return false;
    }

    private void permissionAlert() {
        new AlertDialog.Builder(this.mLauncher).setTitle(
                com.welrovan.smart.android.beta.snakegame.R.string.alert_title_contact_permission).setMessage(
                com.welrovan.smart.android.beta.snakegame.R.string.alert_message_contact_permission).setPositiveButton(
                com.welrovan.smart.android.beta.snakegame.R.string.btn_proceed,
                (dialog, which) -> {
                }).setNegativeButton(
                com.welrovan.smart.android.beta.snakegame.R.string.btn_cancel,
                (dialog, which) -> {
                }).create().show();
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder vh, int i) {
        if (vh instanceof SearchHolder) {
            // Each bind calls loadAd; the freshness and loadingAd checks inside keep rebinds from
            // issuing extra requests.
            loadAd(((SearchHolder) vh).frameLayoutAd);
        }
    }

    /**
     * Clearing filteredList removes the placeholder row; destroying and nulling the ad makes
     * isAdLoaded false and lets the next loadAd request again.
     */
    public void releaseAd() {
        filteredList.clear();
        if (viewFrame != null) {
            viewFrame.removeAllViews();
        }
        if (_inMobiNativeAd != null) {
            _inMobiNativeAd.destroy();
            _inMobiNativeAd = null;
        }
    }

    // A loaded ad is considered fresh for one minute.
    private boolean isAdLoaded() {
        // For example, an ad stamped at t counts as loaded at t+59,999 ms but not at t+60,000 ms,
        // even though it is still held.
        return Tool.isNetworkAvailable(mLauncher)
                && SharedValues.LAUNCHER_SHOW_ADS()
                && _inMobiNativeAd != null
                && System.currentTimeMillis() - adLoadTime < 60 * DateUtils.SECOND_IN_MILLIS;
    }

    private void loadAd(final FrameLayout frameLayout) {
        viewFrame = frameLayout;
        // Loading is gated by SHOW_INMOBI, while visibility and isAdLoaded use LAUNCHER_SHOW_ADS.
        if (Tool.isNetworkAvailable(mLauncher) && SharedValues.SHOW_INMOBI()) {
            // An ad younger than one minute is kept as is, and the frame keeps its current
            // content.
            if (_inMobiNativeAd != null
                    && System.currentTimeMillis() - adLoadTime < 60 * DateUtils.SECOND_IN_MILLIS) {
                return;
            }
            if (loadingAd) {
                return;
            }
            loadingAd = true;
            // Results arrive only through this listener; nothing is stored until a load succeeds.
            final InMobiNative inMobiNativeAd = new InMobiNative(mLauncher, BuildConfig.PLACEMENT_ID_NATIVE, new NativeAdEventListener() {
                @Override
                public void onAdLoadSucceeded(@NonNull final InMobiNative inMobiNative, @NonNull AdMetaInfo adMetaInfo) {
                    super.onAdLoadSucceeded(inMobiNative, adMetaInfo);
                    Log.e("loadAd", "Loaded at:" + System.currentTimeMillis());
                    // Cleared on the callback thread at once, before the main-thread swap below
                    // runs.
                    loadingAd = false;
                    AppExecutors.INSTANCE.executeOnMainThread(() -> {
                        // The previous ad is destroyed before the new one is rendered, so at most
                        // one ad is held.
                        if (_inMobiNativeAd != null) {
                            _inMobiNativeAd.destroy();
                            _inMobiNativeAd = null;
                        }
                        // Casts mLauncher to Activity without a check, so this path requires the
                        // launcher to be an Activity.
                        CleanWizard.getInMobiAdView((Activity) mLauncher, frameLayout, inMobiNative);
                        _inMobiNativeAd = inMobiNative;
                        // The stamp is taken at display time, so the one-minute window counts from
                        // when the ad was placed.
                        adLoadTime = System.currentTimeMillis();
                        if (headerView != null) {
                            headerView.setVisibility(View.VISIBLE);
                        }
                    });
                }

                @Override
                public void onAdLoadFailed(@NonNull final InMobiNative inMobiNative, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
                    loadingAd = false;
                    Log.e("loadAd", "onAdLoadFailed at:" + System.currentTimeMillis());
                    if (headerView != null) {
                        headerView.setVisibility(View.INVISIBLE);
                    }
                    // Releasing on the main thread also removes the placeholder row and any
                    // earlier ad, so the next bind can try again.
                    AppExecutors.INSTANCE.executeOnMainThread(RecommendAdSection.this::releaseAd);
                }
            });
            // Starts the asynchronous request.
            inMobiNativeAd.load(mLauncher);
        }
    }

    public boolean canVisible() {
        // Visible when the permission prompt is due, or when the network is up and ads are
        // enabled; the prompt case does not need a network.
        return (isPermissionNotAllowed() && !this.notNow)
                || (Tool.isNetworkAvailable(mLauncher) && SharedValues.LAUNCHER_SHOW_ADS());
    }

    /**
     * Caches the ad container frame once per row so that binding does not look it up again.
     */
    static class SearchHolder extends RecyclerView.ViewHolder {
        private final FrameLayout frameLayoutAd;

        public SearchHolder(View view) {
            super(view);
            this.frameLayoutAd = view.findViewById(R.id.ad_parent);
        }
    }
}
