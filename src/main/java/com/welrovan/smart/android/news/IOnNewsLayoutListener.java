/*
 * Callbacks through which NewsLayout hands taps to its host and asks about pro status.
 */
package com.welrovan.smart.android.news;

public interface IOnNewsLayoutListener {
    void onSearchSetting();
    boolean isProInstalled();
    void onSwithToGameClicked();
    void onSearchClicked();
}
