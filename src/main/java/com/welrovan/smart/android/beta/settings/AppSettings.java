/*
 * Holds the launcher's user preferences as one shared instance built on AppSettingsBase, whose
 * typed get and set helpers take a key plus a default that is returned when nothing is stored. The
 * key is either a string resource id or a literal string. Each getter and setter pair fixes one
 * key and one type, so a reader and its writer must agree on both. The first call to init or
 * get(Context) creates the instance from the application context and initializes LockSetting and
 * SearchSettings; get() with no context returns null until then. Some getters derive their result,
 * such as the drawer card colour, and setIconPack also resets theme settings and updates the
 * database.
 */
package com.welrovan.smart.android.beta.settings;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;

import com.welrovan.smart.android.beta.provider.DatabaseHandler;
import com.welrovan.smart.android.beta.snakegame.R;

import java.util.ArrayList;

public class AppSettings extends AppSettingsBase {

    /**
     * Public literal keys, unlike most keys here, which come from string resources; both hold
     * float scale factors that default to 1.0 when never written.
     */
    public static final String ICON_SIZE = "pref_icon_size";
    public static final String ICON_TEXT_SIZE = "pref_icon_text_size";
    /**
     * Returns true when nothing has been stored, so predictions show until turned off.
     */
    public  boolean showPredictionApps() {
        return getBool(R.string.pref_key__show_prediction_app, true);
    }

    public  void setShowPredictionApps(boolean value) {
        setBool(R.string.pref_key__show_prediction_app, value);
    }


    public  boolean hideHiddenAppInSearch() {
        // Uses a literal key rather than a resource id, and defaults to true when the value has
        // never been set.
        return getBool("hide_hidden_app_in_search", true);
    }

    public  void setHiddenAppInSearch (boolean value) {
        setBool("hide_hidden_app_in_search", value);
    }

    /**
     * Returns the same stored value as getIconPack; the pack type saved beside it is not
     * consulted.
     */
    public String getIconPackOnly() {
        return getIconPack();
    }

    /**
     * Private, so an instance is only made by init or get(Context), which always pass the
     * application context; the base store is set up by super before the other two setting holders
     * are initialized with the same context.
     */
    private AppSettings(Context context) {
        super(context);
        LockSetting.init(context);
        SearchSettings.get(context);
    }


    /*****************
     * SINGLETON INIT
     *****************/
    private static AppSettings _instance;
    /**
     * Builds the instance only on the first call; later calls ignore their context and return the
     * existing object. Passing getApplicationContext keeps the long-lived instance from holding on
     * to an Activity.
     */
    public static AppSettings init(Context context) {
        if (_instance == null) {
            _instance = new AppSettings(context.getApplicationContext());
        }
        return _instance;
    }

    /**
     * Returns null if neither init nor get(Context) has run yet, so callers without a context
     * depend on an earlier initialization.
     */
    public static AppSettings get() {
        return _instance;
    }

    /**
     * Behaves exactly like init: it creates the instance on first use and otherwise returns the
     * one already built.
     */
    public static AppSettings get(Context context) {
        if (_instance == null) {
            _instance = new AppSettings(context.getApplicationContext());
        }
        return _instance;
    }


    /**********************
     * CUSTOM VALUES
     **********************/

    public long getLastThemeChange() {
        // Returns 0 until setLastThemeChange has stored a time.
        return getLong("last_theme_change", 0);
    }

    public void setLastThemeChange() {
        // Stores the current wall-clock time in milliseconds; setIconPack calls this on every icon
        // pack change.
        setLong("last_theme_change", System.currentTimeMillis());
    }

    public int getDesktopColumnCount() {
        // Returns -1 when no count has been saved, a value no real column or row count can take.
        return getInt(R.string.pref_key__desktop_columns, -1);
    }

    public int getDesktopRowCount() {
        return getInt(R.string.pref_key__desktop_rows, -1);
    }

    public void setDesktopColumnCount(int value) {
        setInt(R.string.pref_key__desktop_columns, value);
    }

    public void setDesktopRowCount(int value) {
        setInt(R.string.pref_key__desktop_rows, value);
    }

    public int getDesktopStyle() {
        return getInt(R.string.pref_key__desktop_style, 0);
    }

    public void setDesktopStyle(int value) {
        setInt(R.string.pref_key__desktop_style, value);
    }

    public void setPagerSortOrder(int value) {
        setInt(R.string.pref_key__pager_order, value);
    }

    public int getPagerSortOrder() {
        return getInt(R.string.pref_key__pager_order, 0);
    }

    public void setPagerRememberPosition(boolean value) {
        setBool(R.string.pref_key__drawer_remember_position, value);
    }

    public boolean getPagerRememberPosition() {
        return getBool(R.string.pref_key__drawer_remember_position, false);
    }

    public boolean isDesktopShowLabel() {
        return getBool(R.string.pref_key__desktop_show_label, true);
    }

    public boolean isDesktopTwoLineLabel() {
        return getBool(R.string.pref_key__desktop_two_line_label, false);
    }

    public boolean isDrawerTwoLineLabel() {
        return getBool(R.string.pref_key__drawer_two_line_label, false);
    }

    public void setDrawerTwoLineLabel(boolean value) {
        setBool(R.string.pref_key__drawer_two_line_label, value);
    }

    public boolean canShowBadgeCounter() {
        return getBool(R.string.pref_key__show_badge_counter, true);
    }

    public void setShowBadgeCounter(boolean value) {
        setBool(R.string.pref_key__show_badge_counter, value);
    }

    public boolean isDesktopWeatherInfo() {
        return getBool(R.string.pref_key__desktop_show_weather, true);
    }

    public void setDesktopWeatherInfo(boolean value) {
        setBool(R.string.pref_key__desktop_show_weather, value);
    }
    /**
     * @return {@code true} if desktop widget information is enabled in settings.
     */
    public boolean isDesktopWidgetInfo() {
        return getBool(R.string.pref_key__desktop_show_widget, true);
    }

    /**
     * Save {@code value} as widget option state in settings
     *
     * @param value - boolean to save
     */
    public void setDesktopWidgetInfo(boolean value) {
        setBool(R.string.pref_key__desktop_show_widget, value);
    }
    public void setDesktopShowLabel(boolean value) {
        setBool(R.string.pref_key__desktop_show_label, value);
    }

    public void setDesktopTwoLineLabel(boolean value) {
        setBool(R.string.pref_key__desktop_two_line_label, value);
    }

    public boolean isDesktopFolderShowLabel() {
        return getBool(R.string.pref_key__desktop_show_label, true);
    }

    public void setDesktopShowFolderLabel(boolean value) {
        setBool(R.string.pref_key__desktop_show_label, value);
    }

    public boolean getSearchBarEnable() {
        return getBool(R.string.pref_key__search_bar_enable, true);
    }


    public long getDesktopHomeId(long defaultValue) {
        return getLong(R.string.pref_key__desktop_home_id, defaultValue);
    }

    public void setDesktopHomeId(long value) {
        setLong(R.string.pref_key__desktop_home_id, value);
    }

    public String getDesktopEffect() {
        return getString(R.string.pref_key__desktop_transition, "carousel");
    }

    public void setDesktopEffect(String value) {
        setString(R.string.pref_key__desktop_transition, value);
    }

    public String getRecoveryPattern(boolean isForHidden) {
        // The hidden-apps lock and the normal lock keep separate patterns, chosen by the flag; an
        // empty string is returned when none has been saved.
        return getString(isForHidden ? "pref_pattern_hide" : "pref_pattern", "");
    }

    public void setRecoveryPattern(boolean isForHidden, String pattern) {
        setString(isForHidden ? "pref_pattern_hide" : "pref_pattern", pattern);
    }

    public void setRecoveryPasscodeDigit(boolean isForHidden, int digit) {
        setInt(isForHidden ? "pref_passcode_digit_hide" : "pref_passcode_digit", digit);
    }

    public int getRecoveryPasscodeDigit(boolean isForHidden) {
        // Returns 4 when no passcode length has been stored for the chosen lock.
        return getInt(isForHidden ? "pref_passcode_digit_hide" : "pref_passcode_digit", 4);
    }

    public String getRecoveryPasscode(boolean isForHidden) {
        // The key is built from the prefix plus the stored length; for example, a normal lock with
        // the default length of 4 reads "pref_passcode_4", and a hidden lock set to 6 reads
        // "pref_hide_passcode_6".
        return getString(
                (isForHidden ? "pref_hide_passcode_" : "pref_passcode_")
                        + getRecoveryPasscodeDigit(isForHidden), "");
    }

    /**
     * Same key scheme, but the length is passed in rather than read from settings, so a passcode
     * can be looked up for any length.
     */
    public String getRecoveryPasscode(int digit, boolean isForHidden) {
        return getString(
                (isForHidden ? "pref_hide_passcode_" : "pref_passcode_")
                        + digit, "");
    }

    /**
     * Saves under a key that depends on the length, so a passcode stored for 6 digits is not
     * returned by getRecoveryPasscode(boolean) while the stored length is still 4.
     */
    public void setRecoveryPasscode(String passcode, int digit, boolean isForHidden) {
        setString((isForHidden ? "pref_hide_passcode_" : "pref_passcode_")
                + digit, passcode);
    }


    public int getDesktopFolderColor() {
        return getInt(R.string.pref_key__desktop_folder_color, -1);
    }

    public int getFolderLabelColor() {
        // Folder labels have no key of their own and follow the drawer label colour, which
        // defaults to 0xFF444444.
        return getDrawerLabelColor();
    }

    public int getDrawerColumnCount() {
        return getInt(R.string.pref_key__drawer_columns, -1);
    }

    public int getDrawerRowCount() {
        return getInt(R.string.pref_key__drawer_rows, -1);
    }

    public void setDrawerColumnCount(int value) {
        setInt(R.string.pref_key__drawer_columns, value);
    }

    public void setDrawerRowCount(int value) {
        setInt(R.string.pref_key__drawer_rows, value);
    }

    /**
     * Drawer layout modes, stored as their int values under the drawer style key.
     */
    public enum DrawerType {
        Drawer(0),
        Pager(1);

        private final int mValue;

        DrawerType(int value) {
            mValue = value;
        }

        public int getValue() { return mValue; }

        /**
         * Only 1 maps to Pager; 0 and every other value, including unknown ones, fall back to
         * Drawer.
         */
        public static DrawerType getModeForValue(int value) {
            if (value == 1) {
                return Pager;
            }
            return Drawer;
        }
    }

    public int getDrawerStyle() {
        // Returns the raw int rather than a DrawerType, with Pager's value 1 as the default;
        // getModeForValue turns it back into the enum.
        return getInt(R.string.pref_key__drawer_style, DrawerType.Pager.getValue());
    }

    public void setDrawerStyle(DrawerType value) {
        setInt(R.string.pref_key__drawer_style, value.getValue());
    }

    public boolean isDrawerShowIndicator() {
        return getBool(R.string.pref_key__drawer_show_position_indicator, true);
    }

    public boolean isDesktopShowIndicator() {
        return getBool(R.string.pref_key__desktop_show_position_indicator, true);
    }

    public void setDesktopShowIndicator(boolean value) {
        setBool(R.string.pref_key__desktop_show_position_indicator, value);
    }

    public boolean isDrawerShowLabel() {
        return getBool(R.string.pref_key__drawer_show_label, true);
    }

    public void setDrawerShowLabel(boolean value) {
        setBool(R.string.pref_key__drawer_show_label, value);
    }

    public int getDrawerBackgroundColor() {
        // The default 0x00000000 has zero alpha, giving a fully transparent background.
        return getInt(R.string.pref_key__drawer_background_color, 0x00000000);
    }

    public int getDrawerCardColor() {
        // The alpha of the stored colour is replaced with 255; for example, a stored 0x80FF0000
        // comes back as opaque 0xFFFF0000.
        int value = getInt(R.string.pref_key__drawer_card_color, 0xFFFFFFFF);
        return Color.argb(255, Color.red(value), Color.green(value), Color.blue(value));
    }

    public int getDrawerWidgetCardColor() {
        // Inverts each RGB channel of the card colour and forces full alpha; for example, a stored
        // white 0xFFFFFFFF gives opaque black, and with nothing stored the default 0xFF000000
        // gives opaque white.
        int value = getInt(R.string.pref_key__drawer_card_color, 0xFF000000);
        return Color.argb(255, 255 - Color.red(value), 255 - Color.green(value), 255 - Color.blue(value));
    }

    public int getDrawerCardColorAlpha() {
        // Returns only the alpha byte of the card colour, which getDrawerCardColor drops; a stored
        // 0x80FF0000 gives 128, and the default gives 255.
        int value = getInt(R.string.pref_key__drawer_card_color, 0xFFFFFFFF);
        return Color.alpha(value);
    }

    public int getDrawerLabelColor() {
        return getInt(R.string.pref_key__drawer_label_color, 0xFF444444);
    }


    public boolean isGestureFeedback() {
        return getBool(R.string.pref_key__gesture_feedback, true);
    }

    public void setGestureFeedback(boolean value) {
        setBool(R.string.pref_key__gesture_feedback, value);
    }


    /******************************
     * GESTURE SETTINGS
     *******************************/

    public int getGestureDoubleTap() {
        // Each gesture reads its own int action code with its own default, and the setters below
        // write to the same keys.
        return getInt(R.string.pref_key__gesture_double_tap, 8);
    }

    public int getGestureHomeAction() {
        return getInt(R.string.pref_key__gesture_home_action, 0);
    }

    public void setGestureHomeAction(int value) {
        setInt(R.string.pref_key__gesture_home_action, value);
    }

    public int getGestureSwipeUp() {
        return getInt(R.string.pref_key__gesture_swipe_up, 4);
    }

    public int getGestureSwipeUp2() {
        return getInt(R.string.pref_key__gesture_swipe_up2, 0);
    }

    public int getGestureSwipeDown() {
        return getInt(R.string.pref_key__gesture_swipe_down, 5);
    }

    public int getGestureSwipeDown2() {
        return getInt(R.string.pref_key__gesture_swipe_down2, 11);
    }

    public int getGesturePinch() {
        return getInt(R.string.pref_key__gesture_pinch, 0);
    }

    public int getGestureUnpinch() {
        return getInt(R.string.pref_key__gesture_unpinch, 0);
    }


    public void setGestureDoubleTap(int value) {
        setInt(R.string.pref_key__gesture_double_tap, value);
    }

    public void setGestureSwipeUp(int value) {
        setInt(R.string.pref_key__gesture_swipe_up, value);
    }

    public void setGestureSwipeUp2(int value) {
        setInt(R.string.pref_key__gesture_swipe_up2, value);
    }
    public void setGestureSwipeDown(int value) {
        setInt(R.string.pref_key__gesture_swipe_down, value);
    }
    public void setGestureSwipeDown2(int value) {
        setInt(R.string.pref_key__gesture_swipe_down2, value);
    }
    public void setGesturePinch(int value) {
        setInt(R.string.pref_key__gesture_pinch, value);
    }
    public void setGestureUnpinch(int value) {
        setInt(R.string.pref_key__gesture_unpinch, value);
    }

    public String getPagerScreenTransition() {
        return getString(R.string.pref_key__drawer_transition, "cube-out");
    }

    public void setPagerScreenTransition(String value) {
        setString(R.string.pref_key__drawer_transition, value);
    }

    public String getIconPack() {
        // With nothing stored, the pack is the launcher's own package name, and getIconPackType
        // defaults to "package".
        return getString(R.string.pref_key__icon_pack, "com.welrovan.smart.android.beta");
    }
    public String getIconPackType() {
        return getString(R.string.pref_key__icon_pack_type, "package");
    }
    public void setIconPack(String value, String type) {
        android.util.Log.d("setIconPack:",value);
        // The comparison has to run before the new value is written below; if value is null,
        // equals returns false and theme settings are reset.
        if (!getIconPack().equals(value)) {
            // The reset is skipped when ThemeSettings has not yet been created.
            if (ThemeSettings.get() != null) {
                ThemeSettings.get().resetSettings();
            }
        }
        // Stamped even when the same pack is applied again, so getLastThemeChange changes on every
        // call.
        setLastThemeChange();
        setString(R.string.pref_key__icon_pack, value);
        setString(R.string.pref_key__icon_pack_type, type);
        // The database also records the current pack, using the context held by the base class,
        // and it is updated after the preferences are written.
        DatabaseHandler db = DatabaseHandler.getInstance(_context);
        db.setCurrentPackage(value);
    }

    public void setIconPack(String value) {
        // Delegates with the type fixed to "package".
        setIconPack(value, "package");
    }

    public ArrayList<String> getHiddenAppsList() {
        // The list is read and written through the base class helpers under one resource key, so
        // the same helpers decide how it is stored.
        return getStringList(R.string.pref_key__hidden_apps);
    }

    public void setHiddenAppsList(ArrayList<String> list) {
        setStringList(R.string.pref_key__hidden_apps, list);
    }

    public void setSeachBarEnabled(boolean value) {
        setBool(R.string.pref_key__search_bar_enable,value);
    }

    public boolean isAppFirstLaunch() {
        return getBool(R.string.pref_key__first_start,true);
    }

    public void setAppFirstLaunch(boolean value) {
        setBool(R.string.pref_key__first_start, value);
    }


    public boolean isShowLeftPage() {
        return getBool(R.string.pref_key__show_left_page,true);
    }

    public void setShowLeftPage(boolean value) {
        setBool(R.string.pref_key__show_left_page,value);
    }

    public boolean is24Time(Context context) {
        // Until the user stores a choice, this follows the system's 24-hour setting for the given
        // context.
        return getBool(R.string.pref_key__clock_is24, DateFormat.is24HourFormat(context));
    }

    public void set24Time(boolean value) {
        setBool(R.string.pref_key__clock_is24,value);
    }

    public void setIconSizeModifier(float iconScale) {
        setFloat(ICON_SIZE, iconScale);
    }

    public float getIconSizeModifier() {
        // Defaults to 1.0 under the public ICON_SIZE key, and the text modifier below works the
        // same way under ICON_TEXT_SIZE.
        return getFloat(ICON_SIZE, 1.0f);
    }

    public float getIconTextSizeModifier() {
        return getFloat(ICON_TEXT_SIZE, 1.0f);
    }

    public void setIconTextSizeModifier(float value) {
        setFloat(ICON_TEXT_SIZE, value);
    }


    public void setDesktopBooster(boolean canAdd) {
        setBool(R.string.pref_key__desktop_show_booster,canAdd);
    }

    public boolean canAddBooster() {
        return getBool(R.string.pref_key__desktop_show_booster, true);
    }

    public void setLockDesktop(boolean canLock) {
        setBool(R.string.pref_key__desktop_lock,canLock);
    }

    public boolean isDesktopLocked() {
        return getBool(R.string.pref_key__desktop_lock, false);
    }

    public boolean addIconToHomeScreen() {
        return getBool("pref_add_icon_to_home", true);
    }

    public void setAddIconToHomeScreen(boolean value) {
        setBool("pref_add_icon_to_home", value);
    }


    public boolean usePhysicsArrowAnimation() {
        return getBool("pref_physical_animation",true);
    }

    public void setUsePhysicsArrowAnimation(boolean value) {
        setBool("pref_physical_animation", value);
    }

    public boolean isTransparentNavigationOnAddDrawer() {
        return getBool("pref_transparent_navigation_bar",true);
    }

    public void setTransparentNavigationOnAddDrawer(boolean value) {
        setBool("pref_transparent_navigation_bar", value);
    }

    public boolean useTwoLineLabels() {
        return getBool("pref_use_two_line_labels",false);
    }

    public void setTwoLineLabels(boolean value) {
        setBool("pref_use_two_line_labels", value);
    }
    public boolean isSearchBarTimeEnabled() {
        // Always returns true; there is no stored key, and no setter changes it.
        return true;
    }
    public void setAnalytics(boolean value) {
        setBool("pref_key__send_analytics",value);
    }
    public boolean getAnalytics() {
        // Analytics and crash sending both default to true when never stored.
        return getBool("pref_key__send_analytics",true);
    }


    public void setCrash(boolean value) {
        setBool("pref_key__send_crash",value);

    }
    public boolean getCrash() {
        return getBool("pref_key__send_crash",true);
    }

    public int getVerticalDrawerHorizontalMargin() {
        // Fixed margins that are not read from preferences; the vertical margin below returns 16.
        return 8;
    }

    public int getVerticalDrawerVerticalMargin() {
        return 16;
    }
}
