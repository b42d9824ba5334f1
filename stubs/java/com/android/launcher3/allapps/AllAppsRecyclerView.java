// Stand-in for Launcher3's AllAppsRecyclerView (com.android.launcher3.allapps).
package com.android.launcher3.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.views.BaseDragLayer;
import com.android.launcher3.views.RecyclerViewFastScroller;

import java.util.List;

/**
 * Extends RecyclerView directly in this stub, whereas Launcher3's version builds on its own
 * fast-scroll recycler base class.
 */
public class AllAppsRecyclerView extends RecyclerView {

    private RecyclerViewFastScroller mScrollbar;
    private AlphabeticalAppsList<?> mApps;

    public AllAppsRecyclerView(Context context) {
        this(context, null);
    }

    public AllAppsRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllAppsRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setApps(AlphabeticalAppsList<?> apps) {
        mApps = apps;
    }

    public AlphabeticalAppsList<?> getApps() {
        return mApps;
    }

    public void bindFastScrollbar(RecyclerViewFastScroller scrollbar) {
        mScrollbar = scrollbar;
        if (scrollbar != null) {
            scrollbar.setRecyclerView(this, position -> {
                if (mApps == null) return "";
                List<AlphabeticalAppsList.AdapterItem> items = mApps.getAdapterItems();
                return position >= 0 && position < items.size() ? items.get(position).sectionName : "";
            });
        }
    }

    public RecyclerViewFastScroller getScrollbar() {
        return mScrollbar;
    }

    public void scrollToTop() {
        if (mScrollbar != null) {
            mScrollbar.endFastScrolling();
        }
        scrollToPosition(0);
    }

    public boolean shouldContainerScroll(MotionEvent ev, BaseDragLayer dragLayer) {
        if (mScrollbar != null && mScrollbar.getThumbOffsetY() >= 0
                && dragLayer.isEventOverView(mScrollbar, ev)) {
            return false;
        }
        return !canScrollVertically(-1);
    }
}
