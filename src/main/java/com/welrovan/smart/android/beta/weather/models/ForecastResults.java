/*
 * Gson target for the forecast JSON that WeatherApi.loadForecast fetches and stores as text.
 * Fields are matched by name, so renaming one without a SerializedName leaves it at its default: 0
 * for numbers, null for lists and objects. Any key absent from the JSON gives the same defaults.
 * Hourly and Daily share OneCallResults.Weather for their condition entries, and Daily nests a
 * Temp object.
 */
package com.welrovan.smart.android.beta.weather.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The hourly and daily forecast at a place, in imperial units (°F, mph).
 */
public class ForecastResults {

    /**
     * The JSON key is timezone_offset; without this mapping Gson would look for timezoneOffset and
     * leave the field at 0.
     */
    @SerializedName("timezone_offset")
    private int timezoneOffset;
    private List<Hourly> hourly;
    private List<Daily> daily;

    public int getTimezoneOffset() {
        return timezoneOffset;
    }

    public List<Hourly> getHourly() {
        return hourly;
    }

    public List<Daily> getDaily() {
        return daily;
    }

    public static class Hourly {
        private long dt;
        private double temp;
        private double pop;
        /**
         * Conditions have the same shape as in the current weather, so the OneCallResults type is
         * reused.
         */
        private List<OneCallResults.Weather> weather;

        public long getDt() {
            return dt;
        }

        public double getTemp() {
            return temp;
        }

        public double getPop() {
            return pop;
        }

        public List<OneCallResults.Weather> getWeather() {
            return weather;
        }
    }

    public static class Daily {
        private long dt;
        private long sunrise;
        private long sunset;
        /**
         * Daily temperature arrives as an object of day parts rather than a single number, hence
         * the separate Temp type.
         */
        private Temp temp;
        private double pop;
        private double uvi;
        private List<OneCallResults.Weather> weather;

        public long getDt() {
            return dt;
        }

        public long getSunrise() {
            return sunrise;
        }

        public long getSunset() {
            return sunset;
        }

        public Temp getTemp() {
            return temp;
        }

        public double getPop() {
            return pop;
        }

        public double getUvi() {
            return uvi;
        }

        public List<OneCallResults.Weather> getWeather() {
            return weather;
        }
    }

    public static class Temp {
        private double min;
        private double max;
        private double morn;
        private double day;
        private double eve;
        private double night;

        public double getMin() {
            return min;
        }

        public double getMax() {
            return max;
        }

        public double getMorn() {
            return morn;
        }

        public double getDay() {
            return day;
        }

        public double getEve() {
            return eve;
        }

        public double getNight() {
            return night;
        }
    }
}
