/*
 * Shows a weather icon and temperature on the desktop, and opens WeatherActivity on a tap or once
 * location permission is granted. load() chooses between a network refresh and the cached result,
 * based on when the last success and the last error happened. loadCache() and setError() read the
 * cache on the IO thread and post the view changes back to the main thread. A missing cache makes
 * loadCache() start a checked refresh, and a failed refresh falls back to the cache, so each path
 * ends in a temperature or a no-location or no-permission message. The fields time and errorTime
 * are the shared state that throttles refreshes.
 */
package com.welrovan.smart.android.beta.weather;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.ThemeSettings;
import com.welrovan.smart.android.beta.theme.api.AppExecutors;
import com.welrovan.smart.android.beta.utils.PermissionUtils;
import com.welrovan.smart.android.beta.weather.common.WeatherPreference;
import com.welrovan.smart.android.beta.weather.models.OneCallResults;
import com.welrovan.smart.android.beta.weather.util.WeatherApi;
import com.welrovan.smart.android.beta.weather.util.WeatherIconMap;
import com.welrovan.smart.android.beta.widget.WeatherImageView;

import java.util.Locale;

public class WeatherLayout extends FrameLayout implements View.OnClickListener, PermissionUtils.IOnPermissionActivity {
    private final WeatherImageView mImage;
    private final TextView tempText;
    private final int textColor;
    /**
     * Same RGB as textColor with alpha 150 of 255, used to dim the no-data messages.
     */
    private final int textColorDisable;
    /**
     * errorTime and time start at 0, so the first load() always goes to the network.
     */
    private long errorTime = 0;
    private long time = 0;

    public WeatherLayout(Context context) {
        this(context, null);
    }

    public WeatherLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeatherLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(getContext(), com.welrovan.smart.android.beta.widget.R.layout.layout_weather, this);
        mImage = findViewById(com.welrovan.smart.android.beta.widget.R.id.image_cloud);
        tempText = findViewById(com.welrovan.smart.android.beta.widget.R.id.temp_view);
        // In the layout editor the theme settings are skipped. Otherwise the theme pack's
        // clock_date colour is used, with white as its default and when no pack exists.
        if (isInEditMode()) {
            textColor = 0xffffffff;
        } else if (ThemeSettings.get(context).getPack() != null) {
            textColor = ThemeSettings.get(context).getPack().getColor("clock_date", 0xffffffff);
        } else {
            textColor = 0xffffffff;
        }

        textColorDisable = Color.argb(150, Color.red(textColor), Color.green(textColor), Color.blue(textColor));

        tempText.setTextColor(textColor);

        setOnClickListener(this);
    }

    public void load() {
        // INVISIBLE rather than GONE keeps the view's space in the parent layout.
        if (!AppSettings.get().isDesktopWeatherInfo()) {
            setVisibility(INVISIBLE);
            return;
        }
        setVisibility(VISIBLE);

        long c = System.currentTimeMillis();
        // Refreshes only when over 30 minutes have passed since the last success and over 10 since
        // the last error. For example, 40 minutes after a success but 5 after an error, the cache
        // is shown instead.
        if (c - time > 30 * 60 * 1000 && c - errorTime > 10 * 60 * 1000) {
            refresh(false);
        } else {
            loadCache();
        }
    }

    /**
     * With checkPer true, the refresh first needs network and an enabled location provider, and
     * shows the error state otherwise. load() passes false and loadCache() passes true.
     */
    private void refresh(boolean checkPer) {
        if (checkPer && (!WeatherApi.isNetworkAvailable(getContext()) || !isLocationEnabled())) {
            setError(getResources().getString(com.welrovan.smart.android.beta.snakegame.R.string.no_location));
            return;
        }
        WeatherApi.loadCurrentWeather(getContext(), true, checkPer, new WeatherApi.OneApiWeatherListener() {

            @Override
            public void onResponse(OneCallResults oneCallResults, boolean fromCache) {
                // Any response, even a null one, restarts the 30-minute throttle; null results go
                // to setError, which falls back to the cache.
                time = System.currentTimeMillis();
                if (oneCallResults != null) {
                    setData(oneCallResults);
                } else {
                    setError("");
                }
            }

            @Override
            public void onError(String description) {
                // Recording the error time stops load() from trying the network again for 10
                // minutes.
                errorTime = System.currentTimeMillis();
                setError(description);
            }
        });
    }

    public void onResume() {
        if (!AppSettings.get().isDesktopWeatherInfo()) return;
        // Only the cache is read here; if it is empty, loadCache() starts a checked refresh.
        loadCache();
    }

    @Override
    public void onClick(View v) {
        if (!AppSettings.get().isDesktopWeatherInfo()) return;

        WeatherActivity.isWeatherChanged = true;
        getContext().startActivity(new Intent(getContext(), WeatherActivity.class));
    }

    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gsp = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // True if either the GPS or the network location provider is on.
        return gsp || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private void setData(OneCallResults data) {
        // With no weather entry, the dimmed message is shown and the icon cleared: no_location
        // when coarse location is granted, no_permission otherwise.
        if (data.getWeather() != null && data.getWeather().size() > 0) {
            time = System.currentTimeMillis();

            // The icon comes from the first weather entry's id, with day or night taken from the
            // sunrise and sunset times.
            mImage.loadData(WeatherIconMap.getOpenWatherTag(data.getWeather().get(0).getId(),
                    WeatherIconMap.isNight(data.getSys().getSunrise(), data.getSys().getSunset())));
            tempText.setTextColor(textColor);

            String temperatureUnit = WeatherPreference.getTemperatureUnit(getContext());
            boolean isMetric = temperatureUnit.equals("metric");
            double f = data.getMain().getTemp();
            if (isMetric) {
                // When the unit preference is metric, the stored value is converted as Fahrenheit
                // to Celsius: 68 becomes (68 - 32) * 5 / 9 = 20. Otherwise it is shown unchanged
                // with F.
                f = (f - 32) * 5 / 9;
            }

            // Rounds to no decimals in the default locale, so 20.6 becomes 21.
            String tFs = String.format(Locale.getDefault(), "%.0f", (float) f);

            tempText.setText(getResources().getString(com.welrovan.smart.android.beta.snakegame.R.string.temperature_with_degree, tFs) + (isMetric ? "C" : "F"));
        } else {
            tempText.setTextColor(textColorDisable);
            tempText.setText(hasPermissions() ? com.welrovan.smart.android.beta.snakegame.R.string.no_location
                    : com.welrovan.smart.android.beta.snakegame.R.string.no_permission);
            mImage.setImageResource(0);
        }
    }

    private void loadCache() {
        // The cache is read off the main thread, and the views are only touched in the main-thread
        // callback.
        AppExecutors.INSTANCE.executeOnIoThread(() -> {
            OneCallResults results = WeatherApi.getCachedResult(getContext(), false);
            AppExecutors.INSTANCE.executeOnMainThread(() -> {
                if (results != null) {
                    setData(results);
                } else {
                    refresh(true);
                }
            });
        });
    }

    private void setError(String description) {
        AppExecutors.INSTANCE.executeOnIoThread(() -> {
            OneCallResults results = WeatherApi.getCachedResult(getContext(), true);
            String temperatureUnit = WeatherPreference.getTemperatureUnit(getContext());
            boolean isMetric = temperatureUnit.equals("metric");
            // The icon tag is worked out on the IO thread and is empty when the cached result has
            // no weather entries.
            String iconTag = results != null && results.getWeather() != null && !results.getWeather().isEmpty() ? WeatherIconMap.getOpenWatherTag(results.getWeather().get(0).getId(),
                    WeatherIconMap.isNight(results.getSys().getSunrise(), results.getSys().getSunset())) : "";
            AppExecutors.INSTANCE.executeOnMainThread(() -> {
                if (results != null) {
                    // Showing cached data after an error also resets time, so load() waits 30
                    // minutes before trying the network again.
                    this.time = System.currentTimeMillis();
                    mImage.loadData(iconTag);
                    tempText.setTextColor(textColor);

                    double f = results.getMain().getTemp();
                    if (isMetric) {
                        f = (f - 32) * 5 / 9;
                    }
                    String tFs = String.format(Locale.getDefault(), "%.0f", (float) f);

                    tempText.setText(getResources().getString(com.welrovan.smart.android.beta.snakegame.R.string.temperature_with_degree, tFs) + (isMetric ? "C" : "F"));
                } else {
                    tempText.setTextColor(textColorDisable);
                    tempText.setText(hasPermissions() ? com.welrovan.smart.android.beta.snakegame.R.string.no_location
                            : com.welrovan.smart.android.beta.snakegame.R.string.no_permission);
                    mImage.setImageResource(0);
                }
            });
        });
    }

    public void requestPermisssion() {
        try {
            // Works only when the context is an Activity; a failed cast or any other exception is
            // caught and printed.
            PermissionUtils.onLocationPermission((Activity) getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasPermissions() {
        return PermissionUtils.hasPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Override
    public boolean onRequestPermissionsResultHandle(int requestCode, String[] permissions, int[] grantResults) {
        // 985: location permission request code
        if (REQUEST_CODE_PERMISSIONS_LOCATION == requestCode) {
            // On a grant, opens WeatherActivity as a tap does, but only on API 24 and newer.
            if (hasPermissions()) {
                if (Build.VERSION.SDK_INT >= 24) {
                    WeatherActivity.isWeatherChanged = true;
                    getContext().startActivity(new Intent(getContext(), WeatherActivity.class));
                }
            }
        }

        // False is returned in every case, whether or not the request code matched.
        return false;
    }

    @Override
    public boolean onActivityResultHandle(int requestCode, int resultCode, Intent data) {
        // Activity results are not handled here, and false is always returned.
        return false;
    }
}
