/*
 * Stores the search screen's preferences under the "search_settings" store, using getters and
 * setters inherited from AppSettingsBase. Each preference is a fixed string key with a default,
 * and the getter and setter for a preference always use the same key. One shared instance is
 * created by get(Context), and get() only returns it.
 */
package com.welrovan.smart.android.beta.settings;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SearchSettings extends AppSettingsBase {
    /**
     * Shared instance; it stays null until get(Context) runs once.
     */
    private static SearchSettings mInstance;

    private SearchSettings(Context context) {
        super(context, "search_settings");
    }

    /**
     * Returns null if get(Context) has not been called yet, so callers depend on an earlier
     * initialisation.
     */
    public static SearchSettings get() {
        return mInstance;
    }

    /**
     * Not synchronized; only the first call's context reaches the superclass constructor, and
     * contexts passed later are ignored.
     */
    public static SearchSettings get(Context context) {
        if (mInstance == null) {
            mInstance = new SearchSettings(context);
        }
        return mInstance;
    }

    public boolean isTagVisible() {
        return getBool("tags-visible",true);
    }

    public void setTagVisible(boolean value) {
        setBool("tags-visible",value);
    }
    public boolean isHideIcon() {
        return getBool("icons-hide",false);
    }

    public void setHideIcon(boolean value) {
        setBool("icons-hide",value);
    }

    public boolean isEnabledAppHistory() {
        return getBool("enable-app-history",false);
    }

    public void setEnabledAppHistory(boolean value) {
        setBool("enable-app-history", value);
    }

    public boolean hideHistory() {
        return getBool("history-hide",false);
    }

    public void setHideHistory(boolean value) {
        setBool("history-hide", value);
    }

    public boolean onClickHistoryEnabled() {
        return getBool("history-onclick",false);
    }

    public void setOnClickHistoryEnabled(boolean value) {
        setBool("history-onclick",value);
    }

    /**
     * Defaults to true, unlike most switches here, which default to false.
     */
    public boolean isEnabledKeyboardWorkaround() {
        return getBool("enable-keyboard-workaround",true);
    }

    public void setIsEnabledKeyboardWorkaround(boolean value) {
        setBool("enable-keyboard-workaround", value);
    }

    public boolean displayKeyboardOnStart() {
        return getBool("display-keyboard",true);
    }

    public boolean showWhatsApp() {
        return getBool("show-whatsapp-icon",false);
    }

    public void setShowWhatsApp(boolean value) {
        setBool("show-whatsapp-icon",value);
    }

    public void setDisplayKeyboardOnStart(boolean value) {
        setBool("display-keyboard", value);
    }

    /**
     * Falls back to 5 when no count has been stored; no setter here writes this key.
     */
    public int maxSearchResult() {
        return getInt("number-of-display-elements",5);
    }

    /**
     * Getter and setter share one name and are told apart by their parameters; "recency" is the
     * default order.
     */
    public String searchHistoryOrder() {
        return getString("history-mode","recency");
    }

    public void searchHistoryOrder(String order) {
        setString("history-mode",order);
    }
    /**
     * Reads the list stored by the overload below under the same key.
     */
    public ArrayList<String> excludeAppInSearch() {
        return getStringList("excluded-apps-list");
    }

    public void excludeAppInSearch(List<String> packages) {
        setStringList("excluded-apps-list",packages);
    }

}
