// Stand-in for the Chrome custom-tabs sample's CustomTabsHelper.
package org.chromium.customtabsclient.shared;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class CustomTabsHelper {
    public static final String ACTION_CUSTOM_TABS_CONNECTION = "android.support.customtabs.action.CustomTabsService";
    private static final String[] PREFERRED = {"com.android.chrome", "com.chrome.beta", "com.chrome.dev", "com.google.android.apps.chrome"};

    private static String sPackageNameToUse;

    private CustomTabsHelper() {
    }

    public static String getPackageNameToUse(Context context) {
        if (sPackageNameToUse != null) return sPackageNameToUse;
        PackageManager pm = context.getPackageManager();
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        ResolveInfo defaultInfo = pm.resolveActivity(viewIntent, 0);
        String defaultPackage = defaultInfo != null && defaultInfo.activityInfo != null ? defaultInfo.activityInfo.packageName : null;

        List<String> supporting = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(viewIntent, 0)) {
            Intent service = new Intent(ACTION_CUSTOM_TABS_CONNECTION).setPackage(info.activityInfo.packageName);
            if (pm.resolveService(service, 0) != null) supporting.add(info.activityInfo.packageName);
        }
        if (supporting.isEmpty()) {
            sPackageNameToUse = null;
        } else if (supporting.size() == 1) {
            sPackageNameToUse = supporting.get(0);
        } else if (defaultPackage != null && supporting.contains(defaultPackage)) {
            // Unlike the sample, the default browser is taken here even if it has specialized link
            // handlers.
            sPackageNameToUse = defaultPackage;
        } else {
            // If no preferred package matches, this stub picks the first supporting one; the
            // sample gives null.
            sPackageNameToUse = supporting.get(0);
            for (String p : PREFERRED) {
                if (supporting.contains(p)) {
                    sPackageNameToUse = p;
                    break;
                }
            }
        }
        return sPackageNameToUse;
    }
}
