/*
 * A sectioned adapter that builds all search result sections in its constructor. The sections are
 * keyed by tags taken from the factory's provider name list, plus fixed tags for hot words and
 * ads. A grid layout manager gives every cell the full width, except type 2 items in the apps and
 * web sections, which take one column each. filter() sends the query to each search section and
 * counts the filterable ones; the shared listener refreshes the list when that count falls back to
 * zero. Visibility callbacks reload enabled providers and manage the ad and hot word sections, and
 * onLoadFinished copies loaded contacts, settings and web entries from the factory into their
 * sections.
 */
package com.welrovan.smart.androidx.search;

import android.content.Context;
import android.text.TextUtils;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.views.ActivityContext;
import com.welrovan.smart.android.beta.snakegame.R;
import com.welrovan.smart.androidx.search.provider.SearchModels;
import com.welrovan.smart.androidx.search.section.AppsSearchSection;
import com.welrovan.smart.androidx.search.section.BaseSearchSection;
import com.welrovan.smart.androidx.search.section.ContactsSearchSection;
import com.welrovan.smart.androidx.search.section.HotWordSection;
import com.welrovan.smart.androidx.search.section.PhoneDialSection;
import com.welrovan.smart.androidx.search.section.RecommendAdSection;
import com.welrovan.smart.androidx.search.section.Section;
import com.welrovan.smart.androidx.search.section.SectionedRecyclerViewAdapter;
import com.welrovan.smart.androidx.search.section.SettingsSearchSection;
import com.welrovan.smart.androidx.search.section.WebSearchSection;
import com.welrovan.smart.androidx.search.utils.SearchFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SearchRecyclerAdapter<T extends Context & ActivityContext> extends SectionedRecyclerViewAdapter {

    /**
     * Static, so the latest constructor's column count is shared by every instance and by the span
     * lookup.
     */
    public static int MAX_COLUMN = 5;
    private static final List<String> KEYS = SearchFactory.Companion.getPROVIDER_NAMES_ALL();
    private static final String TAG_HOTWORD = "hotword";
    /**
     * These tags depend on the order of the factory's provider list, which needs at least five
     * entries.
     */
    private static final String TAG_APPS = KEYS.get(0);
    private static final String TAG_CONTACTS = KEYS.get(1);
    private static final String TAG_SETTINGS = KEYS.get(2);
    private static final String TAG_SEARCH = KEYS.get(3);
    private static final String TAG_PHONE = KEYS.get(4);
    private static final String TAG_AD = "ads";
    private final T launcher;
    private final GridLayoutManager mGridLayoutMgr;
    /**
     * Number of filterable sections still expected to report after the latest filter call.
     */
    private transient  int notifyCounter = 0;
    private final BaseSearchSection.ClickListener listener;
    private final Context appContext;
    private boolean isVisible = false;

    GridLayoutManager getGridLayoutMgr() {
        return this.mGridLayoutMgr;
    }

    public SearchRecyclerAdapter(T launcher) {
        this.launcher = launcher;
        this.appContext = launcher.getApplicationContext();
        DeviceProfile grid = launcher.getDeviceProfile();
        // The column count is recomputed before it is read, so the grid matches the current device
        // profile.
        grid.updateAppsViewNumCols();
        MAX_COLUMN = grid.numShownAllAppsColumns;

        mGridLayoutMgr = new GridLayoutManager(launcher, MAX_COLUMN, RecyclerView.VERTICAL, false);
        mGridLayoutMgr.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example with 5 columns: an app icon of type 2 takes 1 span, so 5 fit in a row,
                // while a header or a contacts row takes all 5.
                if (!(getSectionForPositionNullable(position) instanceof AppsSearchSection)
                        && !(getSectionForPositionNullable(position) instanceof WebSearchSection))
                    return MAX_COLUMN;
                return (getSectionItemViewType(position) == 2) ? 1 : MAX_COLUMN;
            }
        });

        listener = new BaseSearchSection.ClickListener() {
            @Override
            public void onSectionNotify(Section section) {
                // Each section report lowers the count, and only the report that brings it to
                // exactly zero refreshes the whole list.
                notifyCounter--;
                if (notifyCounter == 0) {
                    notifyDataSetChanged();
                }
            }

            // Expanding or collapsing a footer refreshes the list at once, without going through
            // the counter.
            public void onFooterViewClicked(boolean expanded) {
                notifyDataSetChanged();
            }
        };
        addAllSections();
    }

    public void filter(String constraint) {
        // Restarts the count for this query before the sections are asked to filter.
        notifyCounter = 0;
        for (Section current : getCopyOfSectionsMap().values()) {
            if (current instanceof BaseSearchSection) {
                BaseSearchSection sessionSection = (BaseSearchSection) current;
                if (sessionSection.canFilter()) {
                    notifyCounter++;
                }
                // Every search section receives the query, but only those whose canFilter is true
                // are counted toward the refresh.
                sessionSection.filter(constraint);
            }
        }
        // An empty query refreshes the list immediately instead of waiting for section reports.
        if (TextUtils.isEmpty(constraint)) {
            notifyDataSetChanged();
        }
    }

    void onHidden() {
        // Hiding resets the ad's load time and releases the ad so the next show starts fresh.
        RecommendAdSection adSection = (RecommendAdSection) getSection(TAG_AD);
        if (adSection != null) {
            adSection.adLoadTime = 0;
            adSection.setVisible(false);
            adSection.releaseAd();
        }

        Section section = getSection(TAG_HOTWORD);
        if (section instanceof HotWordSection) {
            ((HotWordSection) section).onHidden();
        }

        // The list is refreshed only when the panel was visible, so repeated hide calls do not
        // refresh again.
        if (isVisible) {
            notifyDataSetChanged();
        }
        isVisible = false;
    }

    void onVisible() {
        isVisible = true;

        List<String> providerNames = new ArrayList<>();
        // Enabled sections that ask to reload are collected for one batch reload; search sections
        // of disabled providers are cleared instead.
        for (Map.Entry<String, Section> entry : getCopyOfSectionsMap().entrySet()) {
            Section section = entry.getValue();
            if (section.shouldReload() && SearchFactory.Companion.getInstance(appContext).isEnabled(entry.getKey())) {
                providerNames.add(entry.getKey());
            } else if (!SearchFactory.Companion.getInstance(appContext).isEnabled(entry.getKey()) && section instanceof BaseSearchSection) {
                ((BaseSearchSection) section).clear();
            }
        }

        Section adSection = getSection(TAG_AD);
        if (adSection instanceof RecommendAdSection) {
            RecommendAdSection section2 = (RecommendAdSection) adSection;
            section2.adLoadTime = 0;
            section2.onShow();
            section2.invalidateVisibility();
        }

        Section section5 = getSection(TAG_HOTWORD);
        if (section5 instanceof HotWordSection) {
            ((HotWordSection) section5).onVisible();
        }
        // All collected providers are reloaded with a single factory call, and only if there is at
        // least one.
        if (!providerNames.isEmpty()) {
            SearchFactory.Companion.getInstance(appContext).reload(providerNames);
        }
        // The apps section is refreshed last; it refreshes the list now that isVisible is true.
        onVisibleAppSection();
    }

    private void addAllSections() {
        // Each section gets the shared listener, so its reports go through the counter used by
        // filter().
        addSection(TAG_HOTWORD, new HotWordSection(this.launcher, appContext.getString(R.string.search_section_hotword), listener));
        addSection(TAG_APPS, new AppsSearchSection(this.launcher, appContext.getString(R.string.search_section_apps), new ArrayList<>(), listener));
        addSection(TAG_SEARCH, new WebSearchSection(this.launcher, appContext.getString(R.string.search_section_web), new ArrayList<>(), listener));
        addSection(TAG_AD, new RecommendAdSection(this.launcher, appContext.getString(R.string.search_section_ad), listener));
        addSection(TAG_PHONE, new PhoneDialSection(this.launcher, appContext.getString(R.string.search_section_phone), listener));
        addSection(TAG_CONTACTS, new ContactsSearchSection(this.launcher, appContext.getString(R.string.search_section_contacts), new ArrayList<>(), listener));
        addSection(TAG_SETTINGS, new SettingsSearchSection(this.launcher, appContext.getString(R.string.search_section_settings), new ArrayList<>(), listener));

    }

    void onInit() {
    }

    /**
     * Each section is replaced only when the factory returned a non-empty list, so an empty load
     * keeps the old data. The list is refreshed once at the end.
     */
    void onLoadFinished() {
        Section section = getSection(TAG_CONTACTS);
        List<SearchModels.ContactsModel> dataList = SearchFactory.Companion.getInstance(appContext).getAllContacts();
        if (section instanceof ContactsSearchSection) {
            ContactsSearchSection contactsSection = (ContactsSearchSection) section;
            if (dataList.size() > 0) {
                contactsSection.resetDataList(dataList);
            }
        }

        Section adSection = getSection(TAG_AD);
        if (adSection instanceof RecommendAdSection) {
            RecommendAdSection recommendAdSection = (RecommendAdSection) adSection;
            recommendAdSection.invalidateVisibility();
        }

        List<SearchModels.SettingsModel> dataList3 = SearchFactory.Companion.getInstance(appContext).getSettings();
        Section settingsSection = getSection(TAG_SETTINGS);
        if (dataList3.size() > 0 && settingsSection instanceof SettingsSearchSection) {
            ((SettingsSearchSection) settingsSection).resetDataList(dataList3);
        }

        List<SearchModels.SearchModel> dataList4 = SearchFactory.Companion.getInstance(appContext).getSearchModels();
        Section searchSection = getSection(TAG_SEARCH);
        if (searchSection instanceof WebSearchSection) {
            WebSearchSection webSearchSection = (WebSearchSection) searchSection;
            if (dataList4.size() > 0) {
                webSearchSection.resetDataList(dataList4);
            }
        }
        notifyDataSetChanged();
    }

    public void autoUpdatePredictionApps(List<AppInfo> apps) {
        Section section = getSection(TAG_APPS);
        if (section instanceof AppsSearchSection) {
            ((AppsSearchSection) section).setPredictedApps(apps);
        }
    }

    /**
     * With notify false nothing happens: the apps are not updated and the list is not refreshed.
     */
    public void updateApps(boolean notify) {
        Section section = getSection(TAG_APPS);
        if (section instanceof AppsSearchSection) {
            AppsSearchSection appsSection = (AppsSearchSection) section;
            if (notify) {
                appsSection.updateApps();
            }
            if (notify) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Updates the apps and predictions, and refreshes the list only while the panel is visible.
     */
    void onVisibleAppSection() {
        Section section = getSection(TAG_APPS);
        if (section instanceof AppsSearchSection) {
            AppsSearchSection appsSection = (AppsSearchSection) section;
            appsSection.updateAppsOnly();
            appsSection.autoUpdatePredictionAppsOnly();
            if (isVisible) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns the section title, or an empty string for a section that is not a search section or
     * a position out of range.
     */
    String getSectionName(int position) {
        try {
            Section section = getSectionForPosition(position);
            if (section instanceof BaseSearchSection) {
                BaseSearchSection baseSearchSection = (BaseSearchSection) section;
                return baseSearchSection.getTitle();
            }
        } catch (IndexOutOfBoundsException e) {
        }
        return "";
    }

    /**
     * Besides releasing the ad, this disconnects every provider through the factory.
     */
    void onDestroy() {
        isVisible = false;

        RecommendAdSection adSection = (RecommendAdSection) getSection(TAG_AD);
        if (adSection != null) {
            adSection.releaseAd();
        }
        SearchFactory.Companion.getInstance(appContext).disconnectAll();
    }

    /**
     * Sets notNow on the ad section and recomputes its visibility, then reloads only the contacts
     * provider. The container calls resetContactsSection when a LOAD_OVER for ContactsProvider
     * arrives.
     */
    void reloadContacts() {
        RecommendAdSection adSection = (RecommendAdSection) getSection(TAG_AD);
        if (adSection != null) {
            adSection.notNow = true;
            adSection.invalidateVisibility();
        }
        SearchFactory.Companion.getInstance(appContext).reload(Collections.singletonList("contacts"));
    }

    /**
     * With contacts present, the section is added if it is missing or otherwise given the new
     * list. With none, the ad section is shown if it reports it can be. Either way the list is
     * refreshed.
     */
    void resetContactsSection() {
        String key = TAG_CONTACTS;
        Section section = getSection(key);
        List<SearchModels.ContactsModel> dataList = SearchFactory.Companion.getInstance(appContext).getAllContacts();
        if (dataList.size() > 0) {
            if (section == null) {
                addSection(key, new ContactsSearchSection(this.launcher, appContext.getString(R.string.search_section_contacts), dataList, listener));
            } else {
                ((ContactsSearchSection) section).resetDataList(dataList);
            }
        } else {
            RecommendAdSection adSection = (RecommendAdSection) getSection(TAG_AD);
            if (adSection != null && adSection.canVisible()) {
                adSection.setVisible(true);
            }
        }
        notifyDataSetChanged();
    }
}
