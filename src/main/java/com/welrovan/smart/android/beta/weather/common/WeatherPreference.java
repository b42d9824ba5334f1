/*
 * Keeps the weather screen's temperature unit and picked city in the private "Weather"
 * SharedPreferences file. WeatherApi opens the same file for its cache, so the key names in the
 * two classes must stay distinct. SharedPreferences has no double type, so coordinates are stored
 * as the raw long bits of each double and converted back on read. A city is saved and cleared as
 * one four-key edit, which lets hasCity test a single key for all four.
 */
package com.welrovan.smart.android.beta.weather.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The weather settings: the temperature unit and the city picked on the weather screen.
 */
public class WeatherPreference {

    public static final String PREFS = "Weather";
    private static final String KEY_UNIT = "temperature_unit";
    private static final String KEY_CITY = "city_name";
    private static final String KEY_COUNTRY = "city_country";
    private static final String KEY_LAT = "city_lat";
    private static final String KEY_LON = "city_lon";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getTemperatureUnit(Context context) {
        // Falls back to "metric" when nothing is saved; saveTemperatureUnit only ever writes
        // "metric" or "imperial".
        return prefs(context).getString(KEY_UNIT, "metric");
    }

    public static void saveTemperatureUnit(Context context, boolean metric) {
        prefs(context).edit().putString(KEY_UNIT, metric ? "metric" : "imperial").apply();
    }

    public static boolean hasCity(Context context) {
        return prefs(context).contains(KEY_LAT);
    }

    public static String getCityName(Context context) {
        return prefs(context).getString(KEY_CITY, "");
    }

    public static String getCityCountry(Context context) {
        return prefs(context).getString(KEY_COUNTRY, "");
    }

    public static double getCityLat(Context context) {
        // With no city saved, the default 0 bits read back as 0.0, so call hasCity first to tell a
        // real value from the default.
        return Double.longBitsToDouble(prefs(context).getLong(KEY_LAT, 0));
    }

    public static double getCityLon(Context context) {
        return Double.longBitsToDouble(prefs(context).getLong(KEY_LON, 0));
    }

    public static void saveCity(Context context, String name, String country, double lat, double lon) {
        prefs(context).edit()
                .putString(KEY_CITY, name)
                .putString(KEY_COUNTRY, country)
                .putLong(KEY_LAT, Double.doubleToRawLongBits(lat))
                .putLong(KEY_LON, Double.doubleToRawLongBits(lon))
                .apply();
    }

    public static void clearCity(Context context) {
        prefs(context).edit().remove(KEY_CITY).remove(KEY_COUNTRY).remove(KEY_LAT).remove(KEY_LON).apply();
    }
}
