/*
 * Turns a numeric weather condition id and a night flag into an icon name, and getIconRes turns
 * that name into a bundled drawable, so both share one table of rules. isNight supplies the flag
 * from sunrise and sunset times in epoch seconds. It compares only the time of day, so times from
 * an earlier day still give an answer. Ids that match no rule, such as 0 or 900, get the clear-sky
 * icon.
 */
package com.welrovan.smart.android.beta.weather.util;

import com.welrovan.smart.android.beta.snakegame.R;

/**
 * Maps OpenWeatherMap condition ids to the weather icon names that theme packs and the app carry.
 */
public class WeatherIconMap {

    /**
     * The checks run in order and the first match wins, so single ids must come before the ranges
     * that contain them. 511 lies in 500–599 and 611–616 lie in 600–699, yet they give sleet
     * rather than rain or snow. Likewise 731, 751, 761, 762, 771 and 781 are taken out of the
     * 700–799 fog range.
     */
    public static String getOpenWatherTag(int id, boolean isNight) {
        if (id >= 200 && id < 300) return "weather_icon_thundershower";
        if (id >= 300 && id < 400) return "weather_icon_rain";
        if (id == 511 || id == 611 || id == 612 || id == 613 || id == 615 || id == 616) return "weather_icon_sleet";
        if (id >= 500 && id < 600) return "weather_icon_rain";
        if (id >= 600 && id < 700) return "weather_icon_snow";
        if (id == 731 || id == 751 || id == 761 || id == 762) return "weather_icon_sand_storm";
        if (id == 771 || id == 781) return "weather_icon_hurricane";
        if (id >= 700 && id < 800) return isNight ? "weather_icon_foggy_night" : "weather_icon_fog";
        if (id == 800) return isNight ? "weather_icon_cloudless" : "weather_icon_sunny";
        if (id == 801 || id == 802) return isNight ? "weather_icon_cloudy_night" : "weather_icon_cloudy";
        if (id == 803 || id == 804) return "weather_icon_overcast";
        return isNight ? "weather_icon_cloudless" : "weather_icon_sunny";
    }

    /**
     * Whether now lies outside the day from sunrise to sunset (epoch seconds).
     */
    public static boolean isNight(long sunrise, long sunset) {
        long now = System.currentTimeMillis() / 1000;
        // A zero or negative time counts as unknown and reads as day.
        if (sunrise <= 0 || sunset <= 0) return false;
        long day = 24 * 60 * 60;
        // Both differences are taken modulo one day and made non-negative. Example with sunrise
        // 06:00 and sunset 18:00: at 05:00 sinceSunrise is 23 h against a dayLength of 12 h, so
        // night; at 20:00 it is 14 h, night; at 12:00 it is 6 h, day.
        long sinceSunrise = ((now - sunrise) % day + day) % day;
        long dayLength = ((sunset - sunrise) % day + day) % day;
        return sinceSunrise >= dayLength;
    }

    public static int getIconRes(int id, boolean isNight) {
        switch (getOpenWatherTag(id, isNight)) {
            case "weather_icon_thundershower":
                return R.drawable.weather_icon_thundershower;
            case "weather_icon_rain":
                return R.drawable.weather_icon_rain;
            case "weather_icon_sleet":
                return R.drawable.weather_icon_sleet;
            case "weather_icon_snow":
                return R.drawable.weather_icon_snow;
            case "weather_icon_sand_storm":
                return R.drawable.weather_icon_sand_storm;
            case "weather_icon_hurricane":
                return R.drawable.weather_icon_hurricane;
            case "weather_icon_foggy_night":
                return R.drawable.weather_icon_foggy_night;
            case "weather_icon_fog":
                return R.drawable.weather_icon_fog;
            case "weather_icon_cloudless":
                return R.drawable.weather_icon_cloudless;
            case "weather_icon_cloudy_night":
                return R.drawable.weather_icon_cloudy_night;
            case "weather_icon_cloudy":
                return R.drawable.weather_icon_cloudy;
            case "weather_icon_overcast":
                return R.drawable.weather_icon_overcast;
            // Also catches "weather_icon_sunny", which has no case of its own.
            default:
                return R.drawable.weather_icon_sunny;
        }
    }
}
