/*
 * Fetches the current weather, the forecast and place search results over HTTP, and caches the
 * current and forecast JSON in the same "Weather" preferences file that WeatherPreference uses.
 * loadCurrentWeather takes coordinates from the saved city, then from the newest last-known device
 * location, then from the place of the last answer, and records that place and the time.
 * loadForecast reuses the coordinates of that stored answer, so it needs a current-weather load
 * first. Network work runs through AppExecutors' network thread and callbacks are posted back with
 * executeOnMainThread, while cache hits and failed preconditions call the listener at once on the
 * caller's thread.
 */
package com.welrovan.smart.android.beta.weather.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrovan.smart.android.beta.common.HostSettings;
import com.welrovan.smart.android.beta.snakegame.GameView;
import com.welrovan.smart.android.beta.theme.api.AppExecutors;
import com.welrovan.smart.android.beta.weather.common.WeatherPreference;
import com.welrovan.smart.android.beta.weather.models.City;
import com.welrovan.smart.android.beta.weather.models.ForecastResults;
import com.welrovan.smart.android.beta.weather.models.OneCallResults;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

/**
 * Loads the weather at the picked city, or else at the device's last known location, from the
 * OpenWeatherMap API in imperial units, and keeps the last answer.
 */
public class WeatherApi {

    private static final String BASE_URL = "https://api.openweathermap.org";
    /**
     * 30 × 60 × 1000 = 1,800,000 ms, the age beyond which getCachedResult with stale false rejects
     * the stored answer.
     */
    private static final long CACHE_TIME = 30 * 60 * 1000;
    /**
     * These keys live in WeatherPreference's file, so they must not reuse any of its key names.
     */
    private static final String KEY_CURRENT = "current_json";
    private static final String KEY_CURRENT_TIME = "current_time";
    private static final String KEY_FORECAST = "forecast_json";
    private static final String KEY_LAST_LAT = "last_lat";
    private static final String KEY_LAST_LON = "last_lon";
    private static final Gson gson = new Gson();

    public interface OneApiWeatherListener {
        /**
         * fromCache is true only when a fresh cached answer is returned without a request.
         */
        void onResponse(OneCallResults oneCallResults, boolean fromCache);

        void onError(String description);
    }

    public interface ForecastListener {
        void onResponse(ForecastResults forecastResults);

        void onError(String description);
    }

    public interface CitiesListener {
        void onResponse(List<City> cities);

        void onError(String description);
    }

    public static boolean isNetworkAvailable(Context context) {
        return GameView.isNetworkAvailable(context);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(WeatherPreference.PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The current weather. With useCache a result younger than 30 minutes is answered at once;
     * with checkPer the location permission is required unless a city is picked, otherwise the
     * place of the last answer is used when there is no location.
     */
    public static void loadCurrentWeather(Context context, boolean useCache, boolean checkPer, OneApiWeatherListener listener) {
        // The lambdas below outlive this call, so they hold the application context instead of
        // whatever context the caller passed.
        final Context app = context.getApplicationContext();
        if (useCache) {
            OneCallResults cached = getCachedResult(app, false);
            if (cached != null) {
                listener.onResponse(cached, true);
                return;
            }
        }
        double[] latLon = getLatLon(app, checkPer);
        if (latLon == null) {
            // Without coordinates, the error is no_location if location permission is held,
            // otherwise the missing permission is reported.
            listener.onError(app.getString(hasLocationPermission(app)
                    ? com.welrovan.smart.android.beta.snakegame.R.string.no_location
                    : com.welrovan.smart.android.beta.snakegame.R.string.no_permission));
            return;
        }
        if (!isNetworkAvailable(app)) {
            listener.onError(app.getString(com.welrovan.smart.android.beta.snakegame.R.string.no_internet));
            return;
        }
        AppExecutors.INSTANCE.executeOnNetworkThread(() -> {
            try {
                String json = get(app, "/data/2.5/weather", latLon);
                OneCallResults results = gson.fromJson(json, OneCallResults.class);
                // Stores the raw JSON rather than re-serializing results, together with the
                // request time for the freshness check and the coordinates that getLatLon falls
                // back on later.
                prefs(app).edit()
                        .putString(KEY_CURRENT, json)
                        .putLong(KEY_CURRENT_TIME, System.currentTimeMillis())
                        .putLong(KEY_LAST_LAT, Double.doubleToRawLongBits(latLon[0]))
                        .putLong(KEY_LAST_LON, Double.doubleToRawLongBits(latLon[1]))
                        .apply();
                AppExecutors.INSTANCE.executeOnMainThread(() -> listener.onResponse(results, false));
            } catch (Exception e) {
                // Some exceptions carry no message, so toString keeps at least the exception's
                // class name for onError.
                String message = e.getMessage() != null ? e.getMessage() : e.toString();
                AppExecutors.INSTANCE.executeOnMainThread(() -> listener.onError(message));
            }
        });
    }

    /**
     * The hourly and daily forecast at the place of the last current weather.
     */
    public static void loadForecast(Context context, ForecastListener listener) {
        final Context app = context.getApplicationContext();
        // stale true accepts an answer of any age, since only its coordinates are needed here.
        OneCallResults current = getCachedResult(app, true);
        if (current == null || current.getCoord() == null) {
            listener.onError(app.getString(com.welrovan.smart.android.beta.snakegame.R.string.no_location));
            return;
        }
        double[] latLon = {current.getCoord().getLat(), current.getCoord().getLon()};
        AppExecutors.INSTANCE.executeOnNetworkThread(() -> {
            try {
                String json = get(app, "/data/2.5/onecall", latLon);
                ForecastResults results = gson.fromJson(json, ForecastResults.class);
                prefs(app).edit().putString(KEY_FORECAST, json).apply();
                AppExecutors.INSTANCE.executeOnMainThread(() -> listener.onResponse(results));
            } catch (Exception e) {
                // Any failure, including a bad status or a parse error, falls back to the last
                // stored forecast if one exists, so the listener may receive older data instead of
                // an error.
                String cached = prefs(app).getString(KEY_FORECAST, null);
                if (cached != null) {
                    ForecastResults results = gson.fromJson(cached, ForecastResults.class);
                    AppExecutors.INSTANCE.executeOnMainThread(() -> listener.onResponse(results));
                } else {
                    String message = e.getMessage() != null ? e.getMessage() : e.toString();
                    AppExecutors.INSTANCE.executeOnMainThread(() -> listener.onError(message));
                }
            }
        });
    }

    public static void searchCity(Context context, String query, CitiesListener listener) {
        final Context app = context.getApplicationContext();
        AppExecutors.INSTANCE.executeOnNetworkThread(() -> {
            try {
                // The query and key are URL-encoded, and the request asks for at most 10 matches.
                String url = BASE_URL + "/geo/1.0/direct?q=" + Uri.encode(query) + "&limit=10&appid=" + Uri.encode(getKey(app));
                String json = read(url);
                // The anonymous TypeToken subclass keeps the List<City> element type that erasure
                // would drop, so Gson builds City objects rather than maps.
                List<City> cities = gson.fromJson(json, new TypeToken<List<City>>() {
                }.getType());
                AppExecutors.INSTANCE.executeOnMainThread(() -> listener.onResponse(cities));
            } catch (Exception e) {
                String message = e.getMessage() != null ? e.getMessage() : e.toString();
                AppExecutors.INSTANCE.executeOnMainThread(() -> listener.onError(message));
            }
        });
    }

    /**
     * The last answer: when stale is false only one younger than 30 minutes.
     */
    public static OneCallResults getCachedResult(Context context, boolean stale) {
        SharedPreferences sp = prefs(context);
        String json = sp.getString(KEY_CURRENT, null);
        if (json == null) return null;
        // Example: an answer stored at 12:00 and read at 12:31 is 1,860,000 ms old, over
        // CACHE_TIME, so the result is null. A missing time reads as 0, which makes any stored
        // answer count as old; clearCache relies on that.
        if (!stale && System.currentTimeMillis() - sp.getLong(KEY_CURRENT_TIME, 0) > CACHE_TIME) return null;
        try {
            return gson.fromJson(json, OneCallResults.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static ForecastResults getCachedForecast(Context context) {
        String json = prefs(context).getString(KEY_FORECAST, null);
        if (json == null) return null;
        try {
            return gson.fromJson(json, ForecastResults.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static void clearCache(Context context) {
        // Only the timestamp is removed, so fresh reads miss and loadCurrentWeather fetches again,
        // while stale reads and loadForecast still find the stored JSON.
        prefs(context).edit().remove(KEY_CURRENT_TIME).apply();
    }

    public static boolean hasLocationPermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private static double[] getLatLon(Context context, boolean checkPer) {
        // A picked city always wins over the device location, and checkPer plays no part in that
        // case.
        if (WeatherPreference.hasCity(context)) {
            return new double[]{WeatherPreference.getCityLat(context), WeatherPreference.getCityLon(context)};
        }
        if (hasLocationPermission(context)) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            if (lm != null) {
                // Checks every provider and keeps the fix with the latest getTime, rather than the
                // first one found.
                for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
                    try {
                        // An absent provider throws IllegalArgumentException and a permission
                        // revoked meanwhile throws SecurityException; either way that provider is
                        // just skipped.
                        Location l = lm.getLastKnownLocation(provider);
                        if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
                    } catch (SecurityException | IllegalArgumentException ignored) {
                    }
                }
            }
            if (best != null) return new double[]{best.getLatitude(), best.getLongitude()};
        } else if (checkPer) {
            return null;
        }
        SharedPreferences sp = prefs(context);
        // Also reached with permission but no last-known fix; the stored place comes from the last
        // successful current-weather load.
        if (sp.contains(KEY_LAST_LAT)) {
            return new double[]{Double.longBitsToDouble(sp.getLong(KEY_LAST_LAT, 0)),
                    Double.longBitsToDouble(sp.getLong(KEY_LAST_LON, 0))};
        }
        return null;
    }

    /**
     * The API key that the banner config hands out under "wapis" (one key, a comma list or a JSON
     * array of keys).
     */
    private static String getKey(Context context) {
        // Reads the W_APIS entry of the weather preferences file, which nothing in this class
        // writes.
        String apis = prefs(context).getString("W_APIS", "");
        if (apis == null) return "";
        apis = apis.trim();
        try {
            // A value starting with [ is parsed as a JSON array and its first element is used; if
            // parsing fails, it drops through to the comma split.
            if (apis.startsWith("[")) {
                JSONArray array = new JSONArray(apis);
                return array.length() > 0 ? array.optString(0, "") : "";
            }
        } catch (Exception ignored) {
        }
        int comma = apis.indexOf(',');
        // Example: " k1 , k2" trims to "k1 , k2", the comma is at index 3, and the substring "k1 "
        // trims to "k1". With no comma, the whole trimmed value is the key.
        return comma >= 0 ? apis.substring(0, comma).trim() : apis;
    }

    private static String get(Context context, String path, double[] latLon) throws IOException {
        // Locale.US keeps a decimal point whatever the device locale, and %.4f rounds, so
        // 40.712776 becomes 40.7128. Units are fixed to imperial while the language follows the
        // device.
        String url = BASE_URL + path + String.format(Locale.US, "?lat=%.4f&lon=%.4f", latLon[0], latLon[1])
                + "&units=imperial&lang=" + Locale.getDefault().getLanguage()
                + "&appid=" + Uri.encode(getKey(context));
        return read(url);
    }

    private static String read(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(HostSettings.url(url)).openConnection();
        // Connecting and reading each give up after 15 seconds with an IOException that reaches
        // the caller's catch.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            int code = connection.getResponseCode();
            // Any status other than 200 becomes an IOException such as "HTTP 404", whose message
            // the callers pass to onError.
            if (code != 200) throw new IOException("HTTP " + code);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                return out.toString("UTF-8");
            }
        } finally {
            // disconnect runs on success, on a non-200 status and on a read failure alike.
            connection.disconnect();
        }
    }
}
