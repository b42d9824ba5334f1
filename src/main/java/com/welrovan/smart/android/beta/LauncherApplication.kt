/*
 * Application for the launcher. onCreate records the launch time, sets up WorkManager at INFO
 * logging and initializes SharedValues for every process. It then branches on the process name:
 * the main package process checks for the pro package and runs the app-process setup, while any
 * other process disables WebView on API 28+. Ad SDKs start only when
 * initializeMobileAdsSdk(status) is called with a consent status. That call configures InMobi and
 * starts Google Mobile Ads once. Until the Mobile Ads callback creates the AppOpenManager,
 * showOpenAd and dismissOpenAd do nothing.
 */
package com.welrovan.smart.android.beta

import android.app.ActivityManager
import android.content.ContentUris
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Process
import android.util.Log
import android.webkit.WebView

import androidx.multidex.MultiDex
import androidx.work.Configuration
import androidx.work.WorkManager

import com.google.android.gms.ads.MobileAds
import com.inmobi.sdk.InMobiSdk
import com.inmobi.sdk.SdkInitializationListener
import com.welrovan.smart.android.beta.theme.api.AppExecutors
import com.welrovan.smart.android.beta.utils.AppOpenManager
import com.welrovan.smart.android.beta.utils.OnAdDismissListener
import com.welrovan.smart.androidx.themepack.CustomIconUtils

import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONObject

class LauncherApplication : BaseApplication(), androidx.work.Configuration.Provider {
    /**
     * Stays null until the MobileAds initialization callback builds it on the main thread; the ?.
     * calls below skip silently before that.
     */
    private var appOpenManager: AppOpenManager? = null
    /**
     * Guards only the Mobile Ads start. consentGranted and enableInMobi still run on every call to
     * initializeMobileAdsSdk.
     */
    private val isMobileAdsInitializeCalled = AtomicBoolean(false)

    companion object {
        // Matches Process.myPid() against the running processes. It returns "" when the context is
        // null, when no entry matches or when any exception occurs, and onCreate then treats the
        // process as a secondary one.
        private fun getProcessName(context: Context?): String {
            if (context == null) return ""
            try {
                val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                for (processInfo in manager.runningAppProcesses) {
                    if (processInfo.pid == Process.myPid()) {
                        Log.d("ProcessName", processInfo.processName)
                        return processInfo.processName
                    }
                }
            } catch (e: Exception) {
                // ignore
            }
            return ""
        }

        // Returns null instead of throwing when the named package is not installed; checkPremium
        // relies on this to detect a missing pro package.
        fun getPackageInfo(context: Context, packageName: String): PackageInfo? {
            return try {
                return context.packageManager.getPackageInfo(packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                Log.d("Info", " failed for $packageName")
                null
            }
        }
    }

    fun showOpenAd(listener: OnAdDismissListener) {
        appOpenManager?.showOpenAd(listener)
    }

    fun dismissOpenAd() {
        appOpenManager?.hideAd()
    }


    /**
     * Initialize the Google Mobile Ads SDK on a background thread.
     */
    override fun initializeMobileAdsSdk(status: Int) {
        // This is set to true on every call, whatever the status value.
        SharedValues.consentGranted = true
        enableInMobi(status)
        try {
            // getAndSet returns the previous value. The first call sees false and continues; every
            // later call sees true and returns here.
            if (isMobileAdsInitializeCalled.getAndSet(true)) {
                return
            }

            // There are two thread hops: MobileAds.initialize runs on the IO executor, and its
            // completion callback posts back to the main thread to create the AppOpenManager.
            AppExecutors
                .executeOnIoThread {
                    // Initialize the Google Mobile Ads SDK on a background thread.
                    MobileAds.initialize(applicationContext) {
                        AppExecutors
                            .executeOnMainThread {
                                // Initialize AdManager
                                appOpenManager = AppOpenManager(this)
                            }
                    }
                }
        } catch (e: Exception) {
            Log.e("GGL", "Error initializing the Ad SDK", e)
        }
    }

    private fun enableInMobi(status: Int) {
        try {
            // Once InMobi is initialized, later calls return here, so a changed status is never
            // applied to InMobi.
            if (InMobiSdk.isSDKInitialized()) {
                Log.d("InMobi-SDK", "InMobi Already Initialized")
                return
            }
            val consent = JSONObject()
            // Status 3 gives consent-available true and gdpr "1". Status 2 gives false and "1".
            // Any other value, such as 1, gives false and "0".
            consent.put(
                InMobiSdk.IM_GDPR_CONSENT_AVAILABLE,
                status == 3
            )
            consent.put(
                "gdpr",
                if (status == 2 || status == 3)
                    "1" else "0"
            )

            InMobiSdk.init(
                this,
                "YOUR_INMOBI_ACCOUNT_ID",
                consent,
                object : SdkInitializationListener {
                    override fun onInitializationComplete(error: Error?) {
                        if (null != error) {
                            Log.e(
                                "InMobi-SDK",
                                "InMobi Init failed -" + error.message
                            )
                        } else {
                            Log.d("InMobi-SDK", "InMobi Init Successful")
                        }
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex.install runs after super.attachBaseContext, so the base context is already
        // attached when secondary dex files load.
        MultiDex.install(this)
    }

    override fun getWorkManagerConfiguration(): androidx.work.Configuration {
        // This is the Configuration.Provider answer. onCreate also calls WorkManager.initialize
        // directly with the same INFO level, and catches any exception from it.
        return Configuration.Builder()
            .setMinimumLoggingLevel(Log.INFO)
            .build()
    }

    override fun onCreate() {
        super.onCreate()
        // The launch time is recorded before any other setup, so slow WorkManager or SharedValues
        // initialization does not shift it.
        SharedValues.appLaunchTime = System.currentTimeMillis()

        try {
            val myConfig = Configuration.Builder()
                .setMinimumLoggingLevel(Log.INFO)
                .build()
            WorkManager.initialize(this, myConfig)
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }

        // initAllProcess runs in every process, before the launcher-only branch.
        SharedValues.initAllProcess(this)

        // Only a process whose name equals the package name takes this branch. An empty name from
        // getProcessName goes to else.
        if ("com.welrovan.smart.android.beta" == getProcessName(this)) {
            // Launcher process
            SharedValues.isProInstalled = checkPremium()
            SharedValues.initAppProcess(this)
        } else {
            // Other processes
            try {
                if (Build.VERSION.SDK_INT >= 28) {
                    WebView.disableWebView()
                }
            } catch (ignore: Exception) {
            }
        }
    }

    override fun getDefaultLanguage(context: Context): Locale {
        return Locale.getDefault()
    }

    override fun onLowMemory() {
        // Runs pending finalizers, then requests garbage collection twice before the normal
        // low-memory handling in super.
        System.runFinalization()
        Runtime.getRuntime().gc()
        System.gc()
        super.onLowMemory()
    }

    override fun onTerminate() {
        CustomIconUtils.onTerminate()
        super.onTerminate()
    }

    /**
     * Checks whether the pro package is installed and its validator provider reports it as verified
     */
    private fun checkPremium(): Boolean {
        try {
            if ("com.welrovan.smart.android.beta".contains("example")) return false

            // If the pro package is missing, the result is false and the content provider is never
            // queried.
            val freeVersion = getPackageInfo(this, "com.welrovan.smart.android.pro")
            if (freeVersion == null) return false

            // withAppendedId adds "/1", so the query targets .../validator/1.
            val uri = ContentUris.withAppendedId(
                Uri.parse("content://com.welrovan.smart.android.pro.validator.provider/validator"),
                1
            )
            // This initial true is never returned as is. It is only returned after the cursor
            // value replaces it, and every other path returns false.
            var verified = true
            val projection = arrayOf("verified")

            var cursor: Cursor? = null
            try {
                cursor = this.contentResolver.query(uri, projection, null, null, null)
                if (cursor != null) {
                    if (cursor.count > 0) {
                        if (cursor.moveToFirst()) {
                            // Column 0 is "verified" from the projection. 1 yields true, and any
                            // other integer, such as 0 or 2, yields false.
                            verified = cursor.getInt(0) == 1
                            cursor.close()
                            return verified
                        }
                    }
                }
            } catch (e: Exception) {
                // ignore
            } finally {
                cursor?.close()
            }
            // Reached when the cursor is null or empty, when moveToFirst fails or when the query
            // throws.
            return false
        } catch (e: Exception) {
            return false
        }
    }
}
