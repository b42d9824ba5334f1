/*
 * Holds one match of the place search; Gson fills the four fields by name from each element of the
 * JSON array that WeatherApi.searchCity reads.
 */
package com.welrovan.smart.android.beta.weather.models;

/**
 * A place found by name.
 */
public class City {

    private String name;
    private String country;
    private double lat;
    private double lon;

    public String getName() {
        return name;
    }

    public String getCountry() {
        return country;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
