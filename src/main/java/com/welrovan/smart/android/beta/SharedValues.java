/*
 * Holds process-wide static flags, ad gates and grid sizes, together with the two startup hooks
 * that fill some of them. initAllProcess loads AppSettings, copies the analytics and crash
 * preferences into LAUNCHER_SEND_STATS and LAUNCHER_SEND_CRASH, prepares the crash log folder and
 * the default uncaught exception handler, and starts the news feed. initAppProcess reads
 * LAUNCHER_SEND_STATS, so it sees the stored preference only if initAllProcess ran first. Each ad
 * gate requires consentGranted to be true and isProInstalled to be false. All fields are plain
 * mutable statics with no synchronization.
 */
package com.welrovan.smart.android.beta;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.inmobi.sdk.InMobiSdk;
import com.welrovan.smart.android.beta.common.Crash;
import com.welrovan.smart.android.beta.common.CustomExceptionHandler;
import com.welrovan.smart.android.beta.common.HostSettings;
import com.welrovan.smart.android.beta.dytheme.api.DyApiService;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.news.NewsLayout;

import java.io.File;

public class SharedValues {

    public static final boolean ENABLE_GOOGLE = true;
    public static final boolean ENABLE_GAME_ZOP = true;
    public static final boolean ENABLE_NEWS_YS_LINK = true;
    public static final boolean ENABLE_TRENDS_API = true;
    public static final boolean ENABLE_NEWS_FEED_ON_LEFT = true;


    /**
     * Both start as true and keep that value until initAllProcess overwrites them from
     * AppSettings.
     */
    public static boolean LAUNCHER_SEND_STATS = true;
    public static boolean LAUNCHER_SEND_CRASH = true;

    public static boolean consentGranted = false;
    public static boolean isProInstalled = false;


    public static boolean LAUNCHER_SEND_CRASH() {
        return LAUNCHER_SEND_CRASH;
    }

    public static boolean LAUNCHER_SHOW_ADS() {
        return consentGranted && !isProInstalled;
    }



    public static boolean SHOW_ADMOB() {
        // Also requires more than 10,000 ms since appLaunchTime; if appLaunchTime is still 0, the
        // difference is the whole current epoch time, so this part passes.
        return !isProInstalled && consentGranted && (System.currentTimeMillis() - appLaunchTime > 10000);
    }

    public static boolean SHOW_INMOBI() {
        // Also requires the InMobi SDK to report that it is initialized.
        return consentGranted && !isProInstalled && InMobiSdk.isSDKInitialized();
    }


    /**
     * Reads "enable" from the private "UserRemoteConfig" preferences and falls back to
     * ENABLE_GAME_ZOP (true) when the key is absent.
     */
    public static boolean showGameZop(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("UserRemoteConfig", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("enable", ENABLE_GAME_ZOP);
    }

    /**
     * Epoch milliseconds, compared only in SHOW_ADMOB.
     */
    static long appLaunchTime;

    public static void initAppProcess(Application application) {
        if (application == null) {
            return;
        }
        // The callback receives a boolean, and initDy runs only when it is true.
        Crash.checkCountry(application.getApplicationContext(), result -> {
            if (result) {
                DyApiService.INSTANCE.initDy(application.getApplicationContext());
            }
        });
        if (LAUNCHER_SEND_STATS) {
            // Any exception is swallowed so that analytics setup cannot stop startup;
            // Crash.mFirebaseAnalytics then keeps its previous value.
            try {
                Crash.mFirebaseAnalytics = FirebaseAnalytics.getInstance(application.getApplicationContext());
            } catch (Exception ignored) {

            }
        }
    }

    public static void initAllProcess(Application application) {
        if (application == null) {
            return;
        }
        // Must run before the AppSettings.get() calls that follow.
        AppSettings.init(application.getApplicationContext());
        LAUNCHER_SEND_STATS = AppSettings.get().getAnalytics();
        LAUNCHER_SEND_CRASH = AppSettings.get().getCrash();
        try {
            // Crash logs go in a "CMM2_crash" folder under the internal files directory.
            File crashlogs = new File(application.getFilesDir(), "CMM2_crash");
            if (!crashlogs.exists()) {
                crashlogs.mkdirs();
            }
            // Crash.onStart runs only when crash reporting is enabled, but the handler below is
            // installed either way.
            if (LAUNCHER_SEND_CRASH)
                Crash.onStart(application.getApplicationContext(), crashlogs, application.getString(com.welrovan.smart.android.beta.widget.R.string.version_name));
            // The instanceof check makes repeated calls keep the installed handler instead of
            // replacing it.
            if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler)) {
                Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(application.getApplicationContext(), crashlogs.getAbsolutePath(), application.getString(com.welrovan.smart.android.beta.widget.R.string.version_name)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ENABLE_NEWS_FEED_ON_LEFT()) {
            NewsLayout.initTaboola();
        }
    }

    /**
     * The query is percent-encoded with Uri.encode and appended after the base URL, which first
     * passes through HostSettings.url; "cat videos" becomes "cat%20videos".
     */
    public static Uri getCMMSearchUri(String query) {
        String searchBaseUrl = "http://search-feed.example/yhs.php?c=YOUR_PARTNER_ID&surl=https://launcher-site.example&kw=";
        return Uri.parse(HostSettings.url(searchBaseUrl) + Uri.encode(query));
    }

    public static boolean ENABLE_NEWS_FEED_ON_LEFT() {
        return ENABLE_NEWS_FEED_ON_LEFT;
    }

    /**
     * One-shot flags for pending restart, grid update and search reload.
     */
    public static boolean mShouldRestart = false;
    public static boolean mShouldUpdateGrid = false;
    public static boolean mShouldReloadSearch = false;
    // base grid sizes
    public static int mBaseNumColumns = 5;
    /**
     * Base sizes are kept separately from the current numColumns, numRows and all-apps values
     * below.
     */
    public static int mBaseNumRows = 5;
    public static int mBaseAllAppsNumCols = 5;
    public static int mBaseAllAppsNumRows = 5;

    public static int numColumns = 5;
    public static int numRows = 5;

    public static int allAppsNumCols = 5;
    public static int allAppsNumRows = 5;

    public static int baseAllAppsIconSizeBase = 56;
    public static float baseAllAppsTextSize = 14;
    public static float basePaddingIcon = 40f;
}
