/*
 * Lifecycle, visibility, colour and game-state contract that a launcher left-side content page
 * exposes to its host.
 */
package com.welrovan.smart.android.beta.widget;

import android.app.Activity;

import com.welrovan.smart.android.beta.settings.LauncherAction;

public interface IContentLeftPage {
    void onCreate(LauncherAction.LauncherGestureCallback callback);
    void onResume();
    void onHide();
    void onShow();
    void destroy();
    void resetScroll();
    void resetColor(Activity activity);
    boolean isGamePlaying();
}
