// Stand-in for the Taboola SDK's TBLClassicListener.
package com.taboola.android.listeners;

public abstract class TBLClassicListener {
    public boolean onItemClick(String placementName, String itemId, String clickUrl, boolean isOrganic, String customData) {
        return true;
    }

    public void onUpdateContentCompleted() {
    }

    public void onAdReceiveSuccess() {
    }

    public void onAdReceiveFail(String error) {
    }

    public void onEvent(int actionType, String data) {
    }

    public void onTaboolaWidgetOnTop() {
    }

    public void onResize(int height) {
    }
}
