/*
 * Lets a component follow one secure setting as a boolean. Secure registers the same observer for
 * the key setting and any dependent ones, so a change to any of them rereads only the key setting.
 * register must be called first because it stores that key, and it reports the current state at
 * once.
 */
package com.welrovan.smart.androidx.utils;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

public interface SettingsObserver {

    void register(String settingsKey, String... dependentSettingsKeys);

    void unregister();

    void onSettingChanged(boolean keySettingEnabled);

    abstract class Secure extends ContentObserver implements SettingsObserver {
        private final ContentResolver mResolver;
        private String mKeySetting;

        public Secure(ContentResolver resolver) {
            // Changes are delivered on the main thread through this handler.
            super(new Handler(Looper.getMainLooper()));
            mResolver = resolver;
        }

        @Override
        public void register(String settingsKey, String... dependentSettingsKeys) {
            mKeySetting = settingsKey;
            mResolver.registerContentObserver(Settings.Secure.getUriFor(settingsKey), false, this);
            for (String setting : dependentSettingsKeys) {
                mResolver.registerContentObserver(Settings.Secure.getUriFor(setting), false, this);
            }
            onChange(true);
        }

        @Override
        public void unregister() {
            mResolver.unregisterContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // A missing setting counts as 1 and reads as enabled; any value other than 1 reads as
            // disabled.
            onSettingChanged(Settings.Secure.getInt(mResolver, mKeySetting, 1) == 1);
        }
    }
}
