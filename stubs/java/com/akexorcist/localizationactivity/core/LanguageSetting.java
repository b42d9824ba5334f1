// Stand-in for the localization library's LanguageSetting.
package com.akexorcist.localizationactivity.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public final class LanguageSetting {
    private static final String PREFERENCE_LANGUAGE = "pref_language";
    private static final String KEY_LANGUAGE = "key_language";
    private static final String KEY_DEFAULT_LANGUAGE = "key_default_language";

    private LanguageSetting() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCE_LANGUAGE, Context.MODE_PRIVATE);
    }

    public static void setDefaultLanguage(Context context, Locale locale) {
        prefs(context).edit().putString(KEY_DEFAULT_LANGUAGE, locale.toLanguageTag()).apply();
    }

    public static Locale getDefaultLanguage(Context context) {
        String tag = prefs(context).getString(KEY_DEFAULT_LANGUAGE, null);
        return tag != null ? Locale.forLanguageTag(tag) : Locale.getDefault();
    }

    public static void setLanguage(Context context, Locale locale) {
        Locale.setDefault(locale);
        prefs(context).edit().putString(KEY_LANGUAGE, locale.toLanguageTag()).apply();
    }

    public static Locale getStoredLanguage(Context context) {
        String tag = prefs(context).getString(KEY_LANGUAGE, null);
        return tag != null ? Locale.forLanguageTag(tag) : null;
    }

    public static Locale getLanguage(Context context) {
        Locale stored = getStoredLanguage(context);
        return stored != null ? stored : getDefaultLanguage(context);
    }

    public static void clear(Context context) {
        prefs(context).edit().remove(KEY_LANGUAGE).apply();
    }
}
