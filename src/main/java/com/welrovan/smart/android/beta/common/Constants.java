/*
 * Shared string constants: preference store names, preference keys, one widget update action and
 * an API key name. Several names carry equal values: PREF_USER_THEME, PREF_THEME_RATE,
 * PREF_USER_WELCOME and PREF_WALLPAPER are all "UserConfig", PREF_USER_DATE equals APP_CONFIG, and
 * PREF_LAUNCHER equals SHARED_PREFERENCES_KEY. So code using any one of an equal group addresses
 * the same store.
 */
package com.welrovan.smart.android.beta.common;

public interface Constants {

    String PREF_LAUNCHER = "com.welrovan.smart.android.beta.prefs";
    String SHARED_PREFERENCES_KEY = "com.welrovan.smart.android.beta.prefs";
    //Theme Change Tracking
    String PREF_USER_THEME = "UserConfig";

    //Cleaner Tracking
    String PREF_USER_CLEANER = "UserCleaner";

    //Rating Tracking
    String PREF_THEME_RATE = "UserConfig";

    //Permissions Tracking
    String PREF_USER_PERMISSION = "UserPermission";

    String PREF_USER_DATE = "UserRemoteConfig";
    String PREF_USER_WELCOME = "UserConfig";
    String PREF_WALLPAPER = "UserConfig";
    String PREF_WEATHER_NAME = "Weather";
    String PREF_TRENDS = "UserTrends";

    String PREF_APP_SETTINGS = "application_settings";
    String PREF_THEME_SETTINGS = "theme_settings";
    String PREF_SEARCH_SETTINGS = "search_settings";
    String PREF_LOCK_SETTINGS = "lock_settings";
    /**
     * The action string is prefixed with the package name, so it keeps the app's namespace.
     */
    String ACTION_WIDGET_UPDATE = "com.welrovan.smart.android.beta.action.ACTION_WIDGET_UPDATE";

    String KEY_API = "W_APIS";
    String LAST_UPDATE_TIME_IN_MS = "last_update";
    String APP_SETTINGS_COUNTRY_CODE = "country_code";

    /**
     * Key names for individual settings, separate from the store names above; changing a value
     * makes previously saved entries unreachable under the new key.
     */
    String KEY_PREF_WIDGET_USE_GEOCODER = "widget_use_geocoder_pref_key";
    String KEY_PREF_TEMPERATURE = "temperature_pref_key";
    String KEY_PREF_HIDE_DESCRIPTION = "hide_desc_pref_key";
    String KEY_PREF_USE_MY_LOCATION = "use_my_location_pref_key";

    /**
     * City and coordinate keys sit beside the country code key and share the "app settings"
     * naming.
     */
    String APP_SETTINGS_CITY = "city";
    String APP_SETTINGS_LATITUDE = "latitude";
    String APP_SETTINGS_LONGITUDE = "longitude";

    String APP_CONFIG = "UserRemoteConfig";

}
