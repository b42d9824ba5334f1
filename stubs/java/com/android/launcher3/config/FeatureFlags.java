// Stand-in for Launcher3's FeatureFlags (com.android.launcher3.config).
package com.android.launcher3.config;

public final class FeatureFlags {

    public static final BooleanFlag NO_ALL_APPS_ICON = new BooleanFlag(true);
    public static final BooleanFlag ENABLE_PREMIUM_HAPTICS_ALL_APPS = new BooleanFlag(false);

    public static class BooleanFlag {
        private final boolean mValue;

        public BooleanFlag(boolean value) {
            mValue = value;
        }

        public boolean get() {
            return mValue;
        }
    }
}
