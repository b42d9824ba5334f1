package com.welrovan.smart.androidx.search.section;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A part of a {@link SectionedRecyclerViewAdapter}: an optional header, the content items and an
 * optional footer, each inflated from the layouts given in its {@link SectionParameters}.
 */
public abstract class Section {
    private boolean visible = true;
    private boolean hasHeader;
    private boolean hasFooter;

    private final int itemResourceId;
    private final Integer headerResourceId;
    private final Integer footerResourceId;

    public Section(SectionParameters sectionParameters) {
        this.itemResourceId = sectionParameters.itemResourceId;
        this.headerResourceId = sectionParameters.headerResourceId;
        this.footerResourceId = sectionParameters.footerResourceId;
        this.hasHeader = headerResourceId != null;
        this.hasFooter = footerResourceId != null;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean hasHeader() {
        return hasHeader;
    }

    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader && headerResourceId != null;
    }

    public boolean hasFooter() {
        return hasFooter;
    }

    public void setHasFooter(boolean hasFooter) {
        this.hasFooter = hasFooter && footerResourceId != null;
    }

    public int getItemResourceId() {
        return itemResourceId;
    }

    public Integer getHeaderResourceId() {
        return headerResourceId;
    }

    public Integer getFooterResourceId() {
        return footerResourceId;
    }

    /**
     * Rows the section takes in the list: header, content items and footer.
     */
    public final int getSectionItemsTotal() {
        return (hasHeader ? 1 : 0) + getContentItemsTotal() + (hasFooter ? 1 : 0);
    }

    public abstract int getContentItemsTotal();

    /**
     * All the items the section holds, also those a trimmed list does not show.
     */
    public int getRealItemsTotal() {
        return getContentItemsTotal();
    }

    /**
     * Whether the data of the section has to be loaded again before it is shown.
     */
    public boolean shouldReload() {
        return false;
    }

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new EmptyViewHolder(view);
    }

    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }

    public RecyclerView.ViewHolder getFooterViewHolder(View view) {
        return new EmptyViewHolder(view);
    }

    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder) {
    }

    static class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
