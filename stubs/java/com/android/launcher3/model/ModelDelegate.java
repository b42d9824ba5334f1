// Stand-in for Launcher3's ModelDelegate (com.android.launcher3.model).
package com.android.launcher3.model;

public class ModelDelegate {

    public static boolean modelLoaded = false;
}
