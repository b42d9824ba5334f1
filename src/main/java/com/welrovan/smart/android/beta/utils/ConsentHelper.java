/*
 * Runs the user-messaging consent flow for an activity and calls the listener with whether ads may
 * be requested. A successful info update goes on to show the consent form if one is required. The
 * same result handler runs when that form finishes (with or without an error) and when the info
 * update itself fails. It reads canRequestAds, starts the ads SDK when this is allowed, then calls
 * the listener.
 */
package com.welrovan.smart.android.beta.utils;

import android.app.Activity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.welrovan.smart.android.beta.BaseApplication;

public class ConsentHelper {

    public interface OnConsentListener {
        void onConsent(boolean consented);
    }

    public static void initConsentForm(Activity activity, OnConsentListener listener) {
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        consentInformation.requestConsentInfoUpdate(activity, params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity,
                        formError -> onConsentResult(activity, consentInformation, listener)),
                requestError -> onConsentResult(activity, consentInformation, listener));
    }

    private static void onConsentResult(Activity activity, ConsentInformation consentInformation,
                                        OnConsentListener listener) {
        boolean consented = consentInformation.canRequestAds();
        // When ads are allowed, the application starts the ads SDK with the current consent
        // status. The application must be a BaseApplication, or the cast throws.
        if (consented) {
            ((BaseApplication) activity.getApplication()).initializeMobileAdsSdk(consentInformation.getConsentStatus());
        }
        listener.onConsent(consented);
    }
}
