// Stand-in for the localization library's LocalizationServiceDelegate.
package com.akexorcist.localizationactivity.core;

import android.app.Service;
import android.content.Context;
import android.content.res.Resources;

public class LocalizationServiceDelegate {
    private final Service service;

    public LocalizationServiceDelegate(Service service) {
        this.service = service;
    }

    public Context getBaseContext(Context baseContext) {
        return baseContext == null ? null : LocalizationUtility.applyLocalizationContext(baseContext);
    }

    public Context getApplicationContext(Context applicationContext) {
        return applicationContext;
    }

    public Resources getResources(Resources resources) {
        return LocalizationUtility.getLocalizedResources(service.getApplicationContext(), resources);
    }
}
