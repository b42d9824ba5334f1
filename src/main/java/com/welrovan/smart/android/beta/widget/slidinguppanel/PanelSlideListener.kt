package com.welrovan.smart.android.beta.widget.slidinguppanel

import android.view.View

/**
 * Sliding Panel Listener
 */
interface PanelSlideListener {

    /**
     * Called when the sliding panel is being dragged.
     *
     * @param panel       The view representing the sliding panel
     * @param slideOffset The value ranges from 0.0 to 1.0, with 0.0 being
     * collapsed, and 1.0 being expanded.
     */
    fun onPanelSlide(panel: View, slideOffset: Float)

    /**
     * Called when the sliding panel state changes.
     *
     * @param panel         The view representing the sliding panel
     * @param previousState The previous state of the sliding panel
     * @param newState      The newly set state of the sliding panel
     */
    fun onPanelStateChanged(panel: View, previousState: PanelState, newState: PanelState)
}
