/*
 * Shows current weather, an hourly strip and a daily list from cached results at once, then
 * refreshes them through WeatherApi. Current conditions are fetched first, and the forecast is
 * requested only after they arrive. Changing units redraws from the stored results without a
 * network call. The search panel looks up cities, and picking one saves it and forces a reload.
 * Location permission is requested only when no city is saved and permission is missing. After
 * fresh data, a new city, a unit change or granted permission, onDestroy sends a package-scoped
 * local broadcast.
 */
package com.welrovan.smart.android.beta.weather;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrovan.smart.android.beta.weather.common.CalendarUtils;
import com.welrovan.smart.android.beta.weather.common.WeatherPreference;
import com.welrovan.smart.android.beta.weather.models.City;
import com.welrovan.smart.android.beta.weather.models.ForecastResults;
import com.welrovan.smart.android.beta.weather.models.OneCallResults;
import com.welrovan.smart.android.beta.weather.util.UnitsUtils;
import com.welrovan.smart.android.beta.weather.util.WeatherApi;
import com.welrovan.smart.android.beta.weather.util.WeatherIconMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The weather screen: current conditions, the hourly and daily forecast, sun and wind, a °C/°F
 * switch and a city search.
 */
public class WeatherActivity extends Activity {

    /**
     * Public one-shot flag: onCreate uses its value to force the first load and then resets it to
     * false.
     */
    public static boolean isWeatherChanged = false;

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_LOCATION = 985;

    private TextView tvCity;
    private CheckBox chkState;
    private View searchRoot;
    private EditText searchView;
    private RecyclerView hourlyView;
    private LinearLayout dailyView;
    private AlertDialog progress;
    private final CityAdapter cityAdapter = new CityAdapter();
    private final HourlyAdapter hourlyAdapter = new HourlyAdapter();
    private OneCallResults current;
    private ForecastResults forecast;
    /**
     * Set on fresh network data, unit changes, granted permission or a picked city. onDestroy
     * sends the update broadcast only when this is true.
     */
    private boolean changed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);

        tvCity = findViewById(R.id.tv_city_name);
        chkState = findViewById(R.id.chkState);
        searchRoot = findViewById(R.id.search_root);
        searchView = findViewById(R.id.search_view);
        hourlyView = findViewById(com.welrovan.smart.android.beta.R.id.hourly_recycler_view);
        dailyView = findViewById(R.id.dynamic_view);

        hourlyView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        hourlyView.setAdapter(hourlyAdapter);
        RecyclerView cities = findViewById(R.id.search_recycler_view);
        cities.setLayoutManager(new LinearLayoutManager(this));
        cities.setAdapter(cityAdapter);

        // Checked means metric, and the box starts from the saved preference.
        chkState.setChecked(UnitsUtils.INSTANCE.getPreferredUnits(this) == com.welrovan.smart.android.beta.weather.util.Units.METRIC);
        updateUnitLabel();
        // Saves the new unit, then re-renders both sections from the stored results. Conversion
        // happens at display time through UnitsUtils, so no reload is needed.
        chkState.setOnCheckedChangeListener((b, metric) -> {
            UnitsUtils.INSTANCE.changeUnit(this, metric);
            updateUnitLabel();
            changed = true;
            showCurrent();
            showForecast();
        });

        findViewById(R.id.ib_refresh).setOnClickListener(v -> load(true));
        findViewById(R.id.ib_search).setOnClickListener(v -> toggleSearch());
        searchView.setOnEditorActionListener((v, actionId, event) -> {
            // Handles both the keyboard's search action and a hardware Enter key. The event can be
            // null, so it is checked before reading its key code.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                search(v.getText().toString());
                return true;
            }
            return false;
        });

        // Cached results are drawn first so the screen is filled before any request finishes.
        // Either result may be null, and the show methods then return early.
        current = WeatherApi.getCachedResult(this, true);
        forecast = WeatherApi.getCachedForecast(this);
        showCurrent();
        showForecast();

        // The flag is read before it is cleared, so the one-shot request affects only this load.
        boolean force = isWeatherChanged;
        isWeatherChanged = false;
        // With neither a saved city nor location permission, loading waits. Permission is
        // requested first, and onRequestPermissionsResult starts the load once it is granted.
        if (!WeatherPreference.hasCity(this) && !WeatherApi.hasLocationPermission(this)) {
            requestLocation();
        } else {
            load(force);
        }
    }

    private void requestLocation() {
        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The rationale check only adds a toast; the permission request is made either way.
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                Toast.makeText(this, com.welrovan.smart.android.beta.snakegame.R.string.no_permission, Toast.LENGTH_SHORT).show();
            }
            // Coarse and fine location are requested together. The result is then judged through
            // WeatherApi.hasLocationPermission, not the grant array.
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION) {
            if (WeatherApi.hasLocationPermission(this)) {
                changed = true;
                load(true);
            } else {
                showError(getString(com.welrovan.smart.android.beta.snakegame.R.string.no_permission));
            }
        }
    }

    /**
     * Shows the progress dialog, then loads current weather, and requests the forecast inside that
     * success callback. The dialog closes only when the forecast answers or either step fails.
     */
    private void load(boolean force) {
        showProgress();
        WeatherApi.loadCurrentWeather(this, !force, true, new WeatherApi.OneApiWeatherListener() {
            @Override
            public void onResponse(OneCallResults oneCallResults, boolean fromCache) {
                // Callbacks can arrive after the user has left, so a finishing activity ignores
                // them.
                if (isFinishing()) return;
                current = oneCallResults;
                // Only network results mark the screen as changed; cached answers do not trigger
                // the broadcast.
                if (!fromCache) changed = true;
                showCurrent();
                // The forecast is requested only after current weather succeeds, so a failure in
                // the first step leaves the previous forecast on screen.
                WeatherApi.loadForecast(WeatherActivity.this, new WeatherApi.ForecastListener() {
                    @Override
                    public void onResponse(ForecastResults forecastResults) {
                        if (isFinishing()) return;
                        hideProgress();
                        forecast = forecastResults;
                        showForecast();
                    }

                    @Override
                    public void onError(String description) {
                        if (isFinishing()) return;
                        hideProgress();
                        showError(description);
                    }
                });
            }

            @Override
            public void onError(String description) {
                if (isFinishing()) return;
                hideProgress();
                showError(description);
            }
        });
    }

    private void showProgress() {
        // Created once and reused, so repeated loads never stack dialogs.
        if (progress == null) {
            progress = new ProgressDialog(this).setMessage(getString(com.welrovan.smart.android.beta.R.string.weather_loading)).create();
        }
        if (!progress.isShowing()) progress.show();
    }

    private void hideProgress() {
        if (progress != null && progress.isShowing()) progress.dismiss();
    }

    private void showError(String description) {
        // Null or empty descriptions are dropped silently.
        if (description != null && !description.isEmpty()) {
            Toast.makeText(this, description, Toast.LENGTH_SHORT).show();
        }
    }

    private void updateUnitLabel() {
        chkState.setText(chkState.isChecked() ? "°C" : "°F");
    }

    /**
     * Converts through UnitsUtils with this context's saved units and appends only a degree sign.
     * The main temperature also shows the unit.
     */
    private String temperature(double fahrenheit) {
        return UnitsUtils.INSTANCE.getTemperatureInt(fahrenheit, this) + "°";
    }

    private void showCurrent() {
        // A missing result or main block leaves the previously shown values in place.
        if (current == null || current.getMain() == null) return;
        Locale locale = Locale.getDefault();
        // Missing country data gives just the city name, for example Paris instead of Paris, FR.
        String country = current.getSys() != null && current.getSys().getCountry() != null ? current.getSys().getCountry() : "";
        tvCity.setText(country.isEmpty() ? current.getName() : current.getName() + ", " + country);

        int zone = current.getTimezone();
        ((TextView) findViewById(R.id.tv_now_time)).setText(CalendarUtils.INSTANCE.getFullTime(zone));
        // Night is false when sunrise and sunset data are missing.
        boolean night = current.getSys() != null && WeatherIconMap.isNight(current.getSys().getSunrise(), current.getSys().getSunset());
        // Only the first weather entry sets the icon and condition texts. An empty list leaves
        // them unchanged.
        if (current.getWeather() != null && !current.getWeather().isEmpty()) {
            OneCallResults.Weather w = current.getWeather().get(0);
            ((ImageView) findViewById(R.id.tv_now_icon)).setImageResource(WeatherIconMap.getIconRes(w.getId(), night));
            ((TextView) findViewById(R.id.tv_now_condition)).setText(w.getMain());
            ((TextView) findViewById(R.id.tv_now_condition_desc)).setText(w.getDescription());
        }
        OneCallResults.Main main = current.getMain();
        ((TextView) findViewById(R.id.tv_now_temp)).setText(UnitsUtils.INSTANCE.getTemperatureInt(main.getTemp(), this)
                + UnitsUtils.INSTANCE.getDegreesUnits(this));
        ((TextView) findViewById(R.id.tv_now_high)).setText("↑ " + temperature(main.getTempMax()));
        ((TextView) findViewById(R.id.tv_now_low)).setText("↓ " + temperature(main.getTempMin()));
        ((TextView) findViewById(R.id.tv_now_real_feel)).setText(getString(R.string.feels_like) + " " + temperature(main.getFeelsLike()));
        ((TextView) findViewById(R.id.tv_now_humidity)).setText(getString(R.string.humidity) + " " + main.getHumidity() + "%");
        ((TextView) findViewById(R.id.tv_now_visibility)).setText(getString(R.string.visibility) + " "
                + UnitsUtils.INSTANCE.visibilityToUnit(current.getVisibility()));
        // The rain field shows cloud cover and keeps its old text when cloud data is missing.
        if (current.getClouds() != null) {
            ((TextView) findViewById(R.id.tv_now_rain)).setText(getString(R.string.cloudiness) + " " + current.getClouds().getAll() + "%");
        }
        ((TextView) findViewById(R.id.tv_update_time)).setText(getString(com.welrovan.smart.android.beta.R.string.weather_updated,
                CalendarUtils.INSTANCE.getFullTime(current.getDt(), zone)));

        // Sunrise and sunset are formatted with the result's timezone offset, so the times are
        // local to the city.
        if (current.getSys() != null) {
            ((TextView) findViewById(com.welrovan.smart.android.beta.R.id.tv_sunrise)).setText(getString(R.string.sunrise) + " "
                    + CalendarUtils.INSTANCE.getTimeHr(current.getSys().getSunrise(), zone, locale));
            ((TextView) findViewById(com.welrovan.smart.android.beta.R.id.tv_sunset)).setText(getString(R.string.sunset) + " "
                    + CalendarUtils.INSTANCE.getTimeHr(current.getSys().getSunset(), zone, locale));
        }
        // deg % 360 folds 360° to 0° and 370° to 10° before getAngle is called.
        if (current.getWind() != null) {
            ((TextView) findViewById(com.welrovan.smart.android.beta.R.id.tv_wind)).setText(getString(com.welrovan.smart.android.beta.R.string.weather_wind,
                    UnitsUtils.INSTANCE.speedToUnit(current.getWind().getSpeed(), this),
                    UnitsUtils.INSTANCE.getVelocityUnits(this),
                    UnitsUtils.INSTANCE.getAngle(current.getWind().getDeg() % 360)));
        }
        ((TextView) findViewById(com.welrovan.smart.android.beta.R.id.tv_pressure)).setText(getString(R.string.pressure) + " "
                + UnitsUtils.INSTANCE.pressureToInt(main.getPressure()) + " " + UnitsUtils.INSTANCE.getPressureUnits(this));
    }

    private void showForecast() {
        // A missing forecast leaves both the hourly strip and the daily rows as they are.
        if (forecast == null) return;
        int zone = forecast.getTimezoneOffset();
        List<ForecastResults.Hourly> hours = new ArrayList<>();
        if (forecast.getHourly() != null) {
            // The cutoff is one hour before now, in Unix seconds, so the entry for the hour in
            // progress stays. For example, at 10:40 the 10:00 entry is kept and the 9:00 entry is
            // dropped.
            long now = System.currentTimeMillis() / 1000 - 3600;
            for (ForecastResults.Hourly h : forecast.getHourly()) {
                // Keeps at most 24 entries, taken in list order.
                if (h.getDt() >= now && hours.size() < 24) hours.add(h);
            }
        }
        // The zone is stored together with the list, so each row formats its hour in the
        // forecast's timezone.
        hourlyAdapter.set(hours, zone);

        // Rows are rebuilt from scratch on every call, including unit changes, so no stale rows
        // remain. A null daily list leaves the section empty.
        dailyView.removeAllViews();
        if (forecast.getDaily() == null) return;
        LayoutInflater inflater = LayoutInflater.from(this);
        for (ForecastResults.Daily d : forecast.getDaily()) {
            View row = inflater.inflate(com.welrovan.smart.android.beta.R.layout.item_weather_daily, dailyView, false);
            // Today and tomorrow show a short date; other days show their weekday.
            String name = CalendarUtils.INSTANCE.isToday(d.getDt(), Locale.getDefault()) || CalendarUtils.INSTANCE.isTomorrow(d.getDt(), Locale.getDefault())
                    ? CalendarUtils.INSTANCE.getShortDate(this, d.getDt(), zone, Locale.getDefault())
                    : CalendarUtils.INSTANCE.getShortDayOfWeek(d.getDt(), zone, Locale.getDefault());
            ((TextView) row.findViewById(com.welrovan.smart.android.beta.R.id.tv_day_name)).setText(name);
            if (d.getWeather() != null && !d.getWeather().isEmpty()) {
                ((ImageView) row.findViewById(com.welrovan.smart.android.beta.R.id.im_day_icon))
                        .setImageResource(WeatherIconMap.getIconRes(d.getWeather().get(0).getId(), false));
            }
            if (d.getTemp() != null) {
                ((TextView) row.findViewById(com.welrovan.smart.android.beta.R.id.tv_day_temp))
                        .setText(temperature(d.getTemp().getMax()) + " / " + temperature(d.getTemp().getMin()));
            }
            dailyView.addView(row);
        }
    }

    private void toggleSearch() {
        // Shows the panel when it is hidden and hides it otherwise.
        boolean show = searchRoot.getVisibility() != View.VISIBLE;
        searchRoot.setVisibility(show ? View.VISIBLE : View.GONE);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (show) {
            searchView.requestFocus();
            if (imm != null) imm.showSoftInput(searchView, 0);
        } else {
            // Closing the panel clears the previous results, so reopening it starts empty.
            cityAdapter.set(new ArrayList<>());
            if (imm != null) imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        }
    }

    private void search(String query) {
        // Whitespace-only queries are ignored.
        query = query.trim();
        if (query.isEmpty()) return;
        // Without a network connection, a message is shown and no request is sent.
        if (!WeatherApi.isNetworkAvailable(this)) {
            showError(getString(com.welrovan.smart.android.beta.snakegame.R.string.no_internet));
            return;
        }
        WeatherApi.searchCity(this, query, new WeatherApi.CitiesListener() {
            @Override
            public void onResponse(List<City> cities) {
                if (isFinishing()) return;
                // A null or empty result shows a message and also clears the list, because the
                // adapter then receives an empty list.
                if (cities == null || cities.isEmpty()) {
                    showError(getString(com.welrovan.smart.android.beta.R.string.weather_no_city));
                }
                cityAdapter.set(cities != null ? cities : new ArrayList<>());
            }

            @Override
            public void onError(String description) {
                if (isFinishing()) return;
                showError(description);
            }
        });
    }

    private void onCityPicked(City city) {
        // The city is saved before the forced reload starts.
        WeatherPreference.saveCity(this, city.getName(), city.getCountry(), city.getLat(), city.getLon());
        // Closing the panel here also clears the results and hides the keyboard.
        toggleSearch();
        changed = true;
        load(true);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open search panel first, and the next Back leaves the screen.
        if (searchRoot.getVisibility() == View.VISIBLE) {
            toggleSearch();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog so it does not outlive the activity's window.
        hideProgress();
        if (changed) {
            // Sent only when something changed. setPackage restricts the intent to this app's
            // package.
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(
                    new Intent("com.welrovan.smart.android.beta.action.UPDATE_WEATHER").setPackage(getPackageName()));
        }
        super.onDestroy();
    }

    private class CityAdapter extends RecyclerView.Adapter<CityAdapter.Holder> {
        private final List<City> cities = new ArrayList<>();

        /**
         * Copies the items into the adapter's own list, so later changes to the caller's list are
         * not shown. A null list would throw.
         */
        void set(List<City> list) {
            cities.clear();
            cities.addAll(list);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.city_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            City city = cities.get(position);
            holder.name.setText(city.getName());
            holder.country.setText(city.getCountry());
            // The city is captured at each bind, so a recycled row always opens the city it
            // currently shows.
            holder.itemView.setOnClickListener(v -> onCityPicked(city));
        }

        @Override
        public int getItemCount() {
            return cities.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final TextView name, country;

            Holder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.city_name);
                country = itemView.findViewById(R.id.country_code);
            }
        }
    }

    private class HourlyAdapter extends RecyclerView.Adapter<HourlyAdapter.Holder> {
        private final List<ForecastResults.Hourly> hours = new ArrayList<>();
        private int zone;

        /**
         * The zone and the list are replaced together before notifying, so rows always bind with
         * the zone that matches their data.
         */
        void set(List<ForecastResults.Hourly> list, int zone) {
            this.zone = zone;
            hours.clear();
            hours.addAll(list);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext())
                    .inflate(com.welrovan.smart.android.beta.R.layout.item_weather_hourly, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            ForecastResults.Hourly h = hours.get(position);
            // Row 0 is always labelled as now, whatever its timestamp; showForecast's cutoff keeps
            // that time at most an hour in the past.
            holder.time.setText(position == 0 ? getString(R.string.now) : CalendarUtils.INSTANCE.getTime(h.getDt(), zone));
            if (h.getWeather() != null && !h.getWeather().isEmpty()) {
                holder.icon.setImageResource(WeatherIconMap.getIconRes(h.getWeather().get(0).getId(), false));
            }
            // Uses the activity's temperature helper, so the saved units apply here as well.
            holder.temp.setText(temperature(h.getTemp()));
        }

        @Override
        public int getItemCount() {
            return hours.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final TextView time, temp;
            final ImageView icon;

            Holder(View itemView) {
                super(itemView);
                time = itemView.findViewById(com.welrovan.smart.android.beta.R.id.tv_hour_time);
                icon = itemView.findViewById(com.welrovan.smart.android.beta.R.id.im_hour_icon);
                temp = itemView.findViewById(com.welrovan.smart.android.beta.R.id.tv_hour_temp);
            }
        }
    }
}
