// Stand-in for the localization library's LocalizationUtility.
package com.akexorcist.localizationactivity.core;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;

import java.util.Locale;

public final class LocalizationUtility {
    private LocalizationUtility() {
    }

    public static Context applyLocalizationContext(Context base) {
        Locale locale = LanguageSetting.getStoredLanguage(base);
        if (locale == null) return base;
        Configuration current = base.getResources().getConfiguration();
        if (locale.equals(current.getLocales().get(0))) return base;
        Locale.setDefault(locale);
        Configuration config = new Configuration(current);
        config.setLocale(locale);
        config.setLocales(new LocaleList(locale));
        return base.createConfigurationContext(config);
    }

    public static Resources getLocalizedResources(Context base, Resources resources) {
        if (base == null) return resources;
        Locale locale = LanguageSetting.getStoredLanguage(base);
        if (locale == null || locale.equals(resources.getConfiguration().getLocales().get(0))) return resources;
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        config.setLocales(new LocaleList(locale));
        return base.createConfigurationContext(config).getResources();
    }
}
