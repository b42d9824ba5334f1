package com.welrovan.smart.android.beta.weather;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static int ic_arrow_down = 2131231169;
        public static int ic_notifications = 2131231253;
        public static int ic_refresh_white_24dp = 2131231264;
        public static int ic_search_white_24dp = 2131231280;
        public static int ic_weather_celcius = 2131231358;
        public static int ic_weather_fahrenheit = 2131231359;
        public static int icon_toggle_temp = 2131231376;
        public static int round_weather_black_popup = 2131231468;
        public static int round_weather_top = 2131231469;
        public static int round_weather_white = 2131231470;
        public static int round_weather_white_left = 2131231471;
    }

    public static final class id {
        private id() {
        }

        public static int astro_view = 2131296406;
        public static int caption_info_sun = 2131296485;
        public static int chkState = 2131296534;
        public static int city_name = 2131296536;
        public static int country_code = 2131296559;
        public static int dynamic_view = 2131296638;
        public static int header = 2131296715;
        public static int ib_refresh = 2131296741;
        public static int ib_search = 2131296744;
        public static int loading = 2131296983;
        public static int search_recycler_view = 2131297205;
        public static int search_root = 2131297208;
        public static int search_view = 2131297212;
        public static int swipe_refresh = 2131297288;
        public static int toolbar = 2131297349;
        public static int tv_city_name = 2131297363;
        public static int tv_message = 2131297373;
        public static int tv_now_condition = 2131297374;
        public static int tv_now_condition_desc = 2131297375;
        public static int tv_now_high = 2131297376;
        public static int tv_now_humidity = 2131297377;
        public static int tv_now_icon = 2131297378;
        public static int tv_now_low = 2131297379;
        public static int tv_now_rain = 2131297380;
        public static int tv_now_real_feel = 2131297381;
        public static int tv_now_temp = 2131297382;
        public static int tv_now_time = 2131297383;
        public static int tv_now_visibility = 2131297384;
        public static int tv_update_time = 2131297401;
        public static int w_WeatherLinearLayout = 2131297431;
        public static int w_WeatherScrollView = 2131297432;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_weather = 2131492907;
        public static int city_item = 2131492965;
        public static int dialog_progress = 2131492978;
        public static int include_weather_content = 2131493041;
    }

    public static final class string {
        private string() {
        }

        public static int cloudiness = 2131820747;
        public static int daily_forecast = 2131820778;
        public static int day = 2131820793;
        public static int evening = 2131820924;
        public static int feels_like = 2131820935;
        public static int hourly_forecast = 2131821076;
        public static int humidity = 2131821077;
        public static int imperial_velocity = 2131821112;
        public static int local = 2131821139;
        public static int metrical_velocity = 2131821210;
        public static int metrical_velocitym = 2131821211;
        public static int morning = 2131821215;
        public static int night = 2131821236;
        public static int now = 2131821258;
        public static int pressure = 2131821397;
        public static int pressureUnit = 2131821398;
        public static int sun_n_wind = 2131821639;
        public static int sunrise = 2131821640;
        public static int sunset = 2131821642;
        public static int temp = 2131821649;
        public static int time = 2131821670;
        public static int today = 2131821692;
        public static int tomorrow = 2131821696;
        public static int uvi = 2131821718;
        public static int visibility = 2131821723;
    }
}
