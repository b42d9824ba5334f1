package com.welrovan.smart.androidx.callbacks;

/**
 * Callbacks of a custom widget placed on a workspace page.
 */
public interface WidgetContentCallback {

    /**
     * The workspace page with the given screen id has been shown.
     */
    void onShow(long page);

    /**
     * The page at the given index is scrolling; progress runs from -1 to 1, 0 when centred.
     */
    void onScrollProgressChanged(int page, float progress);
}
