package com.welrovan.smart.android.beta.theme;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String LIBRARY_PACKAGE_NAME = "com.welrovan.smart.android.beta.theme";
    public static final String BUILD_TYPE = "release";
    public static final String LAUNCHER_PACKAGE = "com.welrovan.smart.android.beta";
}
