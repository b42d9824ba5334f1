/*
 * Static helpers that check whether an installed package ships a theme.json asset holding a JSON
 * object. isPackageCMMTheme loads that package's resources through the PackageManager, reads the
 * asset text with readAssetFile and then tries to parse it.
 */
package com.welrovan.smart.android.beta.theme.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class LocalThemeManager {

    private LocalThemeManager() {
        throw new IllegalStateException("Can't create object");
    }

    public static boolean isPackageCMMTheme(Context context, String packageName) {
        try {
            Resources resources = context.getPackageManager().getResourcesForApplication(packageName);
            String jString = readAssetFile(resources.getAssets());
            if (jString != null) {
                // Parsing only validates that theme.json is well-formed JSON
                new JSONObject(jString);
                return true;
            }
        } catch (Exception ignored) {

        }
        return false;
    }

    public static String readAssetFile(AssetManager assetManager) throws IOException {
        InputStream json = assetManager.open("theme.json");
        StringBuilder buf = new StringBuilder();
        BufferedReader in =
                new BufferedReader(new InputStreamReader(json));
        String str;
        // readLine strips line endings, so '\n' is appended after every line to keep the line
        // breaks in the returned text.
        while ((str = in.readLine()) != null) {
            buf.append(str);
            buf.append('\n');
        }
        in.close();
        return buf.toString();
    }
}
