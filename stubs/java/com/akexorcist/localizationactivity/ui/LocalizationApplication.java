// Stand-in for the localization library's LocalizationApplication.
package com.akexorcist.localizationactivity.ui;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.akexorcist.localizationactivity.core.LocalizationUtility;

import java.util.Locale;

/**
 * Unlike the library's class, this stub does not override getApplicationContext, which the library
 * wraps with its localization delegate.
 */
public abstract class LocalizationApplication extends Application {
    public abstract Locale getDefaultLanguage(Context context);

    @Override
    protected void attachBaseContext(Context base) {
        LanguageSetting.setDefaultLanguage(base, getDefaultLanguage(base));
        super.attachBaseContext(LocalizationUtility.applyLocalizationContext(base));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Locale stored = LanguageSetting.getStoredLanguage(this);
        if (stored != null) Locale.setDefault(stored);
    }

    @Override
    public Resources getResources() {
        return LocalizationUtility.getLocalizedResources(getBaseContext(), super.getResources());
    }
}
