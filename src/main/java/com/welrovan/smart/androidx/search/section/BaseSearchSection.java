/*
 * Base class for one block of search results: items holds the latest full result and filteredList
 * the part on screen. filter() either cancels the search and calls onEmpty for an empty query, or
 * starts BaseAlgorithm.doSearch with this section as callback; results come back in
 * onSearchResult. Results are cut to maxVisibleItems(), or to getMax() while trimming is on, and a
 * footer switches between Show All and Show Less. The ClickListener is told after each result and
 * each footer tap, and displayHighlighted bolds the characters matched by the last query.
 */
package com.welrovan.smart.androidx.search.section;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.views.ActivityContext;
import com.welrovan.smart.android.beta.widget.R;
import com.welrovan.smart.androidx.search.algorithm.BaseAlgorithm;
import com.welrovan.smart.androidx.search.provider.SearchModels;
import com.welrovan.smart.androidx.search.utils.FuzzyScore;
import com.welrovan.smart.androidx.search.utils.StringNormalizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseSearchSection<T extends SearchModels.BaseModel, S extends Context & ActivityContext> extends Section implements BaseAlgorithm.Callbacks<T>, FilterableSection {
    public interface ClickListener {
        void onSectionNotify(Section section);
        
        void onFooterViewClicked(boolean shouldTrim);
    }
    
    protected final S mLauncher;
    protected final String title;
    /**
     * Full latest result, or at start the first maxVisibleItems() entries of the data.
     */
    protected final List<T> items;
    /**
     * What the adapter shows; getContentItemsTotal counts it while getRealItemsTotal counts items.
     */
    final List<T> filteredList;
    protected BaseAlgorithm<T> algorithm;
    final ClickListener clickListener;
    /**
     * Built from the last non-empty normalized query and set to null by an empty filter, which
     * turns highlighting off.
     */
    private FuzzyScore fuzzyScore;
    /**
     * Footer state: true shows the trimmed list; an empty query sets it back to true.
     */
    private boolean shouldTrim = true;
    
    /**
     * The overridable maxVisibleItems, canHaveFooter and getAlgorithm run during this constructor,
     * before subclass fields are set, so overrides must not depend on them.
     */
    protected BaseSearchSection(S launcher, String title, List<T> dataList, SectionParameters sectionParameters, ClickListener clickListener) {
        super(sectionParameters);
        mLauncher = launcher;
        this.title = title;
        items = new ArrayList<>();
        filteredList = new ArrayList<>();
        int max = maxVisibleItems();
        // For example, a limit of 3 with 5 entries shows the first 3; the default limit of -1
        // starts the section hidden.
        if (max > 0) {
            items.addAll(dataList.subList(0, Math.min(max, dataList.size())));
            filteredList.addAll(items);
            setHasFooter(canHaveFooter());
            setVisible(!filteredList.isEmpty());
        } else {
            setVisible(false);
        }
        // The algorithm gets the full data list, not the capped copy.
        algorithm = getAlgorithm(dataList);
        this.clickListener = clickListener;
    }
    
    protected abstract BaseAlgorithm<T> getAlgorithm(List<T> dataList);
    
    protected int maxVisibleItems() {
        return -1;
    }
    
    protected abstract void launch(T item, View view);
    
    /**
     * A getMax() of zero or less turns trimming off whatever the footer state is.
     */
    public boolean shouldTrim() {
        return shouldTrim && getMax() > 0;
    }
    
    protected int getMax() {
        return 2;
    }
    
    protected boolean canHaveFooter() {
        return false;
    }
    
    @Override
    public boolean shouldReload() {
        return algorithm == null || algorithm.getAll().isEmpty();
    }
    
    /**
     * Unlike resetDataList, the items on screen stay until the next search.
     */
    public final void resetAlgoItems(List<T> dataList) {
        algorithm.reset(dataList);
    }
    
    public final void clear() {
        items.clear();
        filteredList.clear();
        if (algorithm != null) {
            algorithm.reset(Collections.emptyList());
        }
    }
    
    /**
     * Same capping as the constructor, applied to new data, with the algorithm reset to that data
     * first.
     */
    public final void resetDataList(List<T> dataList) {
        items.clear();
        filteredList.clear();
        if (algorithm != null) {
            algorithm.reset(dataList);
        }
        int max = maxVisibleItems();
        if (max > 0) {
            items.addAll(dataList.subList(0, Math.min(max, dataList.size())));
            filteredList.addAll(items);
            setHasFooter(canHaveFooter());
            setVisible(!filteredList.isEmpty());
        } else {
            setVisible(false);
        }
    }
    
    @Override
    public final void onSearchResult(String query, List<T> response) {
        StringNormalizer.Result normalize = StringNormalizer.normalizeWithResult(query, false);
        // A query that normalizes to nothing keeps the previous scorer instead of replacing it.
        if (normalize.codePoints.length > 0) {
            fuzzyScore = new FuzzyScore(normalize.codePoints, true);
        }
        items.clear();
        items.addAll(response);
        filteredList.clear();
        // Worked case with no visible limit (-1), getMax() of 2 and 5 results: when trimming, 2
        // are shown and a footer is added if canHaveFooter() allows; after Show All, all 5 are
        // shown and the footer is removed.
        int max = maxVisibleItems();
        if (max > 0 && items.size() > max) {
            filteredList.addAll(items.subList(0, max));
            setHasFooter(canHaveFooter());
        } else if (shouldTrim() && items.size() > getMax()) {
            filteredList.addAll(items.subList(0, getMax()));
            setHasFooter(canHaveFooter());
        } else {
            filteredList.addAll(items);
            setHasFooter(false);
        }
        setVisible(!filteredList.isEmpty());
        // Lets the host refresh the adapter once the lists have been rebuilt.
        if (clickListener != null) {
            clickListener.onSectionNotify(this);
        }
    }
    
    @Override
    public int getContentItemsTotal() {
        return filteredList.size();
    }
    
    @Override
    public int getRealItemsTotal() {
        return items.size();
    }
    
    @Override
    public void filter(String query) {
        // The visible list is cleared before onEmpty runs, so a subclass that fills nothing leaves
        // the section hidden.
        if (TextUtils.isEmpty(query)) {
            fuzzyScore = null;
            filteredList.clear();
            algorithm.cancel(true);
            shouldTrim = true;
            onEmpty();
        } else {
            filteredList.clear();
            // Any search still running is cancelled before a new one starts, with this section as
            // its callback.
            algorithm.cancel(false);
            algorithm.doSearch(query, this);
        }
    }
    
    /**
     * Default for an empty query: nothing to show, so the section hides; subclasses can put other
     * items in.
     */
    protected void onEmpty() {
        setVisible(false);
    }
    
    public String getTitle() {
        return title;
    }
    
    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }
    
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
        headerViewHolder.tvTitle.setText(title);
    }
    
    public boolean shouldTrimValue() {
        return shouldTrim;
    }
    
    @Override
    public RecyclerView.ViewHolder getFooterViewHolder(View view) {
        return new FooterViewHolder(view);
    }
    
    @Override
    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder) {
        FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
        // Label and arrow show the action a tap will take: Show All while trimmed, Show Less
        // otherwise.
        footerViewHolder.tvTitle.setText(shouldTrim ? "Show All" : "Show Less");
        footerViewHolder.imArrow.setImageResource(shouldTrim ? R.drawable.arrow_down : R.drawable.arrow_up);
        // A tap flips the state, rebuilds the list from items and notifies the listener; with 5
        // items and getMax() of 2 it switches between 2 and 5 shown. maxVisibleItems() is not
        // applied here.
        footerViewHolder.itemView.setOnClickListener(v -> {
            shouldTrim = !shouldTrim;
            filteredList.clear();
            if (shouldTrim && items.size() > getMax()) {
                filteredList.addAll(items.subList(0, getMax()));
            } else {
                filteredList.addAll(items);
            }
            clickListener.onFooterViewClicked(shouldTrim);
        });
    }
    
    /**
     * Each pair is used as start and end indexes into txtTitle; a pair with a negative end is
     * skipped.
     */
    protected void displayHighlighted(String txtTitle, List<Pair<Integer, Integer>> pairs, TextView tvTitle) {
        SpannableString spannableString = new SpannableString(txtTitle);
        for (Pair<Integer, Integer> pair : pairs) {
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            if (pair.first >= 0 && pair.second >= 0) {
                spannableString.setSpan(boldSpan, pair.first, pair.second, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
        tvTitle.setText(spannableString);
    }
    
    /**
     * Match positions are counted in the normalized code points, so mapPosition turns them back
     * into positions in txtTitle before bolding. Returns true only when a match was bolded; with
     * no query or no match the plain title is set.
     */
    protected boolean displayHighlighted(StringNormalizer.Result normalize, String txtTitle, TextView tvTitle) {
        if (fuzzyScore != null) {
            FuzzyScore.MatchInfo match = fuzzyScore.match(normalize.codePoints);
            if (match.match) {
                SpannableString spannableString = new SpannableString(txtTitle);
                for (Pair pair : match.getMatchedSequences()) {
                    StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                    int start = normalize.mapPosition((Integer) pair.first);
                    int end = normalize.mapPosition((Integer) pair.second);
                    spannableString.setSpan(boldSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
                tvTitle.setText(spannableString);
                return true;
            } else {
                tvTitle.setText(txtTitle);
            }
        } else {
            tvTitle.setText(txtTitle);
        }
        return false;
    }
    
    @Override
    public boolean canFilter() {
        return true;
    }
    
    /**
     * Section title drawn in white on the shared rounded background.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        final TextView tvTitle;
        
        HeaderViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(com.android.launcher3.R.id.tv_header);
            itemView.setBackgroundResource(com.welrovan.smart.android.beta.widget.R.drawable.bg_round_search_section_alpha);
            tvTitle.setTextColor(Color.WHITE);
        }
    }
    
    /**
     * Show All / Show Less row, with the same white text and rounded background as the header.
     */
    static class FooterViewHolder extends RecyclerView.ViewHolder {
        final TextView tvTitle;
        final ImageView imArrow;
        
        FooterViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(com.android.launcher3.R.id.tv_footer);
            imArrow = itemView.findViewById(com.android.launcher3.R.id.im_arrow);
            itemView.setBackgroundResource(com.welrovan.smart.android.beta.widget.R.drawable.bg_round_search_section_alpha);
            tvTitle.setTextColor(Color.WHITE);
        }
    }
}
