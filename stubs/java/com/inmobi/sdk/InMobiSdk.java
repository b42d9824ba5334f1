// Stand-in for InMobi SDK InMobiSdk.
package com.inmobi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public final class InMobiSdk {
    public static final String IM_GDPR_CONSENT_AVAILABLE = "gdpr_consent_available";

    private static volatile boolean initialized;

    private InMobiSdk() {
    }

    public static void init(Context context, String accountId, JSONObject consentObject, SdkInitializationListener listener) {
        final Error error;
        if (context == null || accountId == null || accountId.trim().isEmpty()) {
            error = new Error("Account id cannot be null or empty");
        } else {
            initialized = true;
            error = null;
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(error));
        }
    }

    public static boolean isSDKInitialized() {
        return initialized;
    }
}
