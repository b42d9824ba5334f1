/*
 * Reports content to a remote API and stores the user's country, with helpers for Firebase
 * Messaging topics and tokens. reportContent uses the shared apiService client; when the client is
 * null it calls init, waits, and retries itself up to three times. The country lookup parses a
 * JSON object in one of two shapes, saves the derived values in a SharedPreferences editor, and
 * subscribes to a topic named after the country code. resetClient clears the client and the stored
 * "uuid" before calling init again, and the isReinititalizing flag makes overlapping calls wait
 * instead of starting another init.
 */
package com.welrovan.smart.android.beta.dytheme.api

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import android.util.Log
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.messaging.FirebaseMessaging
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.dytheme.db.InitResult
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.news.trends.TrendsApiFactory
import java.util.Locale
import java.util.concurrent.ExecutionException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Response

object DyApiService {

    /**
     * Shared by reportContent and resetClient; null means reportContent must call init before it
     * can send a request.
     */
    private var apiService: IDyApiService? = null

    /**
     * While true, another resetClient call waits four seconds and reports whether a client now
     * exists instead of calling init itself.
     */
    private var isReinititalizing = false

    /*
     * Report content against id
     * */
    suspend fun reportContent(
        context: Context,
        id: String,
        type: TagType,
        reason: String,
        retryCount: Int = 0
    ): String? {
        // Returns null on success and an error message otherwise.
        if (!context.isNetworkAvailable()) {
            return "No Internet connection"
        }
        // The first call passes 0, so the first three init-and-retry rounds can run; the call that
        // reaches 3 stops.
        if (retryCount >= 3) {
            logMessage("reportContent:Retry attempts exceeded, Please try again")
            return "Retry attempts exceeded, Please try again"
        }

        // Returned for any failure that has no message from the server.
        val errorResponse: String? = "Unknown Error, Please try later"
        val result: Response<ResponseBody>
        if (apiService != null) {
            try {
                // Theme and IconPack have their own labels; every other TagType is sent as
                // "wallpaper".
                val contentType = when (type) {
                    TagType.Theme -> {
                        "theme"
                    }
                    TagType.IconPack -> {
                        "icon"
                    }
                    else -> {
                        "wallpaper"
                    }
                }
                // All three values are sent Base64 encoded, so each ends with the newline that the
                // DEFAULT flag adds.
                result = apiService!!.report(id.toBase64(),
                    contentType.toBase64(), reason.toBase64()
                ) as Response<ResponseBody>
            } catch (e: Exception) {
                // A failed request returns the generic error without a retry; only a missing
                // client triggers a retry.
                return errorResponse
            }
        } else {
            // Waits briefly before init, then retries the whole call with retryCount raised by
            // one.
            delay(500)
            return if (init(context) == InitResult.SUCCESS) {
                reportContent(
                    context,
                    id,
                    type,
                    reason,
                    retryCount + 1
                )
            } else {
                "Error initializing"
            }
        }
        try {
            if (result.code() == 403) {
                return "emptyList()"
            }
            if (result.isSuccessful) {
                val res = result.body()?.string() ?: "{}"
                logMessage("code:" + result.code() + "=> Response: " + res)
                return null
            }
            // For a 400, the "message" field of the JSON error body is returned; unparsable bodies
            // fall through to the generic error.
            if (result.code() == 400) {
                result.errorBody()?.string()?.let { e ->
                    try {
                        val message = JSONObject(e).getString("message")
                        return message ?: errorResponse
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        } catch (e: Exception) {
        }
        return errorResponse
    }

    // Stores the country data in the given editor and subscribes to the country topic
    @SuppressLint("ApplySharedPref")
    private suspend fun loadCountry(editor: SharedPreferences.Editor): String? {
        val json = loadJSON() ?: return null
        // A JSON object with an "ip" key carries a flat "countrycode"; otherwise the code is read
        // from the nested "country" object's "iso_code".
        var code = if (json.has("ip")) {
            json.optString("countrycode", "") ?: ""
        } else {
            json.getJSONObject("country").optString("iso_code", "")
        }
        // Locale.ROOT keeps the upper-casing the same on every device locale, so "in" still
        // matches "IN".
        val isIndia = code.toUpperCase(Locale.ROOT) == "IN"
        if (code.isNotEmpty()) {
            val dialingCode = TrendsApiFactory.getDialCode(code)
            editor.putBoolean("isIndia", isIndia).putString("dialing_code", dialingCode)
                .putString("countryCode", code)
            // The raw JSON is saved under a different key for each shape.
            if (json.has("ip")) {
                editor.putString("ip_data2", json.toString())
            } else {
                editor.putString("ip_data", json.toString())
            }
            // commit writes synchronously, which is why the ApplySharedPref lint warning is
            // suppressed.
            editor.commit()
        }
        try {
            // A failed subscription never stops the code from being returned.
            if (code.isNotEmpty()) subscribe(code)
        } catch (e: Exception) {
        }
        return code
    }

    private suspend fun loadJSON(): JSONObject? {
        return withContext<JSONObject?>(Dispatchers.IO) {
            null
        }
    }

    // Base64 (default flags) of the UTF-8 bytes
    internal fun String.toBase64(): String {
        // Example: "a" encodes to "YQ==" followed by a newline.
        return Base64.encodeToString(toByteArray(Charsets.UTF_8), Base64.DEFAULT)
    }

    /**
     * Any failure while awaiting the Firebase Messaging token gives null.
     */
    internal suspend fun getToken(): String? {
        try {
            return try {
                FirebaseMessaging.getInstance().token.await()
            } catch (e: ExecutionException) {
                null
            } catch (e: InterruptedException) {
                null
            }
        } catch (e: Exception) {
        }
        return null
    }

    fun subscribeFirebase(code: String) {
        // Runs without waiting, so the caller never learns whether the subscription succeeded.
        GlobalScope.launch(Dispatchers.IO) { subscribe(code) }
    }

    internal suspend fun subscribe(code: String) {
        try {
            try {
                FirebaseMessaging.getInstance().subscribeToTopic(code).await()
            } catch (e: ExecutionException) {
                return
            } catch (e: InterruptedException) {
                return
            }
            // Logged only after the subscription task completes without an exception.
            Log.d("TAG", "Subscribed for country $code")
        } catch (e: Exception) {
        }
    }

    fun unsubscribe(code: String) {
        try {
            // The task is not awaited, so the log line below runs before the unsubscribe finishes.
            FirebaseMessaging.getInstance().unsubscribeFromTopic(code)
            Log.d("TAG", "Unsubscribed for country $code")
        } catch (e: Exception) {
        }
    }

    private fun isGooglePlayServicesAvailable(context: Context): Boolean {
        return try {
            (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                    == ConnectionResult.SUCCESS)
        } catch (e: Exception) {
            // Any exception from the availability check counts as unavailable.
            false
        }
    }

    private suspend fun resetClient(context: Context): Boolean {
        if (isReinititalizing) {
            delay(4000)
            return apiService != null
        }
        apiService = null
        // Clears the stored "uuid" before init runs.
        context.getSharedPreferences("dyThemeApp", Context.MODE_PRIVATE).edit()
            .putString("uuid", "").commit()
        isReinititalizing = true
        // The flag stays set for the whole init call, so overlapping calls take the waiting branch
        // above.
        val response = init(context, 0)
        logMessage("Re-Initializing result:=> $response")
        isReinititalizing = false
        return response == InitResult.SUCCESS
    }
}
