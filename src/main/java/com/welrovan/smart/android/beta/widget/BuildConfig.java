package com.welrovan.smart.android.beta.widget;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String LIBRARY_PACKAGE_NAME = "com.welrovan.smart.android.beta.widget";
    public static final String BUILD_TYPE = "release";
    public static final long PLACEMENT_ID_NATIVE = com.welrovan.smart.android.beta.BuildConfig.PLACEMENT_ID;
}
