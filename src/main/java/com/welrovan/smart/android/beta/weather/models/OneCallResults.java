/*
 * Gson target for the current-weather JSON. WeatherApi.loadCurrentWeather stores the raw text with
 * a timestamp, and getCachedResult parses it again on each read. loadForecast takes coord from it
 * to choose where to ask for the forecast. Each nested class mirrors one JSON object, Main uses
 * SerializedName for its snake_case keys, and any key missing from the JSON leaves its field null
 * or 0.
 */
package com.welrovan.smart.android.beta.weather.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The current weather at a place, in imperial units (°F, mph).
 */
public class OneCallResults {

    /**
     * loadForecast reports no_location when this is null, so a response without coord also blocks
     * the forecast.
     */
    private Coord coord;
    /**
     * A list because the JSON sends an array of conditions; it is null if the key is absent.
     */
    private List<Weather> weather;
    private Main main;
    private int visibility;
    private Wind wind;
    private Clouds clouds;
    private long dt;
    private Sys sys;
    /**
     * Filled from the JSON key timezone, unlike the ForecastResults field, which is mapped from
     * timezone_offset.
     */
    private int timezone;
    private String name;

    public Coord getCoord() {
        return coord;
    }

    public List<Weather> getWeather() {
        return weather;
    }

    public Main getMain() {
        return main;
    }

    public int getVisibility() {
        return visibility;
    }

    public Wind getWind() {
        return wind;
    }

    public Clouds getClouds() {
        return clouds;
    }

    public long getDt() {
        return dt;
    }

    public Sys getSys() {
        return sys;
    }

    public int getTimezone() {
        return timezone;
    }

    public String getName() {
        return name;
    }

    public static class Coord {
        private double lat;
        private double lon;

        public double getLat() {
            return lat;
        }

        public double getLon() {
            return lon;
        }
    }

    public static class Weather {
        private int id;
        private String main;
        private String description;

        public int getId() {
            return id;
        }

        public String getMain() {
            return main;
        }

        public String getDescription() {
            return description;
        }
    }

    public static class Main {
        private double temp;
        /**
         * Maps the snake_case JSON keys feels_like, temp_min and temp_max onto camelCase fields;
         * dropping an annotation leaves that field at 0.
         */
        @SerializedName("feels_like")
        private double feelsLike;
        @SerializedName("temp_min")
        private double tempMin;
        @SerializedName("temp_max")
        private double tempMax;
        private double pressure;
        private int humidity;

        public double getTemp() {
            return temp;
        }

        public double getFeelsLike() {
            return feelsLike;
        }

        public double getTempMin() {
            return tempMin;
        }

        public double getTempMax() {
            return tempMax;
        }

        public double getPressure() {
            return pressure;
        }

        public int getHumidity() {
            return humidity;
        }
    }

    public static class Wind {
        private double speed;
        private double deg;

        public double getSpeed() {
            return speed;
        }

        public double getDeg() {
            return deg;
        }
    }

    public static class Clouds {
        /**
         * The JSON key is literally "all", so the field keeps that name.
         */
        private int all;

        public int getAll() {
            return all;
        }
    }

    public static class Sys {
        private String country;
        private long sunrise;
        private long sunset;

        public String getCountry() {
            return country;
        }

        public long getSunrise() {
            return sunrise;
        }

        public long getSunset() {
            return sunset;
        }
    }
}
