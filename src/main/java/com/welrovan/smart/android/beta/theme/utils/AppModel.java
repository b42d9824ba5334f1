/*
 * Immutable description of an app (name, package name, integer version), built either from a JSON
 * object or from the fixed defaults set by the no-argument constructor.
 */
package com.welrovan.smart.android.beta.theme.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppModel {
    private final String name;
    private final String packageName;
    private final int version;

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Throws JSONException when any of the three keys is absent, or when version cannot be read as
     * an int.
     */
    public AppModel(JSONObject jsonObject) throws JSONException {
        this.name = jsonObject.getString("name");
        this.packageName = jsonObject.getString("packageName");
        this.version = jsonObject.getInt("version");
    }

    public AppModel() {
        this.name = "CMM Launcher";
        this.packageName = "com.welrovan.smart.android.beta";
        this.version = 22;
    }
}
