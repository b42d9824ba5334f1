/*
 * Sends crash and non-fatal error reports to a remote endpoint and logs screen views to Firebase
 * Analytics. A crash report starts in onStart: the newest file modified within 12 hours is picked,
 * read, checked to carry the running version, and throttled to one send per 10 seconds. The
 * throttle time is kept in `lastCrash` and in the "crash" preferences. sendCrashV2 wraps the text
 * in JSON with package, device and a persistent user id, then posts it with Retrofit/OkHttp, or on
 * API 21 and below with HttpURLConnection on a new thread. A successful send records the time and
 * deletes the crash file.
 */
package com.welrovan.smart.android.beta.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.welrovan.smart.android.news.trends.TrendsApiFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class Crash {
    /**
     * While this is null, screen views are written to logcat instead of being sent as analytics
     * events.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;
    private static final String USER_FILE = "user.lock";

    /**
     * The given screen name becomes the event name as is; the bundle carries the calling class's
     * simple name and the source string.
     */
    public static void logScreenView(String screenName, String from, Class<?> className) {
        if (mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("screen_class", className.getSimpleName());
            bundle.putString("source", from);
            mFirebaseAnalytics.logEvent(screenName, bundle);
        }else{
            Log.d(className.getSimpleName(), "logScreenView:" + screenName +
                    " =>" + from);
        }
    }

    /**
     * Uses the enum constant's name() as the event name, so renaming a Screens constant changes
     * the reported event; the logcat fallback leaves out `from`.
     */
    public static void logScreenView(Screens screenName, String from, Class<?> className) {
        if (mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("screen_class", className.getSimpleName());
            bundle.putString("source", from);
            mFirebaseAnalytics.logEvent(screenName.name(), bundle);
        }else{
            Log.d(className.getSimpleName(), "logScreenView:" + screenName);
        }
    }

    public interface API {
        /**
         * The path is relative, so Retrofit resolves it against the base URL, which ends in "/".
         * The legacy sender joins the same two strings by hand.
         */
        @POST("cmm/api/beta/v1/report")
        Call<ResponseBody> sendCrashV2(@Body RequestBody post);

        String BANNER = "/banners/banner_beta2.json";

        String _URL_BASE = "http://www.app-site.example";
        String _URL_BASE_V2 = "https://report-api.example:8443/";
    }

    /**
     * Constants act as analytics event names through name() in logScreenView.
     */
    public enum Screens {
        AppDrawerSetting,
        AppDrawerSettingByPop,
        DisplaySetting,
        ThemesBySetting,
        GestureSetting,
        GeneralSetting,
        IconSizeSetting,
        HiddenAppsByPop,
        HiddenAppsByMenu,
        HiddenAppsSetting,
        SearchSetting,
        SearchSettingsBySearch,
        LauncherSetting,
        LauncherSettingMenu,
        LockSetting,
        RateApp,
        Weather,
        FbLike,
        InstaFollow,
        YtSubscribe,
        WAFollow,
        ShareLink,
        AboutUs,
        HelpSetting,
        WeatherWidget,
        ThemesBySearch,
        ThemesByLeft,
        ThemesByMenu,
        ThemesByGesture,
        Boost,
        BoostButton,
        Widgets,
        WidgetsOfApp,
        DesktopEffect,
        AppDrawerEffect,
        WallpapersByMenu,
        WallpapersByGesture,
        ThemeRateDialog,
        Search,
        SearchByGesture,
        SearchByLeftPage,
        MenuScreen,
        ThemeModeDark,
        ThemeModeLight,
        SystemSettings,
        ManageApps,
        AllApps,
        AllAppsButton,
        AllAppsIntent,
        GameZopFab,
        GameZop,
        GameZopBanner,
        GameZopSnake,
        GameZopThemeSearch,
        LeftPage,
        ApplyTheme,
        Taboola,
        SnakeGame,

    }

    public interface ApiCallback {
        void onLoaded(boolean reload);
    }

    public static void checkCountry(final Context context, final ApiCallback apiCallback) {
        // A call with no callback is skipped while a load is flagged as running; a call with a
        // callback always proceeds. The flag is set here and not cleared in this class.
        if (GameZopUtils.isRunning && apiCallback == null) {
            return;
        }
        GameZopUtils.isRunning = true;
        // When the country load completes, the JSON load runs first and the caller's callback runs
        // after it, with the same reload flag.
        TrendsApiFactory.INSTANCE.loadCountry(context, reload -> {
            GameZopUtils.loadJSON(context);
            if (apiCallback != null) {
                apiCallback.onLoaded(reload);
            }
        });
    }

    /**
     * Time of the last accepted send in milliseconds; 0 means it has not yet been loaded from
     * preferences in this process.
     */
    private static long lastCrash=0;
    public static void onStart(Context context, File dir, String currentVersion) {
        // Only the newest recent file is posted; older files in the directory are left in place.
        File file = findLatestCrashFile(dir);
        if (file != null) {
            Crash.postContent(context, null, file, currentVersion);
        } else {
            Log.i("onStart", "File not found");
        }
    }
    public static File findLatestCrashFile(File dir) {
        // Returns null for a missing path or a non-directory.
        if (!dir.exists() || !dir.isDirectory()) return null;

        try {
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                // only files modified within the last 12 hours, newest first
                List<File> fileList = new ArrayList<>();
                for (File file : files) {
                    // 12 * 3600000 = 43,200,000 ms, which is 12 hours and fits in an int; older
                    // entries are ignored.
                    if (System.currentTimeMillis() - file.lastModified() < (12 * 3600000)) {
                        fileList.add(file);
                    }
                }
                // Sorting is only needed with two or more candidates; the comparator puts the
                // newest first.
                if (fileList.size()>1) {
                    Collections.sort(fileList, comparator);
                    return fileList.get(0);
                }else if(fileList.size()==1){
                    return fileList.get(0);
                }
            }
        } catch (Exception ignored) {

        }

        return null;
    }
    /**
     * Compares in reverse order, so larger lastModified values come first: 2000 sorts before 1000.
     */
    private static final Comparator<File> comparator
            = (o1, o2) -> Long.compare(o2.lastModified(), o1.lastModified());

    /**
     * Sizes the buffer from available(), reads once and decodes as UTF-8; returns null for a null
     * file or on IOException.
     */
    public static String readCrashFile(Context context, File file) {
        String text = null;
        if (file == null) return text;
        try {
            InputStream is = new FileInputStream(file.getAbsolutePath());
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            text = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text;
    }

    public static void postContent(final Context context, String text, final File file, String currentVersion) {
        // When text is supplied, the file is not read and the version check is skipped; the file
        // is still handed on so it can be deleted after a successful send.
        if (text == null || text.isEmpty()) {
            if (file == null) {
                return;
            }
            if (!file.exists()) return;
            text = readCrashFile(context, file);
            // An unreadable or empty crash file is deleted without being sent.
            if (text == null || text.isEmpty()) {
                file.delete();
                return;
            }

            // Reports written by another app version stay on disk unsent. A match needs the
            // "Version: " line that addInformation writes, e.g. currentVersion "3.2" matches
            // "Version: 3.2".
            if (!text.contains("Version: " + currentVersion)) return;

        }

        // The stored time is loaded only on first use, so the throttle also holds across process
        // restarts.
        if (lastCrash == 0) {
            SharedPreferences localPreferences = context.getSharedPreferences("crash", Context.MODE_PRIVATE);
            lastCrash = localPreferences.getLong("time", 0);
        }
        // send at most one report every 10 seconds
        long current=System.currentTimeMillis();
        // With lastCrash 1,000,000 and current 1,005,000 the gap is 5,000 ms, under 10,000, so
        // nothing is sent. The time is recorded before sending, so a failed send still starts a
        // new 10-second window.
        if(current-lastCrash<10000)return;
        lastCrash = current;
        sendCrashV2(context,file, text);
    }

    /**
     * Builds a text report of header, device details, optional cause and stack trace, then sends
     * it directly. There is no throttle and no file to delete. `cause` and `er` must be non-null,
     * since isEmpty and printStackTrace are called on them.
     */
    public static void sendNonFatal(final Context context,String cause, Throwable er) {
        final StringBuilder builder = new StringBuilder();

        Date curDate = new Date();
        builder.append("Non Fatal");
        builder.append(" \n");
        builder.append("Report collected on : ");
        builder.append(curDate.toString());
        builder.append('\n');
        builder.append('\n');
        builder.append("Information :");
        builder.append('\n');

        addInformation(context, builder);
        if(!cause.isEmpty()){
            builder.append("\nCause:::");
            builder.append(cause);
        }
        builder.append('\n');
        builder.append('\n');
        builder.append("Stack:\n");

        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        er.printStackTrace(printWriter);
        // Appending the Writer appends its toString(), which is the full printed stack trace.
        builder.append(result);
        printWriter.close();
        builder.append('\n');
        builder.append("**** End of current Report ***");
        sendCrashV2(context,null,builder.toString());

    }

    /**
     * Appends one "Label: value" line per detail; the Version line written here is what
     * postContent later looks for.
     */
    private static void addInformation(Context c, StringBuilder message) {

        message.append("Locale: ").append(Locale.getDefault());
        message.append('\n');
        try {
            PackageManager pm = c.getPackageManager();
            PackageInfo pi;
            // Version
            pi = pm.getPackageInfo(c.getPackageName(), 0);

            long firstInstallTime = pi.firstInstallTime, lastUpdateTime = pi.lastUpdateTime;
            message.append("Version: ").append(pi.versionName);
            message.append('\n');
            // Package name
            message.append("Package: ").append(pi.packageName);
            message.append('\n');
            message.append("Install Time: ").append(new Date(firstInstallTime).toString());
            message.append('\n');
            // The last-update line appears only when the app was updated after it was installed.
            if (firstInstallTime < lastUpdateTime) {
                message.append("LastUpdate Time: ").append(new Date(lastUpdateTime).toString());
                message.append('\n');
            }

        } catch (Exception e) {
            message.append("Could not get Version information for ").append(c.getPackageName());
        }

        message.append("Phone Model: ").append(Build.MODEL);
        message.append('\n');
        message.append("Android Version: ").append(Build.VERSION.RELEASE);
        message.append('\n');
        message.append("Brand: ").append(Build.BRAND);
        message.append('\n');
        message.append("Device: ").append(Build.DEVICE);
        message.append('\n');
        message.append("Model: ").append(Build.MODEL);
        message.append('\n');
        message.append("Product: ").append(Build.PRODUCT);
        message.append('\n');
        message.append("Type: ").append(Build.TYPE);
        message.append('\n');

    }

    /**
     * Per-process cache of the user id, filled on the first getUserid call.
     */
    private static String sID = null;

    public static String getUserid(Context context) {
        // The fast path runs outside the lock, so once the id is set no lock is taken.
        if (sID != null) {
            return sID;
        }

        synchronized (USER_FILE) {
            try {
                // The id lives in the app's private files directory, so it lasts until app data is
                // cleared.
                File installation = new File(context.getFilesDir(), USER_FILE);
                if (installation.exists()) {
                    sID = readInstallationFile(installation);
                } else {
                    sID = UUID.randomUUID().toString();
                    writeInstallationFile(installation, sID);
                }
            } catch (Exception e) {
                // If the UUID was generated but writing failed, that UUID is still kept for this
                // process. Only when no id exists is the current time used in hex: 1700000000000
                // gives "18bcfe56800".
                if (sID == null) {
                    sID = Long.toHexString(System.currentTimeMillis());
                }
            }

            return sID;
        }
    }

    private static void writeInstallationFile(File installation, String id) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        try {
            // Written with the platform default charset, matching the String decoding in
            // readInstallationFile.
            out.write(id.getBytes());
        } finally {
            out.close();
        }
    }

    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        // Reads the whole file in one readFully call, sized from its length.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    /**
     * Returns silently if package info or JSON building fails, so nothing is sent in those cases.
     */
    private static void sendCrashV2(final Context context, final File file, String error) {
        int version_code = 0;
        String last_update = "";
        String first_install = "";
        try {
            PackageManager pi = context.getPackageManager();

            PackageInfo info = pi.getPackageInfo(context.getPackageName(), 0);
            version_code = info.versionCode;
            long firstInstallTime = info.firstInstallTime;
            long lastUpdateTime = info.lastUpdateTime;
            if (firstInstallTime < lastUpdateTime) {
                // "updatetime" stays an empty string unless the app was updated after
                // installation.
                last_update = new Date(lastUpdateTime).toString();
            }
            first_install = new Date(firstInstallTime).toString();

        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject();
            json.put("userid", getUserid(context));
            json.put("installtime", first_install);
            json.put("updatetime", last_update);
            // The version code is sent as a decimal string, not as a JSON number.
            json.put("appversion", "" + version_code);
            json.put("androidversion", "" + Build.VERSION.RELEASE);
            json.put("device", Build.DEVICE);
            json.put("model", Build.MODEL);
            json.put("product", Build.PRODUCT);
            json.put("brand", Build.BRAND);
            json.put("apiversion", "" + Build.VERSION.SDK_INT);
            json.put("locale", "" + Locale.getDefault());
            json.put("errorcontent", error);
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        // Devices on API 21 or lower take the HttpURLConnection path instead of OkHttp.
        if (Build.VERSION.SDK_INT <= 21) {
            sendCrashLegacyV2(context, file, json);
            return;
        }
        RequestBody post;

        try {
            post = RequestBody.create(json.toString(), MediaType.parse("application/json; charset=utf-8"));

        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

        // Every request from this client gets "user" and "keypass" headers taken from
        // GameZopUtils.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request.Builder ongoing = chain.request().newBuilder();
            ongoing.header("user", GameZopUtils.INSTANCE.getKey());
            ongoing.header("keypass", GameZopUtils.INSTANCE.getKey2());
            return chain.proceed(ongoing.build());
        }).build();

        // The base URL is whatever HostSettings.url returns for _URL_BASE_V2.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(HostSettings.url(API._URL_BASE_V2))
                .client(client)
                .build();

        API service = retrofit.create(API.class);

        Call<ResponseBody> call = service.sendCrashV2(post);

        // enqueue is asynchronous, so this method returns before the outcome is known. Only a
        // successful response records the time and deletes the file; failures are just printed,
        // and the file stays for a later attempt.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        // Overwrites the time postContent set with the moment the response
                        // arrived, and saves it so the throttle applies after a restart.
                        lastCrash = System.currentTimeMillis();
                        SharedPreferences localPreferences = context.getSharedPreferences("crash", Context.MODE_PRIVATE);
                        localPreferences.edit().putLong("time", lastCrash).apply();
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                    }catch (Exception ignored){

                    }
                    }
                }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Runs the POST on a new thread. Only a 200 response counts as success; any other code returns
     * without storing the time or deleting the file.
     */
    private static void sendCrashLegacyV2(final Context context, final File file, final JSONObject json) {
        new Thread(() -> {
            try {
                byte[] postDataBytes = json.toString().getBytes("UTF-8");
                URL url = new URL(HostSettings.url(Crash.API._URL_BASE_V2 + "cmm/api/beta/v1/report"));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                try {
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("user", GameZopUtils.INSTANCE.getKey());
                    conn.setRequestProperty("keypass", GameZopUtils.INSTANCE.getKey2());
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    // Content-Length is the UTF-8 byte count, which can exceed the character count
                    // for non-ASCII text.
                    conn.setRequestProperty("Content-Length", String.valueOf(postDataBytes.length));
                    conn.setDoOutput(true);
                    try (OutputStream os = conn.getOutputStream()) {
                        os.write(postDataBytes);
                    }
                    if (conn.getResponseCode() == 200) {
                        lastCrash = System.currentTimeMillis();
                        SharedPreferences localPreferences = context.getSharedPreferences("crash", Context.MODE_PRIVATE);
                        localPreferences.edit().putLong("time", lastCrash).apply();
                        // Closing the response stream after success completes the exchange before
                        // disconnect runs in the finally block.
                        conn.getInputStream().close();
                    } else {
                        return;
                    }
                } finally {
                    conn.disconnect();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
            try {
                // The file is deleted only after a 200 response, because every other outcome
                // returned earlier.
                if (file != null && file.exists()) {
                    file.delete();
                }
            }catch (Exception ignored){}
            return;
        }).start();
    }

}
