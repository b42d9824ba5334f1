// Stand-in for Launcher3's AlphabeticalAppsList (com.android.launcher3.allapps).
package com.android.launcher3.allapps;

import android.content.Context;

import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.views.ActivityContext;
import com.util.function.Predicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds only icon items in this stub; Launcher3's list also adds other rows, such as dividers and
 * search results.
 */
public class AlphabeticalAppsList<T extends Context & ActivityContext> implements AllAppsStore.OnUpdateListener {

    public static final int VIEW_TYPE_ICON = 1 << 1;

    private final T mActivityContext;
    private final AllAppsStore mAllAppsStore;
    private final AppInfoComparator mAppNameComparator;
    private final ArrayList<AppInfo> mApps = new ArrayList<>();
    private final ArrayList<AdapterItem> mAdapterItems = new ArrayList<>();
    private final ArrayList<FastScrollSectionInfo> mFastScrollerSections = new ArrayList<>();
    private BaseAllAppsAdapter<T> mAdapter;
    private Predicate<ItemInfo> mItemFilter;

    public AlphabeticalAppsList(T activityContext, AllAppsStore appsStore) {
        mActivityContext = activityContext;
        mAllAppsStore = appsStore;
        mAppNameComparator = new AppInfoComparator(activityContext);
        mAllAppsStore.addUpdateListener(this);
    }

    public void updateItemFilter(Predicate<ItemInfo> itemFilter) {
        mItemFilter = itemFilter;
        onAppsUpdated();
    }

    public void setAdapter(BaseAllAppsAdapter<T> adapter) {
        mAdapter = adapter;
    }

    public List<AppInfo> getApps() {
        return mApps;
    }

    public List<AdapterItem> getAdapterItems() {
        return mAdapterItems;
    }

    public List<FastScrollSectionInfo> getFastScrollerSections() {
        return mFastScrollerSections;
    }

    public int getNumAppRows(int appsPerRow) {
        return (mApps.size() + appsPerRow - 1) / Math.max(1, appsPerRow);
    }

    @Override
    public void onAppsUpdated() {
        mApps.clear();
        for (AppInfo app : mAllAppsStore.getAllApps()) {
            if (mItemFilter == null || mItemFilter.test(app)) {
                mApps.add(app);
            }
        }
        Collections.sort(mApps, mAppNameComparator);
        mAdapterItems.clear();
        mFastScrollerSections.clear();
        String lastSection = null;
        for (AppInfo app : mApps) {
            String section = getSectionName(app);
            AdapterItem item = AdapterItem.asApp(mAdapterItems.size(), section, app);
            if (!section.equals(lastSection)) {
                lastSection = section;
                mFastScrollerSections.add(new FastScrollSectionInfo(section, item));
            }
            mAdapterItems.add(item);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Takes the upper-cased first letter, or "#" for empty or non-letter titles, whereas Launcher3
     * derives section names with a locale-aware alphabetic index.
     */
    private static String getSectionName(AppInfo app) {
        String title = app.title == null ? "" : app.title.toString().trim();
        if (title.isEmpty()) return "#";
        char c = Character.toUpperCase(title.charAt(0));
        return Character.isLetter(c) ? String.valueOf(c) : "#";
    }

    public static class AdapterItem {
        public int position;
        public int viewType;
        public String sectionName;
        public AppInfo itemInfo;

        public static AdapterItem asApp(int pos, String sectionName, AppInfo appInfo) {
            AdapterItem item = new AdapterItem();
            item.viewType = VIEW_TYPE_ICON;
            item.position = pos;
            item.sectionName = sectionName;
            item.itemInfo = appInfo;
            return item;
        }
    }

    public static class FastScrollSectionInfo {
        public final String sectionName;
        public final AdapterItem fastScrollToItem;

        public FastScrollSectionInfo(String sectionName, AdapterItem item) {
            this.sectionName = sectionName;
            this.fastScrollToItem = item;
        }
    }
}
