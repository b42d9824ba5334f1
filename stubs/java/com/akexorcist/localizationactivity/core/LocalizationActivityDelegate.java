// Stand-in for the localization library's LocalizationActivityDelegate.
package com.akexorcist.localizationactivity.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Unlike the library's delegate, this stub has no setLanguage and no locale-change listeners;
 * onResume only recreates the activity.
 */
public class LocalizationActivityDelegate {
    private final Activity activity;
    private Locale currentLanguage;

    public LocalizationActivityDelegate(Activity activity) {
        this.activity = activity;
    }

    public Context attachBaseContext(Context base) {
        return LocalizationUtility.applyLocalizationContext(base);
    }

    public void onCreate() {
        currentLanguage = LanguageSetting.getLanguage(activity);
    }

    public void onResume(Context context) {
        Locale language = LanguageSetting.getLanguage(context);
        if (currentLanguage != null && !currentLanguage.equals(language)) {
            currentLanguage = language;
            activity.recreate();
        }
    }


    public Resources getResources(Context base, Resources resources) {
        return LocalizationUtility.getLocalizedResources(base, resources);
    }

}
