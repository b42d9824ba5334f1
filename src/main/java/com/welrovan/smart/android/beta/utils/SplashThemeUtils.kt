/*
 * Reads the Play install referrer when the splash screen starts and reports one result to
 * SplashActivity.onSuccessLoadingPackage: a package name with type "package", a downloaded theme's
 * package name with type "dy_theme", or null with type "package" when nothing usable is found.
 * onInit opens the referrer connection and passes the referrer string to parseReferrer only when
 * the install began within 30 minutes of the click. parseReferrer reads the utm_ keys and then
 * either downloads a theme through DyThemeRepository or checks an installed package. The client
 * lives in this object so destroy can close the connection that onInit opened.
 */
package com.welrovan.smart.android.beta.utils

import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.welrovan.smart.android.beta.SplashActivity
import com.welrovan.smart.android.beta.dytheme.api.DyApiService
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyThemeRepository
import com.welrovan.smart.android.beta.theme.utils.LocalThemeManager
import kotlinx.coroutines.launch

object SplashThemeUtils {
    const val LOG_TAG = "SplashThemeUtils"
    /**
     * While false, the guarded Log.d calls never run; the two logs in the within-window branch run
     * regardless.
     */
    private const val LOGD: Boolean = false
    /**
     * Shared between onInit and destroy; each onInit call replaces it with a new client.
     */
    private var referrerClient: InstallReferrerClient? = null

    fun onInit(activity: SplashActivity) {
        try {
            // Set before any asynchronous work starts, so the flag is already true when the
            // listener reports back.
            activity.isLoadingReferrerPackage = true
            referrerClient = InstallReferrerClient.newBuilder(activity).build()
            referrerClient?.startConnection(object : InstallReferrerStateListener {
                // If the activity is finishing or destroyed, this returns without calling
                // onSuccessLoadingPackage.
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    // Do not wait if activity is not running
                    if (activity.isFinishing || activity.isDestroyed) return
                    when (responseCode) {
                        InstallReferrerClient.InstallReferrerResponse.OK -> {
                            try {
                                // If the field is null here, no referrer is read and the activity
                                // gets the null fallback.
                                referrerClient ?: run {
                                    activity.onSuccessLoadingPackage(null, "package")
                                    return
                                }
                                // Any exception thrown while reading the details, including a null
                                // referrer string hitting the non-null assertion below, is
                                // swallowed and ends in the null fallback after the when.
                                val response: ReferrerDetails = referrerClient!!.installReferrer
                                val referrerUrl = response.installReferrer
                                val referrerClickTime: Long = response.referrerClickTimestampSeconds
                                val appInstallTime: Long = response.installBeginTimestampSeconds

                                // For example, a click at 1000 s and an install begin at 2500 s
                                // give 1500, which is inside the window, so the referrer is
                                // parsed.
                                val timeDiff = appInstallTime - referrerClickTime
                                if (timeDiff < 1800) { // 30 mins
                                    Log.d(LOG_TAG, "App downloaded in :=>$timeDiff seconds")
                                    Log.d(LOG_TAG, "referrerUrl:=>$referrerUrl")
                                    parseReferrer(referrerUrl!!, activity) { param, type ->
                                        activity.onSuccessLoadingPackage(param, type)
                                    }
                                    // The return skips the fallback below, so parseReferrer alone
                                    // delivers the result for this path.
                                    return
                                } else {
                                    if (LOGD) {
                                        Log.d(LOG_TAG, "referrerClickTime:=>$referrerClickTime")
                                        Log.d(LOG_TAG, "appInstallTime:=>$appInstallTime")
                                        Log.d(LOG_TAG, "referrerUrl:=>$referrerUrl")
                                    }
                                }
                            } catch (e: Exception) {
                            }
                        }
                    }
                    // No usable referrer, stop waiting for it
                    activity.onSuccessLoadingPackage(null, "package")
                }

                override fun onInstallReferrerServiceDisconnected() {
                    activity.onSuccessLoadingPackage(null, "package")
                }
            })
        } catch (e: Exception) {
            activity.onSuccessLoadingPackage(null, "package")
        }

    }


    /**
     * Every path ends in at most one callback call; the theme path calls it later from a
     * coroutine, not before this method returns.
     */
    private fun parseReferrer(referrer: String, activity: SplashActivity, callback: (param: String?, type: String) -> Unit) {
        try {
            if (LOGD) Log.d("referrer", "referrer=>$referrer")
            val referrerMap: MutableMap<String?, String?> = LinkedHashMap<String?, String?>()

            val utmStr = referrer
            val utms = utmStr.split("&")

            for (utm in utms) {
                val utmData: List<String> = utm.split("=")
                // A segment without "=" throws IndexOutOfBounds, which is caught and gives the
                // null fallback. A repeated key keeps its last value, and values are not
                // URL-decoded.
                referrerMap.put(utmData[0], utmData[1]) // utm key and value
            }

            if (LOGD) {
                Log.d("utms", utms.toString())
                Log.d("Map", referrerMap.toString())
            }
            val packageName = referrerMap.get("utm_content")
            val medium = referrerMap.get("utm_medium") ?: ""
            val source = referrerMap.get("utm_source") ?: ""
            val campaign = referrerMap.get("utm_campaign") ?: ""
            val term: String? = referrerMap.get("utm_term")

            // Log source, medium, campaign, content (package name) and term
            if (LOGD) {
                Log.d(LOG_TAG, "source:=>$source")
                Log.d(LOG_TAG, "medium:=>$medium")
                Log.d(LOG_TAG, "campaign:=>$campaign")
                Log.d(LOG_TAG, "content:=>$packageName")
                Log.d(LOG_TAG, "term:=>$term")
            }

            var isHandled = false
            // For example, "utm_source=ads&utm_term=Theme&utm_content=abc" takes this branch with
            // themeId "abc" and source "ads".
            if ("Theme" == term) {
                val themeId: String = packageName.orEmpty()
                if (themeId.isNotEmpty()) {
                    isHandled = true
                    val ctx = activity.applicationContext
                    // lifecycleScope is cancelled when the activity is destroyed, so no callback
                    // runs from here after that.
                    activity.lifecycleScope.launch {
                        // init dy api
                        if (!DyApiService.isInitialized()) {
                            val result = DyApiService.initAct(ctx)
                            if (!result) {
                                callback(null, "package")
                                Log.e(LOG_TAG, "Error in initializing api client")
                                return@launch
                            }
                        }
                        val dyRepo = DyThemeRepository.getInstance()
                        // The second argument is the source prefixed with "install_", e.g.
                        // "install_ads".
                        val item: DyThemeEntity? = dyRepo.getItem(ctx, themeId, "install_" + source)
                        if (item != null) {
                            if (LOGD) {
                                Log.d(LOG_TAG, "${item.name} found, starting download...")
                            }
                            dyRepo.download(ctx, item, true, {}) { success, _ ->
                                activity.lifecycleScope.launch {
                                    if (success) {
                                        callback(item.packageName, "dy_theme")
                                    } else {
                                        callback(null, "package")
                                    }
                                }
                            }
                        } else {
                            Log.d(LOG_TAG, "Theme not found, maybe missing or old theme")
                            callback(null, "package")
                        }
                    }
                }
            }
            if (!isHandled) {
                // The package must be non-empty, installed and accepted by LocalThemeManager
                // before its name is passed on; otherwise the result is null.
                if (!packageName.isNullOrEmpty()
                    && Tool.isPackageInstalled(activity.applicationContext, packageName)
                    && LocalThemeManager.isPackageCMMTheme(activity.applicationContext, packageName)
                ) {
                    callback(packageName, "package")
                } else {
                    callback(null, "package")
                }
            }
        } catch (e:Exception) {
            callback(null, "package")
        }
    }

    /**
     * Ends the client's connection. The field keeps its reference to the client.
     */
    fun destroy() {
        referrerClient?.endConnection()
    }

}
