/*
 * Keeps one shared Retrofit client for the theme API, and builds it only once the device holds a
 * server-issued uuid. init either registers a new user or reuses the uuid stored in the
 * "dyThemeApp" preferences. Registration reads the country and any cached IP location data, posts
 * them with createUser and saves the returned uuid. Both paths end in initClient, which attaches
 * DyApiInterceptor and records the build time. The initializing flag and retryCount control
 * repeated and overlapping calls, and the pending_* flags make later calls send data that was
 * missing at registration.
 */
package com.welrovan.smart.android.beta.dytheme.api

import android.content.Context
import com.welrovan.smart.android.beta.common.Crash
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.dytheme.db.InitResult
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils
import java.security.cert.CertPathValidatorException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import org.json.JSONObject
import retrofit2.Retrofit

object DyApiService {
    private lateinit var BASE_ENDPOINT: String

    /**
     * Stays null until initClient runs, so a non-null value is what makes init return SUCCESS at
     * once.
     */
    private var apiService: IDyApiService? = null

    var errorOnIntercept: Boolean = false
    /**
     * Set while an init call is working and cleared before each return, so an overlapping caller
     * waits instead of registering a second time.
     */
    private var initializing: Boolean = false
    /**
     * Epoch milliseconds of the last client build, written together with a reset of
     * errorOnIntercept.
     */
    var clientIntTime: Long = 0



    internal suspend fun init(context: Context, retryCount: Int = 0): InitResult {
        if (apiService != null) {
            return InitResult.SUCCESS
        }

        // Only the empty-country path recurses: calls with retryCount 0, 1 and 2 each wait 2 s,
        // and the call with 3 gives up with ATTEMPT_FAILED.
        if (retryCount >= 3) {
            return InitResult.ATTEMPT_FAILED
        }

        // Another caller is already initializing: wait for it and report its outcome
        if (initializing) {
            kotlinx.coroutines.delay(4000)
            return if (apiService != null) InitResult.SUCCESS else InitResult.ATTEMPT_FAILED
        }

        logMessage("Initializing attempt $retryCount")
        initializing = true

        val sp=context.getSharedPreferences("dyThemeApp", Context.MODE_PRIVATE)

        var uuid: String? = sp.getString("uuid", "")

        // A missing or empty uuid means this device has never registered, so registration must run
        // before any client is built.
        if (uuid.isNullOrEmpty()) {
            if (!isNetworkAvailable(context)) {
                initializing = false
                return InitResult.FAILED_NO_NETWORK
            }

            var countryCode = sp.getString("countryCode", "")
            if (countryCode.isNullOrEmpty()) {
                val editor = sp.edit()
                countryCode = loadCountry(editor)
            }

            if (!countryCode.isNullOrEmpty()){


                var latitude = ""
                var longitude = ""
                var city = ""
                var state = ""

                // Location comes only from the cached ip_data JSON; without it registration goes
                // ahead with empty fields and pending_l_data is set so a later init sends the
                // location.
                val ipJson = sp.getString("ip_data", null)
                if (ipJson != null) {
                    val json = JSONObject(ipJson)

                    val location = json.optJSONObject("location")
                    val lat = location?.optDouble("latitude", 0.0) ?: 0.0
                    val lng = location?.optDouble("longitude", 0.0) ?: 0.0

                    val cityObj = json.optJSONObject("city")
                    // city and state are read through getName, so a missing names object or a
                    // missing language becomes an empty string.
                    city = cityObj?.let { it.getName() }?:""

                    val subdivisions = json.optJSONArray("subdivisions")
                    if ((subdivisions?.length() ?: 0) > 0)
                        state = subdivisions?.getJSONObject(0)?.let { it.getName() }?:""

                    // Zero coordinates mean "unknown" and are sent as empty strings
                    if (lat != 0.0) latitude = lat.toString()
                    if (lng != 0.0) longitude = lng.toString()
                } else {
                    sp.edit().putBoolean("pending_l_data", true).apply()
                }

                try {
                    var userId = Crash.getUserid(context)
                    if (userId == null) {
                        initializing = false
                        return InitResult.FAILED_NO_TOKEN
                    }

                    // With no token, the user id is sent in the token field and
                    // pending_token_update is set. This path is refused only when Play Services is
                    // available and no pending_firebase flag exists.
                    var firebaseToken: String?= getToken()
                    if(firebaseToken == null) {
                        firebaseToken=userId
                        if(isGooglePlayServicesAvailable(context) && !sp.getBoolean("pending_firebase", false)) {
                            initializing = false
                            return InitResult.FAILED_NO_TOKEN
                        }

                        sp.edit().putBoolean("pending_token_update", true).apply()
                    }

                    val versionCode=ThemeUtils.get().getVersionCode(context, context.packageName)
                    // Registration uses a bare Retrofit instance with no interceptor, because the
                    // interceptor needs the uuid this call is about to obtain.
                    val apiEndpoints = Retrofit.Builder()
                        .baseUrl(BASE_ENDPOINT)
                        .build()
                        .create(IDyApiService::class.java)

                    val response = apiEndpoints.createUser(
                        token = firebaseToken.toBase64(),
                        uuid = userId.toBase64(),
                        country = countryCode.toBase64(),
                        theme = "beta".toBase64(),
                        version = versionCode,
                        latitude = latitude.toBase64(),
                        longitude = longitude.toBase64(),
                        city = city.toBase64(),
                        state = state.toBase64()
                    )
                    if (!response.isSuccessful) {
                        val responseCode=response.code()
                        val errorMsg=response.errorBody()?.string()
                        logMessage("code:${responseCode}=> Response: $errorMsg")
                    } else {
                        // A null body is read as "{}". optString then returns an empty string for
                        // a missing uuid, so the non-null assertion below holds and the call ends
                        // in FAILED.
                        val responseBody = response.body()?.string() ?: "{}"
                        val jsonObject = JSONObject(responseBody)
                        uuid = jsonObject.optString("uuid")

                        if (uuid!!.isNotEmpty()) {
                            sp.edit().putString("uuid", uuid).apply()
                            initClient(uuid, context)
                            initializing = false
                            return InitResult.SUCCESS
                        }
                    }
                } catch (e: CertPathValidatorException) {
                    logMessage("Error CertPathValidatorException creating user: ${e.message}")
                } catch (e: Exception) {
                    logMessage("Error while creating user: ${e.message}")
                }

                initializing = false
                return InitResult.FAILED
            }else{
                // An unknown country means loadCountry produced nothing, so the whole attempt
                // repeats after 2 s with retryCount raised by one.
                kotlinx.coroutines.delay(2000)
                initializing = false
                return init(context, retryCount + 1)
            }
        }

        // The uuid is non-null here because every path through the registration branch returns.
        initClient(uuid, context)
        // A pending location update returns early, so a pending token is handled only on a later
        // init call.
        if(sp.getBoolean("pending_l_data", false)) {
            var status=updateUserInfo(context)
            if(status==null) status="success"
            logMessage("firebase_status: $status ")
            initializing = false
            return InitResult.SUCCESS
        }

        if (sp.getBoolean("pending_firebase", false)) {
            val token = getToken()
                ?: return InitResult.SUCCESS
            var status=updateFirebaseToken(context, token)
            if(status==null) status="success"
            logMessage("firebase_status: $status ")
        }

        initializing = false
        return InitResult.SUCCESS
    }

    /**
     * Languages are checked in a fixed order: names {"de":"München","en":"Munich"} gives "Munich",
     * and names with none of the four codes give "".
     */
    fun JSONObject.getName(): String {
        val names = optJSONObject("names") ?:return ""
        return try {
            when {
                names.has("en") -> names.optString("en", "")
                names.has("de") -> names.optString("de", "")
                names.has("fr") -> names.optString("fr", "")
                names.has("es") -> names.optString("es", "")
                else -> ""
            }
        } catch (_: Exception) {
            ""
        }
    }

    internal fun initClient(uuid: String, context: Context) {

        val retrofit: Retrofit.Builder = Retrofit.Builder()
            .baseUrl(BASE_ENDPOINT)

        val httpClient: OkHttpClient.Builder = OkHttpClient.Builder()

        // Every request made through apiService goes through DyApiInterceptor, which is given this
        // uuid and context.
        httpClient.addInterceptor(DyApiInterceptor(uuid, context))

        httpClient.connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .readTimeout(40, TimeUnit.SECONDS)



        retrofit.client(httpClient.build())
        // Replacing apiService means later init calls return SUCCESS without contacting the
        // server.
        apiService = retrofit.build().create(IDyApiService::class.java)

        clientIntTime = System.currentTimeMillis()
        errorOnIntercept = false
    }

}
