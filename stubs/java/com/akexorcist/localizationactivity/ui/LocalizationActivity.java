// Stand-in for the localization library's LocalizationActivity.
package com.akexorcist.localizationactivity.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.akexorcist.localizationactivity.core.LocalizationActivityDelegate;

/**
 * Unlike the library's LocalizationActivity, this stub has no setLanguage, getCurrentLanguage or
 * locale-change hooks.
 */
public abstract class LocalizationActivity extends AppCompatActivity {
    private final LocalizationActivityDelegate localizationDelegate = new LocalizationActivityDelegate(this);

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(localizationDelegate.attachBaseContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        localizationDelegate.onCreate();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        localizationDelegate.onResume(this);
    }


    @Override
    public Resources getResources() {
        return localizationDelegate.getResources(getBaseContext(), super.getResources());
    }

}
