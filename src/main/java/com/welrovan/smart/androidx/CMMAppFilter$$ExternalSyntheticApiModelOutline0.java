package com.welrovan.smart.androidx;

import com.welrovan.smart.android.beta.weather.WeatherActivity;

public final /* synthetic */ class CMMAppFilter$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ int checkPermission(WeatherActivity weatherActivity, String str) {
        return weatherActivity.checkSelfPermission(str);
    }

    public static /* synthetic */ boolean shouldShowPermissionRationale(WeatherActivity weatherActivity, String str) {
        return weatherActivity.shouldShowRequestPermissionRationale(str);
    }
}
