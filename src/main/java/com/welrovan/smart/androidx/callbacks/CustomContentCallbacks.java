package com.welrovan.smart.androidx.callbacks;

/**
 * Callbacks of the custom content (left) page of the workspace.
 */
public interface CustomContentCallbacks {

    /**
     * The page has become fully visible.
     */
    void onShow(boolean fromResume);

    /**
     * The page has been scrolled away.
     */
    void onHide();

    /**
     * How far the page is shown, from 0 (hidden) to 1 (fully shown).
     */
    void onScrollProgressChanged(float progress);

    /**
     * Whether the workspace may scroll away from the page now.
     */
    boolean isScrollingAllowed();
}
