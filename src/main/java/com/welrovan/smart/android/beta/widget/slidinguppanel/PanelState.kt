package com.welrovan.smart.android.beta.widget.slidinguppanel

enum class PanelState {
    EXPANDED,
    COLLAPSED,
    ANCHORED,
    HIDDEN,
    /**
     * <p>
     * <b>Note:</b> This is not a valid state to use for programmatic control.
     * </p>
     */
    DRAGGING
}
