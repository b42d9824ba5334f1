/*
 * An ImageView that asks the current theme pack for a weather bitmap on the IO executor. It then
 * sets that bitmap on the main thread. A null result leaves the current image as it is.
 */
package com.welrovan.smart.android.beta.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welrovan.smart.android.beta.settings.ThemeSettings;
import com.welrovan.smart.android.beta.theme.api.AppExecutors;

public  class WeatherImageView extends ImageView {
    public WeatherImageView(Context context) {
        super(context);
    }

    public WeatherImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeatherImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void loadData(final String path){
        AppExecutors.INSTANCE.executeOnIoThread(() -> {
            Bitmap img = ThemeSettings.get().getPack().loadWeather(path);
            // Views may only be changed on the main thread, hence the second hop back through the
            // executors.
            if(img != null) AppExecutors.INSTANCE.executeOnMainThread(()->{

                setImageBitmap(img);
            });
        });
    }
}
