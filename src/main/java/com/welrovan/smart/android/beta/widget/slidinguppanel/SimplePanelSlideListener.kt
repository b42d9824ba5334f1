/*
 * Implements both PanelSlideListener callbacks with empty bodies, for callers that need a listener
 * but want no reaction to slides or state changes.
 */
package com.welrovan.smart.android.beta.widget.slidinguppanel

import android.view.View

/**
 * No-op implementation of {@link PanelSlideListener}.
 */
class SimplePanelSlideListener : PanelSlideListener {
    override fun onPanelSlide(panel: View, slideOffset: Float) {}
    override fun onPanelStateChanged(
        panel: View, previousState: PanelState,
        newState: PanelState
    ) {
    }

}
