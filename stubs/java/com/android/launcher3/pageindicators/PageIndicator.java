// Stand-in for Launcher3's PageIndicator (com.android.launcher3.pageindicators).
package com.android.launcher3.pageindicators;

public interface PageIndicator {

    void setScroll(int currentScroll, int totalScroll);

    void setActiveMarker(int activePage);

    void setMarkersCount(int numMarkers);
}
