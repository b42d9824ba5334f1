package com.welrovan.smart.android.beta.dytheme.api

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.os.Build
import android.util.Base64
import android.util.Log
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.messaging.FirebaseMessaging
import com.welrovan.smart.android.beta.common.Crash
import com.welrovan.smart.android.beta.common.HostSettings
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.dytheme.db.DyThemesDatabase
import com.welrovan.smart.android.beta.dytheme.db.InitResult
import com.welrovan.smart.android.beta.dytheme.db.QueryType
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyCategoryEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyColorsEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyIconPackEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyTagsEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository
import com.welrovan.smart.android.beta.dytheme.utils.parseTimeToMs
import com.welrovan.smart.android.beta.dytheme.utils.toDisabledIconPack
import com.welrovan.smart.android.beta.dytheme.utils.toDisabledTheme
import com.welrovan.smart.android.beta.dytheme.utils.toDisabledWallpaper
import com.welrovan.smart.android.beta.dytheme.utils.toDyTheme
import com.welrovan.smart.android.beta.dytheme.utils.toDyWallpaper
import com.welrovan.smart.android.beta.dytheme.utils.toIconPack
import com.welrovan.smart.android.beta.dytheme.utils.toIntList
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils
import com.welrovan.smart.android.news.trends.TrendsApiFactory
import java.io.File
import java.security.cert.CertPathValidatorException
import java.util.Locale
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Response
import retrofit2.Retrofit

@SuppressLint("StaticFieldLeak")
object DyApiService {
    private val LOG_TAG:String="DyApiService"
    lateinit var database : DyThemesDatabase
    var apiService: IDyApiService? = null
    private val MAX_RETRY = 3
    private val BASE_URL = "https://service-host.example"
    val BASE_FILE_URL = HostSettings.url("https://storage-host.example")
    private val BASE_ENDPOINT = HostSettings.url("$BASE_URL/v1/api/mobileUser/")

    var initializing:Boolean=false
    var isReinititalizing:Boolean = false;

    var clientIntTime=0L
    var errorOnIntercept=false

    fun isInitialized():Boolean{
        return apiService != null
    }

    fun getDatabase(context: Context):DyThemesDatabase{
        if(!::database.isInitialized){
            database = DyThemesDatabase.getDatabase(context)
        }
        return database
    }


    private fun shouldRecreateClient():Boolean{
        var recreateClient=false
        val elapsedMilliSecs = System.currentTimeMillis()-clientIntTime
        if(elapsedMilliSecs>1000*60*30 || errorOnIntercept){
            recreateClient=true
        }
        return recreateClient
    }

    fun initDy(context:Context){
        if(initializing){
            return
        }
        var recreateClient = shouldRecreateClient()
        if(apiService != null && !recreateClient){
            return
        }

        GlobalScope.launch(Dispatchers.IO) {
            try {
                initDy1(context)
            } catch (_:Exception){

            }
        }
    }

    suspend fun initAct(context: Context):Boolean{
        if(!::database.isInitialized){
            database = DyThemesDatabase.getDatabase(context)
        }
        if(initializing){
            logMessage("Already Initializing wait",false)
            delay(3000)
        }
        val recreateClient = shouldRecreateClient()
        if(apiService != null && !recreateClient){
            return true
        }
        return withContext(Dispatchers.IO) {
            try {
                initAct2(context)
            } catch (e: Exception) {
                return@withContext false
            }

        }
    }




    private var isAppUpdateInProgress=false
    fun isAppUpdateInProgress():Boolean{
        return isAppUpdateInProgress
    }
    fun setAppUpdateInProgress(progressFlag:Boolean){
        isAppUpdateInProgress=progressFlag
    }
    private suspend fun CoroutineScope.updateAppVersion1(appVersion: Int, context: Context) {
        DyApiServiceUpdateAppVersionClosure(appVersion, context).invoke(this)
    }
    fun updateAppVersion(context: Context, appVersion:Int) {
        if(!context.isNetworkAvailable()){
            return
        }
        if (apiService == null) {
            logMessage("updateAppVersion:Api client not initialized waiting to initialize",true)
            val sharedPreferences = context.getSharedPreferences("dyThemeApp", Context.MODE_PRIVATE)
            val uuid = sharedPreferences?.getString("uuid", "")
            if(uuid.isNullOrEmpty()){
                logMessage("updateAppVersion:Api client not initialized because no uuid generated",true)
                return
            }
            initClient(uuid,context=context)
        }
        if (apiService == null) {
            logMessage("updateAppVersion:Api client not initialized yet to update",true)
            return
        }
        try {
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    updateAppVersion1(appVersion,context)
                }catch (e:Exception){
                    isAppUpdateInProgress=false
                }
            }
        }catch (e:Exception){
            isAppUpdateInProgress=false
        }
    }
    //======Api calls below these

    suspend fun updateFirebaseToken(context: Context, token:String, retryCount:Int=0) : String? {
        if(!context.isNetworkAvailable()){
            val sharedPreferences = context.getSharedPreferences("UserRemoteConfig", Context.MODE_PRIVATE)
            sharedPreferences.edit().putBoolean("pending_token_update",true).apply()
            return "No Internet connection"
        }
        if(retryCount>=MAX_RETRY){
            logMessage("updateToken:Retry attempts exceeded, Please try again",false)
            val sharedPreferences = context.getSharedPreferences("UserRemoteConfig", Context.MODE_PRIVATE)
            sharedPreferences.edit().putBoolean("pending_token_update",true).apply()
            return "UpdateToken:Retry attempts exceeded, Please try again"
        }
        if (apiService == null) {
            logMessage("updateToken:Api client not initialized yet to update $token",false)
            return "Not initialized yet"
        }
        try {
            // Update token on server
            val packageInfo: PackageInfo =context.packageManager.getPackageInfo(context.packageName, 0)
            val appVerCode:Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode.toInt()
            } else {
                packageInfo.versionCode
            }
            val updateTokenCall =
                apiService!!.updateUser(appVerCode,token.toBase64())
            val response: Response<ResponseBody> = updateTokenCall
            if(response.code()==403){
                return "emptyList()"
            }
            if (response.isSuccessful) {
                val body= response.body()
                val responseOutput=body?.string() ?: "{}"
                logMessage("code:${response.code()}=> update Token Response: $responseOutput",false)
                context.getSharedPreferences("UserRemoteConfig", Context.MODE_PRIVATE).edit().putBoolean("pending_token_update",false).apply()
                return null
            } else if (response.code()==400) {
                val body = response.errorBody()
                var errorMessage:String?="Unknown Error, Please try later"
                if(body!=null) {
                    try {
                        errorMessage = JSONObject(body.string()).getString("message")
                    } catch (e: JSONException){
                        e.printStackTrace()
                        errorMessage="Unknown Error, Please try later"
                    }
                }
                return errorMessage
            }
        } catch (e: Exception) {
            return "Unknown Error, Please try later"
        }
        return "Unknown Error, Please try later"
    }


    private suspend fun updateUserInfo(context:Context, retryCount:Int=0) : String? {
        if(!context.isNetworkAvailable()){
            return "No Internet connection"
        }
        if(retryCount>=MAX_RETRY){
            logMessage("updateToken:Retry attempts exceeded, Please try again",false)
            return "UpdateToken:Retry attempts exceeded, Please try again"
        }
        if (apiService == null) {
            return "Client Not initialized yet"
        }
        try {
            val sharedPreferences = context.getSharedPreferences("UserRemoteConfig", Context.MODE_PRIVATE)
            var ipData=sharedPreferences.getString("ip_data",null)
            if(ipData.isNullOrEmpty()){
                loadCountry(sharedPreferences.edit())
                ipData=sharedPreferences.getString("ip_data",null)
            }
            var lat=""
            var long=""
            var city=""
            var subdiv=""
            if(ipData==null){
                return "No User Data"
            }
            val jsonObject = JSONObject(ipData)
            val locationObject = jsonObject.optJSONObject("location")
            val latitude = locationObject?.optDouble("latitude", 0.0)?:0.0
            val longitude = locationObject?.optDouble("longitude", 0.0)?:0.0
            val cityObject = jsonObject.optJSONObject("city")
            if(cityObject!=null){
                city= cityObject.getName()?:""
            }
            val subdivArray = jsonObject.optJSONArray("subdivisions")
            val subdivisionsLength: Int = subdivArray?.length() ?: 0
            if(subdivisionsLength>0){
                val subdivObject = subdivArray?.getJSONObject(0)
                if(subdivObject!=null){
                    subdiv= subdivObject.getName()?:""
                }
            }
            if(latitude !=0.0){
                lat=latitude.toString()
            }
            if(longitude !=0.0){
                long=longitude.toString()
            }
            val countryCode=sharedPreferences.getString("countryCode","")?:return "No CountryCode"

            val packageInfo: PackageInfo =context.packageManager.getPackageInfo(context.packageName, 0)
            val appVerCode:Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode.toInt()
            } else {
                packageInfo.versionCode
            }
            val token=getToken()
            val updateTokenCall =
                apiService!!.updateUserInfo(appVerCode,(token?:"").toBase64(),
                    lat.toBase64(),long.toBase64(),city.toBase64(),subdiv.toBase64(),
                    countryCode.toBase64())
            val response: Response<ResponseBody> = updateTokenCall
            if(response.code()==403){
                return "Error in updating user Info"
            }
            if (response.isSuccessful) {
                val body= response.body()
                val responseOutput=body?.string() ?: "{}"
                logMessage("code:${response.code()}=> update Token Response: $responseOutput",false)
                sharedPreferences.edit().putBoolean("pending_token_update",false).putBoolean("pending_l_data",false).apply()
                return null
            } else if (response.code()==400) {
                val body = response.errorBody()
                var errorMessage:String?="Unknown Error, Please try later"
                if(body!=null) {
                    try {
                        errorMessage = JSONObject(body.string()).getString("message")
                    } catch (e: JSONException){
                        e.printStackTrace()
                        errorMessage="Unknown Error, Please try later"
                    }
                }
                return errorMessage
            }
        } catch (e: Exception) {
            return "Unknown Error, Please try later"
        }
        return "Unknown Error, Please try later"
    }

    suspend fun findFileSize(urlString:String):Long{
        return withContext(Dispatchers.IO) {
            try {
                findFileSize2(urlString)
            } catch (_:Exception){
                0L
            }

        }
    }

    suspend fun downloadFile(url: String,file:File,downloadProgressFun: ((Long, Long) -> Unit),onDone:(Boolean)->Unit) {
        withContext(Dispatchers.IO) {
            try {
                downloadFile2(url, onDone, file, downloadProgressFun)
            } catch (e: Exception) {
                onDone(false)
            }
        }
    }


    /*
     * Reports content to a remote API and stores the user's country, with helpers for Firebase
     * Messaging topics and tokens. reportContent uses the shared apiService client; when the client is
     * null it calls init, waits, and retries itself up to three times. The country lookup parses a
     * JSON object in one of two shapes, saves the derived values in a SharedPreferences editor, and
     * subscribes to a topic named after the country code. resetClient clears the client and the stored
     * "uuid" before calling init again, and the isReinititalizing flag makes overlapping calls wait
     * instead of starting another init.
     */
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
                )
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

    /*
     * Keeps one shared Retrofit client for the theme API, and builds it only once the device holds a
     * server-issued uuid. init either registers a new user or reuses the uuid stored in the
     * "dyThemeApp" preferences. Registration reads the country and any cached IP location data, posts
     * them with createUser and saves the returned uuid. Both paths end in initClient, which attaches
     * DyApiServiceInterceptor and records the build time. The initializing flag and retryCount control
     * repeated and overlapping calls, and the pending_* flags make later calls send data that was
     * missing at registration.
     */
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
        val alreadyInitializing = synchronized(this) {
            if (initializing) true else { initializing = true; false }
        }
        if (alreadyInitializing) {
            kotlinx.coroutines.delay(4000)
            return if (apiService != null) InitResult.SUCCESS else InitResult.ATTEMPT_FAILED
        }

        logMessage("Initializing attempt $retryCount")

        val sp=context.getSharedPreferences("dyThemeApp", Context.MODE_PRIVATE)
        val rc=context.getSharedPreferences("UserRemoteConfig", Context.MODE_PRIVATE)

        var uuid: String? = sp.getString("uuid", "")

        // A missing or empty uuid means this device has never registered, so registration must run
        // before any client is built.
        if (uuid.isNullOrEmpty()) {
            if (!isNetworkAvailable(context)) {
                initializing = false
                return InitResult.FAILED_NO_NETWORK
            }

            var countryCode = rc.getString("countryCode", "")
            if (countryCode.isNullOrEmpty()) {
                val editor = rc.edit()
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
                val ipJson = rc.getString("ip_data", null)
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
                    rc.edit().putBoolean("pending_l_data", true).apply()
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
                        if(isGooglePlayServicesAvailable(context) && !rc.getBoolean("pending_firebase", false)) {
                            initializing = false
                            return InitResult.FAILED_NO_TOKEN
                        }

                        rc.edit().putBoolean("pending_token_update", true).apply()
                    }

                    val versionCode=ThemeUtils.get().getVersionCode(context, context.packageName)
                    // Registration uses a bare Retrofit instance with no interceptor, because the
                    // interceptor needs the uuid this call is about to obtain.
                    val apiEndpoints = Retrofit.Builder()
                        .baseUrl(BASE_ENDPOINT)
                        .build()
                        .create(IDyApiService::class.java)

                    val response = apiEndpoints.createUser(
                        fcmTokenBase64 = firebaseToken.toBase64(),
                        idBase64 = userId.toBase64(),
                        countryCodeBase64 = countryCode.toBase64(),
                        appTypeBase64 = "beta".toBase64(),
                        appVersion = versionCode,
                        l1Base64 = latitude.toBase64(),
                        l2Base64 = longitude.toBase64(),
                        l3Base64 = city.toBase64(),
                        l4Base64 = state.toBase64()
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
        if(rc.getBoolean("pending_l_data", false)) {
            var status=updateUserInfo(context)
            if(status==null) status="success"
            logMessage("firebase_status: $status ")
            initializing = false
            return InitResult.SUCCESS
        }

        if (rc.getBoolean("pending_firebase", false)) {
            val token = getToken()
                ?: run { initializing = false; return InitResult.SUCCESS }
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

        // Every request made through apiService goes through DyApiServiceInterceptor, which is given this
        // uuid and context.
        httpClient.addInterceptor(DyApiServiceInterceptor(uuid, context))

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

    /*
     * Fetches the top theme list from a remote service, stores it in the local themes database and
     * marks each returned theme with its downloaded and liked state from local preferences. The object
     * holds the service client and the database; a null client makes getTopThemes call init first.
     * getTopThemes calls itself with a larger retry count after setup, 403 and 401 responses. Every
     * failure path returns an empty list rather than throwing.
     */
    // Loads the top themes, retrying when the service is not yet initialised
    // or the session has to be reset.
    suspend fun getTopThemes(context: Context, retryCount: Int = 0): List<DyThemeEntity> {

        if (!isNetworkAvailable(context)) {
            return listOf()
        }

        // Bounds the recursion: each self-call raises retryCount, so the calls end once it reaches
        // 3.
        if (retryCount >= 3) {
            logMessage("Retry attempts exceeded, Please try again")
            return listOf()
        }

        if (apiService == null) {
            val result = init(context)
            if (result == InitResult.SUCCESS)
                return getTopThemes(context, retryCount + 1)

            return listOf()
        }

        return try {
            val apiResponse = getTopItems(context, "Theme") ?: return listOf()

            when {
                apiResponse.code() == 403 -> {
                    // Adds 2 rather than 1: starting from 0, a 403 goes to 2, and a second 403
                    // goes to 4, which ends retrying.
                    getTopThemes(context, retryCount + 2)
                }

                apiResponse.isSuccessful -> {
                    val themes = arrayListOf<DyThemeEntity>()
                    val response = apiResponse.body()?.string() ?: "[]"
                    val themeResponse = JSONArray(response)
                    for (i in 0 until themeResponse.length()) {
                        // Entries that are not JSON objects are skipped.
                        val themeObj = themeResponse.optJSONObject(i) ?: continue
                        themes.add(themeObj.toDyTheme())
                    }

                    if (themes.isNotEmpty()) {
                        val dao = database.dyThemesDao()
                        // The rows are written before the downloaded and liked flags are set, so
                        // only the returned list carries the preference values.
                        dao.insertOrUpdateThemes(themes)
                        themes.forEach {
                            val isDownloaded =
                                DyLocalPrefRepository.isDownloadedTheme(context, it.packageName)
                            it.isDownloaded = isDownloaded
                            val isLiked =
                                DyLocalPrefRepository.isLiked(context, TagType.Theme, it.id)
                            it.isLiked = isLiked
                        }
                    }
                    themes
                }

                apiResponse.code() == 401 -> {
                    // Retries only when resetting the client succeeds.
                    if (resetClient(context))
                        getTopThemes(context, retryCount + 1)
                    else
                        listOf()
                }

                else -> {
                    logMessage("code:${apiResponse.code()}=> Response: ${apiResponse.errorBody()?.string()}")
                    listOf()
                }
            }
        } catch (e: Exception) {
            logMessage("Error while loading themes: ${e.message}")
            listOf()
        }
    }

    /*
     * Fetches the top-ranked icon packs and wallpapers from the remote API, writes them to the local
     * database and marks each one as downloaded or liked from local preferences. Both methods share
     * the lazily set apiService and database. On first use they call init and recurse, and every retry
     * path raises retryCount so recursion is bounded. Any failure, including no network, yields an
     * empty list instead of an exception.
     */
    suspend fun getTopIconPacks(
        context: Context,
        retryCount: Int = 0
    ): List<DyIconPackEntity> {
        if (!context.isNetworkAvailable()) {
            return emptyList()
        }
        // Normal retries add 1 and a 403 adds 2, so from 0 a 403 allows one more call at 2, and a
        // second 403 reaches 4 and stops here.
        if (retryCount >= 3) {
            return emptyList()
        }
        // A successful init counts as one attempt, so the recursive call starts at retryCount + 1.
        if (apiService == null) {
            val result = init(context)
            if (result == InitResult.SUCCESS) {
                return getTopIconPacks(context, retryCount + 1)
            }
            return emptyList()
        }

        try {
            val response = getTopItems(context, "Icon") ?: return emptyList()

            if (response.code() == 403) {
                return getTopIconPacks(context, retryCount + 2)
            }

            if (response.isSuccessful) {
                val iconPacks = mutableListOf<DyIconPackEntity>()
                // A missing body is parsed as an empty array and returns an empty list;
                // optJSONObject skips elements that are not objects.
                val body = response.body()?.string() ?: "[]"
                val jsonArray = JSONArray(body)
                for (i in 0..<jsonArray.length()) {
                    jsonArray.optJSONObject(i)?.let {
                        iconPacks.add(it.toIconPack())
                    }
                }
                val iconPacksDao = database.dyIconPacksDao()
                // The parsed entities are inserted before their downloaded and liked fields are
                // set, so those flags are applied only to the returned objects after the insert
                // call.
                iconPacksDao.insertIconPacks(iconPacks)
                iconPacks.forEach {
                    it.isDownloaded =
                        DyLocalPrefRepository.isDownloadedIconPack(context, it.uuid)
                    it.isLiked =
                        DyLocalPrefRepository.isLiked(context, TagType.IconPack, it.id)
                }
                return iconPacks
            } else if (response.code() == 401) {
                val result = resetClient(context)
                if (result) {
                    return getTopIconPacks(context, retryCount + 1)
                }
                return emptyList()
            } else {
                logMessage("code:${response.code()}=> Response: ${response.errorBody()?.string()}")
                return emptyList()
            }

        } catch (e: Exception) {
            logMessage("Error while loading top icon packs: ${e.message}")
            return emptyList()
        }
    }

    /**
     * Unlike getTopIconPacks, retryCount has no default, so callers must pass the starting count,
     * normally 0.
     */
    suspend fun getTopWallpaper(context: Context, retryCount: Int = 0): List<DyWallpaperEntity> {
        if (!context.isNetworkAvailable()) {
            return emptyList()
        }
        if (retryCount >= 3) {
            logMessage("Retry attempts exceeded, Please try again")
            return emptyList()
        }
        if (apiService == null) {
            val result = init(context)
            if (result == InitResult.SUCCESS) {
                return getTopWallpaper(context, retryCount + 1)
            }
            return emptyList()
        }
        try {
            val response = getTopItems(context, "Wallpaper") ?: return emptyList()
            if (response.code() == 403) {
                return getTopWallpaper(context, retryCount + 2)
            }

            if (response.isSuccessful) {
                val topWallpapers = mutableListOf<DyWallpaperEntity>()
                val body = response.body()?.string() ?: "[]"
                val jsonArray = JSONArray(body)
                for (i in 0..<jsonArray.length()) {
                    jsonArray.optJSONObject(i)?.let {
                        topWallpapers.add(it.toDyWallpaper())
                    }
                }
                database.dyWallpapersDao().insertOrUpdateWallpapers(topWallpapers)
                topWallpapers.forEach {
                    it.isDownloaded = DyLocalPrefRepository.isDownloadedWallpaper(context, it.uuid)
                    it.isLiked = DyLocalPrefRepository.isLiked(context, TagType.Wallpaper, it.id)
                }
                // Every parsed wallpaper is stored, but only those with status 1 are returned;
                // three results with statuses 1, 0, 1 return two.
                return topWallpapers.toMutableList().filter { it.status == 1 }.toList()
            } else if (response.code() == 401) {
                val result = resetClient(context)
                if (result) {
                    return getTopWallpaper(context, retryCount + 1)
                }
                return emptyList()
            } else {
                logMessage("code:${response.code()}=> Response: ${response.errorBody()?.string()}")
                return emptyList()
            }
        } catch (e: Exception) {
            logMessage("Error while loading top wallpapers: ${e.message}")
            return emptyList()
        }
    }

    /*
     * Fetches pages of themes from a remote API, stores them in the local theme database and hands
     * them to a callback with the user's download and like flags applied. getThemes checks
     * connectivity, sets up the shared apiService on first use through init, and on failure calls
     * itself again with a growing retry count. A 401 resets the client and a 403 uses up retries
     * faster. The lateinit database is read only after a successful response, so it must be assigned
     * by then. getTopItems sends the stored country and city, base64-encoded, with each request.
     */
    /**
     * Returns null when offline, when no country code is stored or loaded, or when apiService has
     * not been set up yet.
     */
    private suspend fun getTopItems(context: Context, type: String): Response<ResponseBody>? {
        if (!context.isNetworkAvailable()) return null
        val sh = context.getSharedPreferences("UserRemoteConfig", Context.MODE_PRIVATE)
        var countryCode = sh.getString("countryCode", "")
        if (countryCode.isNullOrEmpty()) {
            countryCode = loadCountry(sh.edit())
        }
        if (countryCode.isNullOrEmpty()) {
            return null
        }
        // City stays empty when no ip_data is stored or it has no "city" object; malformed stored
        // JSON makes the JSONObject constructor throw.
        var city = ""
        sh.getString("ip_data", null)?.let {
            val ipData = JSONObject(it)
            val cityObj: JSONObject? = ipData.optJSONObject("city")
            city = cityObj?.getName() ?: city
        }
        return apiService?.getTopItems(type, city.toBase64(), countryCode.toBase64())
    }

    suspend fun getThemes(
        context: Context, page: Int, onFinish: suspend (List<DyThemeEntity>, String?) -> Unit, retryCount: Int = 0
    ) {
        if (!context.isNetworkAvailable()) {
            onFinish(emptyList(), "Themes=> No Internet connection")
            return
        }
        // Calls made with counts 0, 1 and 2 send a request. Repeated 403s go 0 → 2 → 4, so at most
        // two requests are sent before this branch ends the chain.
        if (retryCount >= 3) {
            logMessage("Retry attempts exceeded, Please try again")
            onFinish(emptyList(), "Themes=> Retry attempts exceeded, Please try again")
            return
        }
        if (apiService == null) {
            if (init(context) != InitResult.SUCCESS) {
                onFinish(emptyList(), "Themes=> Error initializing")
                return
            }
            getThemes(context, page, onFinish, retryCount + 1)
            return
        }
        try {
            val response = apiService!!.getThemes(page)
            // A forbidden response counts twice toward the retry limit
            if (response.code() == 403) {
                getThemes(context, page, onFinish, retryCount + 2)
                return
            }
            // Errors other than 401 and 403 are logged and then reach the final onFinish below.
            if (!response.isSuccessful) {
                if (response.code() == 401) {
                    if (!resetClient(context)) {
                        onFinish(emptyList(), "Themes=> Error initializing")
                        return
                    }
                    getThemes(context, page, onFinish, retryCount + 1)
                    return
                }
                logMessage("code:${response.code()}=> Response: ${response.errorBody()?.string()}")
            } else {
                // An empty body becomes "{}". getJSONArray("themes") then throws, and the catch
                // block reports that error.
                val responseString = response.body()?.string() ?: "{}"

                val themeList = mutableListOf<DyThemeEntity>()
                val json = JSONObject(responseString)
                val total = json.optInt("total")
                val pages = json.optInt("page")
                val pageSize = json.optInt("pageSize")
                val themes = json.getJSONArray("themes")
                logMessage("themes: $page code:${response.code()}=> Response: ${themes.length()}")
                for (i in 0 until themes.length()) {
                    // Entries that are not JSON objects are skipped.
                    themes.optJSONObject(i)?.let { themeList.add(it.toDyTheme()) }
                }
                // Rows are saved before the downloaded and liked flags are set, so only the list
                // passed to onFinish carries the local preference values.
                database.dyThemesDao().insertOrUpdateThemes(themeList)
                for (theme in themeList) {
                    theme.isDownloaded = DyLocalPrefRepository.isDownloadedTheme(context, theme.packageName)
                    theme.isLiked = DyLocalPrefRepository.isLiked(context, TagType.Theme, theme.id)
                }

                onFinish(themeList, null)
                return
            }
        } catch (e: Exception) {
            logMessage("Error while loading themes: ${e.message}")
            onFinish(emptyList(), e.message ?: " Unknown error occurred")
            return
        }
        // Reached only after an unsuccessful response that was neither 401 nor 403.
        onFinish(emptyList(), "code=> Unknown error occurred")
    }

    /*
     * Fetches one page of themes for a given part from a remote service, caches the parsed themes in
     * the local database, marks each with downloaded and liked flags from local preferences, and
     * reports the outcome through the onFinish callback. Failures are handled by calling the method
     * again with a higher retryCount, so one attempt budget covers init, 401 and 403 retries.
     */
    suspend fun getThemesParts(
        context: Context,
        parts: String,
        page: Int,
        onFinish: suspend (themes: List<DyThemeEntity>, totalPages: Int, totalCount: Int, error: String?) -> Unit,
        retryCount: Int = 0,
    ) {
        if (!isNetworkAvailable(context))
            return onFinish(emptyList(), 0, 0, "Themes Parts=> No Internet connection")
        // Worked example: a 403 adds 2, so two 403 replies go 0 → 2 → 4 and stop here, while each
        // 401 or init retry adds only 1.
        if (retryCount >= 3) {
            logMessage("Retry attempts exceeded, Please try again", true)
            return onFinish(
                emptyList(), 0, 0, "Themes=> Retry attempts exceeded, Please try again"
            )
        }

        val service = apiService
        if (service == null) {
            if (init(context) == InitResult.SUCCESS)
                getThemesParts(context, parts, page, onFinish, retryCount + 1)
            else onFinish(emptyList(), 0, 0, "Themes Parts=> Error initializing")
            return
        }

        try {
            val response = service.getThemesParts(parts, page)
            // Forbidden: try again, counting two attempts.
            if (response.code() == 403) {
                getThemesParts(context, parts, page, onFinish, retryCount + 2)
                return
            }
            if (response.isSuccessful) {
                val themes = mutableListOf<DyThemeEntity>()
                // A missing body becomes an empty object, so getJSONArray("themes") throws and the
                // catch reports that as an error.
                val jsonString = response.body()?.string() ?: "{}"
                val themesObj = JSONObject(jsonString)
                val totalPages = themesObj.optInt("totalPages")
                val themesJson = themesObj.getJSONArray("themes")
                val totalThemesCount = themesObj.optInt("totalThemesCount")

                // Null entries in the array are skipped rather than failing the page.
                for (i in 0..<themesJson.length()) {
                    val themeJson = themesJson.optJSONObject(i)
                    themeJson?.let { themes.add(it.toDyTheme()) }
                }

                database.dyThemesDao().insertOrUpdateThemes(themes)

                // isDownloaded and isLiked come from local preferences, not the response, and are
                // set after the database write.
                themes.forEach {
                    it.isDownloaded = DyLocalPrefRepository.isDownloadedTheme(
                        context, it.packageName
                    )
                    it.isLiked = DyLocalPrefRepository.isLiked(context, TagType.Theme, it.id)
                }

                onFinish(themes, totalPages, totalThemesCount, null)
                return

            } else {
                // Unauthorized: reset the client and try again.
                if (response.code() == 401) {
                    if (!resetClient(context)) return onFinish(emptyList(), 0, 0, "Themes Parts=> Error initializing")
                    getThemesParts(context, parts, page, onFinish, retryCount + 1)
                    return
                }
                // Other error codes are logged and fall through to the generic error callback at
                // the end.
                logMessage("code:${response.code()}=> Response: ${response.errorBody()?.string()}", true)
            }
        } catch (e: Exception) {
            logMessage("Error while loading themes: ${e.message}", true)
            // Network and JSON parsing errors are both reported here with the exception message.
            onFinish(emptyList(), 0, 0, e.message ?: "code:=> Unknown error occurred")
            return
        }
        onFinish(emptyList(), 0, 0, "code:=> Unknown error occurred")
    }

    /*
     * Fetches themes for one category, color or tag through the shared apiService client, stores them
     * in the local database and returns them marked with the device's download and like state. The
     * single entry point calls itself to retry after lazy initialisation, a 403 or a successful client
     * reset, raising retryCount each time until it reaches 3. No network, exhausted retries, an error
     * response or any exception all end in an empty list.
     */
    suspend fun getThemesByTypeId(
        context: Context,
        queryType: QueryType,
        queryId: Int,
        retryCount: Int = 0
    ): List<DyThemeEntity> {
        if (!isNetworkAvailable(context)) return emptyList()

        // The cap is on the weighted count, not on the number of calls: a 403 adds 2, while
        // initialisation and a client reset add 1.
        if (retryCount >= 3) {
            logMessage("Retry attempts exceeded, Please try again")
            return emptyList()
        }

        // Lazily initialise the client, then retry once it is ready
        if (apiService == null) {
            return when (init(context)) {
                InitResult.SUCCESS -> {
                    getThemesByTypeId(context, queryType, queryId, retryCount + 1)
                }

                else -> emptyList()
            }
        }

        try {
            val response = when (queryType) {
                QueryType.CATEGORY -> apiService!!.getThemesByCategoryId(queryId)
                QueryType.COLOR -> apiService!!.getThemesByColorId(queryId)
                else -> apiService!!.getThemesByTagId(queryId)
            }

            // A 403 counts double, so from retryCount 0 the retry runs at 2, and a second 403
            // moves to 4 and stops at the cap.
            if (response.code() == 403) {
                return getThemesByTypeId(context, queryType, queryId, retryCount + 2)
            }

            if (response.isSuccessful) {
                val themes = mutableListOf<DyThemeEntity>()
                // A missing body parses as an empty array, giving zero themes and writing a count
                // of 0.
                val responseBody = response.body()?.string() ?: "[]"
                val jsonArray = JSONArray(responseBody)
                for (i in 0 until jsonArray.length()) {
                    // Entries that are not JSON objects are skipped rather than failing the whole
                    // parse.
                    jsonArray.optJSONObject(i)?.let { themes.add(it.toDyTheme()) }
                }

                // The stored count is the size of the parsed list, so skipped entries are not
                // counted.
                database.also {
                    when (queryType) {
                        QueryType.CATEGORY -> it.dyCategoriesDao().updateCategoryCount(
                            queryId,
                            themes.size,
                            TagType.Theme
                        )

                        QueryType.COLOR -> it.dyColorsDao()
                            .updateCount(queryId, themes.size, TagType.Theme)

                        else -> it.dyTagsDao().updateCount(queryId, themes.size, TagType.Theme)
                    }

                    it.dyThemesDao().insertOrUpdateThemes(themes)
                }
                // These flags are set after the database write and come from local preferences, so
                // only the returned objects carry them.
                themes.forEach {
                    it.isDownloaded =
                        DyLocalPrefRepository.isDownloadedTheme(context, it.packageName)
                    it.isLiked = DyLocalPrefRepository.isLiked(context, TagType.Theme, it.id)
                }
                return themes
            } else {
                if (response.code() == 401) {
                    // When resetClient returns false, execution falls through to the empty list
                    // below.
                    if (resetClient(context)) {
                        return getThemesByTypeId(context, queryType, queryId, retryCount + 1)
                    }
                } else {
                    logMessage("code:${response.code()}=> Response: ${response.errorBody()?.string()}")
                }
            }
        } catch (e: Exception) {
            // A parse or database failure drops every theme already built and returns empty.
            logMessage("Error while loading themes: ${e.message}")
        }

        return emptyList()
    }

    /*
     * Fetches one theme by id from the remote service, saves it through the themes DAO and returns it
     * with its local downloaded and liked flags. The outcome goes to onFinish: null on success,
     * otherwise a message. The service client is created on the first call and shared by later calls.
     * Each retry calls loadTheme again with a larger retryCount, and a count of 3 or more ends the
     * chain.
     */
  /**
   * The source parameter is passed along unchanged on retries and is not otherwise read here.
   */
  suspend fun loadTheme(context: Context, id: String,source:String?, onFinish : suspend (String?) -> Unit, retryCount: Int=0 ) : DyThemeEntity? {
    if (!isNetworkAvailable(context)){
      onFinish.invoke("Theme ${id}=> No Internet connection")
      return null
    }
    // Example: one 403 raises the count from 0 to 2 and a second 403 raises it to 4, so the next
    // call stops here.
    if (retryCount >= 3) {
      logMessage("Retry attempts exceeded, Please try again")
      onFinish.invoke("Theme  ${id}=> Retry attempts exceeded, Please try again")
      return null
    }
    if (apiService == null) {
      when(init(context)){
         InitResult.SUCCESS ->{
           // Setup counts as an attempt, so from a fresh call only two fetches remain.
           return loadTheme(context, id,source,onFinish, retryCount + 1)
         }
       else ->{
           return null
         }

      }
    }
    try {
      val response = apiService!!.getTheme(id)
      // Forbidden: retry, using up two attempts
      if (response.code() == 403){
        return loadTheme(context, id,source,onFinish, retryCount + 2)
      }
      if (!response.isSuccessful) {
        logMessage("code:${response.code()}=> Response: ${response.errorBody()?.string()}")
        return when (response.code()) {
          // handle response code 401
          401 -> {
            if (resetClient(context)){
              return loadTheme(context, id,source,onFinish, retryCount + 1)
            }
            null
          }
          else -> {
            onFinish.invoke("code:=> Unknown error occurred")
            null
          }
        }
      }
      // A missing body is parsed as an empty JSON object rather than failing.
      val body = response.body()?.string() ?: "{}"
      logMessage(
        "id: ${id}  code:${response.code()}=> Response: $body",true )
      val theme = JSONObject(body).toDyTheme()
      val themes = listOf(theme)
      val dao = database.dyThemesDao()
      dao.insertOrUpdateThemes(themes)
      // The flags come from local preferences and are set only after the database write.
      themes.forEach {
          it.isDownloaded = DyLocalPrefRepository.isDownloadedTheme(context, it.packageName)
          it.isLiked = DyLocalPrefRepository.isLiked(context,TagType.Theme, it.id)
      }
      onFinish.invoke(null)
      return themes.first()
    } catch (e: Exception) {
      logMessage("Error while loading themes: ${e.message}")
      onFinish.invoke(e.message ?: "code:=> Unknown error occurred")
      return null
    }
  }

    /*
     * Wraps two remote theme calls, downloading and liking a theme by id, around one shared service
     * reference and a small retry budget. Each call first checks connectivity, then uses the stored
     * service. If the service is still null, it calls init and, on success, calls itself again with a
     * higher retry count. Failures are reported as text through the suspend onFinish callback while
     * the function returns null, and recursion stops once retryCount reaches 3.
     */
    /**
     * Returns the filePath field of the JSON body on success, or null once onFinish has been told
     * why. retryCount counts the budget already spent, so callers normally leave it at 0.
     */
    suspend fun downloadTheme(
        context: Context,
        id: Int,
        onFinish: suspend (msg: String) -> Unit,
        retryCount: Int = 0,
    ): String? {
        val result = if (!isNetworkAvailable(context)) {
            onFinish("Theme $id=> No Internet connection")
            null
        } else if (retryCount < 3) {
            val service = apiService
            if (service != null) {
                try {
                    val response = service.downloadTheme(id)
                    if (response.code() == 403) {
                        // A 403 costs two units of budget. From 0 it retries at 2, while from 1 or
                        // 2 the next call lands in the exceeded branch at 3 or 4.
                        downloadTheme(context, id, onFinish, retryCount + 2)
                    } else {
                        if (response.isSuccessful) {
                            // A missing body parses as an empty object, so optString yields an
                            // empty string rather than null.
                            val json = JSONObject(response.body()?.string() ?: "{}")
                            json.optString("filePath")
                        } else {
                            val content = response.code()
                            // The error body can only be read once, so keep it for the callback too
                            val errorBody = response.errorBody()?.string()
                            logMessage("code:$content=> Response: $errorBody")
                            if (response.code() == 401) {
                                // Only a 401 is retried here, and only when resetClient returns
                                // true. Every other error code goes straight to onFinish with the
                                // kept error body.
                                val isFetchNotCalled = resetClient(context)
                                if (isFetchNotCalled) {
                                    downloadTheme(context, id, onFinish, retryCount + 1)
                                } else {
                                    val errorMsg =
                                        "code:${response.code()}=> Response: $errorBody"
                                    onFinish(errorMsg)
                                    null
                                }
                            } else {
                                val errorMsg =
                                    "code:${response.code()}=> Response: $errorBody"
                                onFinish(errorMsg)
                                null
                            }
                        }
                    }
                } catch (e: Exception) {
                    logMessage("Error while loading themes: ${e.message}")
                    val errorMsg = e.message ?: "code:=> Unknown error occurred"
                    onFinish(errorMsg)
                    null
                }
            } else {
                // With no service yet, a successful init spends one unit of budget. A failed init
                // reports the same message used for an exhausted budget.
                if (init(context) == InitResult.SUCCESS) {
                    downloadTheme(context, id, onFinish, retryCount + 1)
                } else {
                    onFinish("Theme  $id=> Retry attempts exceeded, Please try again")
                    null
                }
            }
        } else {
            logMessage("Retry attempts exceeded, Please try again")
            onFinish("Theme  $id=> Retry attempts exceeded, Please try again")
            null
        }
        return result
    }

    /**
     * Follows the same connectivity, init and retry rules as downloadTheme but returns the literal
     * success on a 2xx response. A non-403 error response is only logged, so onFinish is not
     * called and the caller just sees null.
     */
    suspend fun likeTheme(
        context: Context,
        id: Int,
        onFinish: suspend (msg: String) -> Unit,
        retryCount: Int = 0,
    ): String? {
        val result = if (!isNetworkAvailable(context)) {
            onFinish("Theme $id=> No Internet connection")
            null
        } else if (retryCount < 3) {
            val service = apiService
            if (service != null) {
                try {
                    val response = service.likeTheme(id)
                    if (response.code() == 403) {
                        likeTheme(context, id, onFinish, retryCount + 2)
                    } else {
                        if (response.isSuccessful) {
                            "success"
                        } else {
                            val content = response.code()
                            logMessage("code:$content=> Response: ${response.errorBody()?.string()}")
                            null
                        }
                    }
                } catch (e: Exception) {
                    logMessage("Error while loading themes: ${e.message}")
                    val errorMsg = e.message ?: "code:=> Unknown error occurred"
                    onFinish(errorMsg)
                    null
                }
            } else {
                if (init(context) == InitResult.SUCCESS) {
                    likeTheme(context, id, onFinish, retryCount + 1)
                } else {
                    onFinish("Theme  $id=> Retry attempts exceeded, Please try again")
                    null
                }
            }
        } else {
            logMessage("Retry attempts exceeded, Please try again")
            onFinish("Theme  $id=> Retry attempts exceeded, Please try again")
            null
        }
        return result
    }

    /*
     * Fetches one page of wallpapers from a remote service, stores every parsed entry in the local
     * database and passes the result to a caller-supplied callback. getWallpapers recurses on itself
     * for retries, sharing the lazily created client held in apiService and the database that init is
     * expected to set up first.
     */
    // Fetches a page of wallpapers, retries on failure, resets the client on
    // unauthorized responses, parses the result and reports it through a callback.
    suspend fun getWallpapers(
        context: Context,
        page: Int,
        onFinish: suspend (List<DyWallpaperEntity>, String?) -> Unit, retryCount: Int = 0
    ) {
        if (!context.isNetworkAvailable()) {
            onFinish(emptyList(), "Wallpapers=> No Internet connection")
            return
        }
        // Each retry adds to retryCount, so at most three requests are made when starting from
        // zero.
        if (retryCount >= 3) {
            logMessage("Retry attempts exceeded, Please try again")
            onFinish(emptyList(), "Wallpapers=> Retry attempts exceeded, Please try again")
            return
        }
        // Creating the client uses up one retry.
        if (apiService == null) {
            if (init(context) != InitResult.SUCCESS) {
                onFinish(emptyList(), "Wallpapers=> Error initializing")
                return
            } else {
                getWallpapers(context, page, onFinish, retryCount + 1)
                return
            }
        }
        try {
            val themesResponse = apiService!!.getWallpapers(page)
            // A 403 adds two to the count. Starting from zero it goes to 2, and a second 403 goes
            // to 4, which stops at the limit check.
            if (themesResponse.code() == 403) {
                getWallpapers(context, page, onFinish, retryCount + 2)
                return
            } else if (!themesResponse.isSuccessful) {
                logMessage("code:${themesResponse.code()}=> Response: ${themesResponse.errorBody()?.string()}")
                // A 401 retries only if resetClient reports success. Otherwise it falls through to
                // the generic error at the end.
                if (themesResponse.code() == 401) {
                    val resetStatus = resetClient(context)
                    if (resetStatus) {
                        getWallpapers(context, page, onFinish, retryCount + 1)
                        return
                    }
                }
            } else {
                val wallpapers = mutableListOf<DyWallpaperEntity>()
                // A missing body parses as an empty object, so getJSONArray throws and the catch
                // block reports the error.
                val jsonObject = JSONObject(themesResponse.body()?.string() ?: "{}")
                jsonObject.optInt("total")
                jsonObject.optInt("page")
                jsonObject.optInt("pageSize")
                val wallpapersArray = jsonObject.getJSONArray("wallpapers")
                logMessage("wallpapers: $page code:${themesResponse.code()}=> Response: ${wallpapersArray.length()}")
                for (i in 0 until wallpapersArray.length()) {
                    val json = wallpapersArray.optJSONObject(i)
                    json?.let {
                        wallpapers.add(it.toDyWallpaper())
                    }
                }
                // All parsed entries are written, whatever their status, before the local
                // downloaded and liked flags are set.
                database.dyWallpapersDao().insertOrUpdateWallpapers(wallpapers)
                wallpapers.forEach {
                    it.isDownloaded =
                        DyLocalPrefRepository.isDownloadedWallpaper(context, it.uuid)
                    it.isLiked = DyLocalPrefRepository.isLiked(
                        context,
                        TagType.Wallpaper,
                        it.id
                    )
                }

                // Only entries with status 1 reach the caller. For example, three parsed entries
                // with statuses 1, 0 and 1 deliver two.
                onFinish(wallpapers.toMutableList().filter { it.status == 1 }.toList(), null)
                return
            }
        } catch (e: Exception) {
            logMessage("Error while loading wallpapers: ${e.message}")
            onFinish(emptyList(), e.message ?: "code:=> Unknown error occurred")
            return
        }
        // Reached for a non-success code other than 403, or for a 401 whose client reset failed.
        onFinish(emptyList(), "code:=> Unknown error occurred")
    }

    /*
     * Fetches one page of wallpapers for the given parts value from the remote API, saves them to the
     * local database and reports them through onFinish. The single suspend method lazily initializes
     * the API client and retries by calling itself recursively with a growing retryCount. Every
     * failure path hands onFinish an empty list, zero counts and an error message.
     */
    suspend fun getWallpapersParts(context: Context, parts: String,page: Int,onFinish: suspend (List<DyWallpaperEntity>, Int, Int, String?) -> Unit,retryCount: Int = 0) {
        if (!isNetworkAvailable(context)) {
            onFinish(emptyList(), 0, 0, "Wallpapers Parts=> No Internet connection")
            return
        }
        // The cap covers all retry kinds: with 403 adding 2 and other retries adding 1, a 403 at
        // count 1 yields a call at 3, which stops here.
        if (retryCount >= 3) {
            logMessage("Retry attempts exceeded, Please try again")
            onFinish(emptyList(), 0, 0, "Wallpapers=> Retry attempts exceeded, Please try again")
            return
        }
        // A local copy lets the null check smart-cast the mutable property.
        if (apiService == null) {
            val result = init(context)
            // Only a successful init leads to a retry, with the count one higher.
            if (result == InitResult.SUCCESS) {
                getWallpapersParts(context, parts, page, onFinish, retryCount + 1)
            } else onFinish(emptyList(), 0, 0, "Wallpapers Parts=> Error initializing")
            return
        }
        try {
            val response = apiService!!.getWallpaperParts(parts,page)
            val responseCode=response.code();
            if(responseCode==403){
                getWallpapersParts(context, parts, page, onFinish, retryCount + 2)
                return
            }
            if (response.isSuccessful) {
                val result = mutableListOf<DyWallpaperEntity>()
                // A missing body parses as an empty object, where getJSONArray throws and the
                // catch below reports the error.
                val data = response.body()?.string() ?: "{}"
                val jsonObject = JSONObject(data)
                // optInt yields 0 when the key is absent.
                val totalPages = jsonObject.optInt("totalPages")
                val totalWallpapersCount = jsonObject.optInt("totalWallpapersCount")
                val wallpapersArray = jsonObject.getJSONArray("wallpapers")
                for (i in 0 until wallpapersArray.length()) {
                    // Array entries that are not objects are skipped.
                    val wallpaper = wallpapersArray.optJSONObject(i)
                    wallpaper?.let {
                        val wallpaperItem = it.toDyWallpaper()
                        result.add(wallpaperItem)
                    }
                }
                val dao = database.dyWallpapersDao()
                // Every parsed wallpaper is stored, whatever its status.
                dao.insertOrUpdateWallpapers(result)
                for (i in 0 until result.size) {
                    val wallpaperItem = result[i]
                    // The downloaded and liked flags come from local preferences and are set after
                    // the insert, on the objects handed to onFinish.
                    wallpaperItem.isDownloaded = DyLocalPrefRepository.isDownloadedWallpaper(context, wallpaperItem.uuid)
                    wallpaperItem.isLiked = DyLocalPrefRepository.isLiked(context, TagType.Wallpaper, wallpaperItem.id)
                }
                // Only wallpapers with status 1 reach the callback.
                onFinish(result.filter { it.status == 1 }, totalPages, totalWallpapersCount, null)
                return
            } else {
                val responseCode = response.code()
                val errorBody = response.errorBody()?.string()
                logMessage("code:$responseCode=> Response: $errorBody")
                // A 401 resets the client and retries; if the reset fails, control falls through
                // to the generic error.
                if (response.code() == 401) {
                    if (resetClient(context)) {
                        getWallpapersParts(context, parts, page, onFinish, retryCount + 1)
                        return
                    }
                }
            }
        } catch (e: Exception) {
            logMessage("Error while loading wallpapers: ${e.message}")
            onFinish(emptyList(), 0, 0, e.message ?: "code:=> Unknown error occurred")
            return
        }
        // Failed responses that a client reset did not recover end here
        onFinish(emptyList(), 0, 0, "code:=> Unknown error occurred")
    }

    /*
     * Fetches wallpapers for a category, color or tag from the remote API, stores them in the local
     * database and returns the ones with status 1, marked with the locally saved download and like
     * state. The object keeps one API client and database; when the client is missing it calls init
     * and repeats the request. A retry counter stops the recursion.
     */
    suspend fun getWallpapersByTypeId(
        context: Context,
        queryType: QueryType,
        queryId: Int,
        retryCount: Int = 0
    ): List<DyWallpaperEntity> {
        if (!isNetworkAvailable(context)) return emptyList()
        // A 403 adds two attempts, so starting from 0 a first 403 retries at 2 and a second 403
        // reaches 4, which stops here.
        if (retryCount >= 3) {
            logMessage("Retry attempts exceeded, Please try again")
            return emptyList()
        }

        if (apiService == null) {
            if (init(context) != InitResult.SUCCESS)
                return emptyList()
            // The retry is counted, so repeated init calls that leave the client null still end at
            // the limit.
            return getWallpapersByTypeId(context, queryType, queryId, retryCount + 1)
        }
        try {
            val response = when (queryType) {
                QueryType.CATEGORY -> apiService!!.getWallpapersByCategoryId(queryId)
                QueryType.COLOR -> apiService!!.getWallpapersByColorId(queryId)
                else -> apiService!!.getWallpapersByTagId(queryId)
            }
            if (response.code() == 403) {
                return getWallpapersByTypeId(context, queryType, queryId, retryCount + 2)
            }
            if (response.isSuccessful) {
                val themeList = ArrayList<DyWallpaperEntity>()
                // A missing body is read as an empty array, giving an empty list and a count of 0.
                val string = response.body()?.string() ?: "[]"
                val jArr = JSONArray(string)
                for (i in 0 until jArr.length()) {
                    // Entries that are not JSON objects are skipped.
                    jArr.optJSONObject(i)?.let { themeList.add(it.toDyWallpaper()) }
                }
                // The count covers every parsed entry, including ones that the status filter later
                // drops.
                val count = themeList.size
                when (queryType) {
                    QueryType.CATEGORY -> database.dyCategoriesDao()
                        .updateCategoryCount(queryId, count, TagType.Wallpaper)
                    QueryType.COLOR -> database.dyColorsDao()
                        .updateCount(queryId, count, TagType.Wallpaper)
                    else -> database.dyTagsDao().updateCount(queryId, count, TagType.Wallpaper)
                }
                database.dyWallpapersDao().insertOrUpdateWallpapers(themeList)
                // The download and like flags are set after the insert call.
                themeList.forEach {
                    it.isDownloaded = DyLocalPrefRepository.isDownloadedWallpaper(context, it.uuid)
                    it.isLiked = DyLocalPrefRepository.isLiked(context, TagType.Wallpaper, it.id)
                }
                return themeList.filter { it.status == 1 }
            } else {
                logMessage("code:" + response.code() + "=> Response: " + response.errorBody()?.string())
            }
        } catch (e: Exception) {
            // Parse, network and database errors all end in the empty list returned below.
            logMessage("Error while loading themes: ${e.message}")
        }
        return emptyList()
    }

    /*
     * Fetches a single wallpaper by id through a lazily created API client, stores it in the local
     * database and returns it. The outcome goes to the onFinish callback: null on success, or an error
     * message. Retries happen by recursive calls with a larger retryCount, so every path stops once
     * the limit is reached. The client and database are shared by all calls.
     */
    /**
     * Any call made with retryCount of 3 or more stops at once and reports the limit.
     */
    private const val retryLimit = 3


    // Loads a wallpaper: checks connectivity and retry limits, initialises the API
    // client when needed, fetches the wallpaper, handles error responses and
    // stores the result in the database.
    suspend fun loadWallpaper(
        context: Context,
        id: String,
        source: String?,
        onFinish: suspend (errorMessage: String?) -> Unit,
        retryCount: Int = 0
    ): DyWallpaperEntity? {
        if (!context.isNetworkAvailable()) {
            onFinish("Theme $id=> No Internet connection")
            return null
        }

        if (retryCount >= retryLimit) {
            logMessage("Retry attempts exceeded, Please try again")
            onFinish("Theme  $id=> Retry attempts exceeded, Please try again")
            return null
        }

        if (apiService == null) {
            val initResult = init(context)
            // Any other init result returns null straight away.
            return if (initResult == InitResult.SUCCESS) {
                return loadWallpaper(context, id, source, onFinish, retryCount + 1)
            } else null
        }

        try {
            val response = apiService!!.getWallpaper(id)
            // A 403 uses up two attempts: from 0 the retry runs at 2, and a second 403 moves it to
            // 4, which stops.
            if (response.code() == 403) {
                return loadWallpaper(
                    context,
                    id,
                    source,
                    onFinish,
                    retryCount = retryCount + 2
                )
            }
            if (response.isSuccessful) {
                // A missing body is parsed as "{}".
                val json = JSONObject(response.body()?.string() ?: "{}")
                val wallpapers = listOf(json.toDyWallpaper())
                // database is lateinit, so it must already be assigned here or this access throws.
                database.dyWallpapersDao().insertOrUpdateWallpapers(wallpapers)
                for (wallpaper in wallpapers) {
                    // These flags come from local preferences and are set after the insert.
                    wallpaper.isDownloaded = DyLocalPrefRepository.isDownloadedWallpaper(context, wallpaper.uuid)
                    wallpaper.isLiked = DyLocalPrefRepository.isLiked(context, TagType.Wallpaper, wallpaper.id)
                }
                val selectedWallPapers = wallpapers.filter { it.status == 1 }
                // If no wallpaper has status 1, first() throws, and the catch below reports that
                // error.
                val selectedWallpaper = selectedWallPapers.first()
                onFinish(null)
                return selectedWallpaper
            } else {
                val responseCode = response.code()
                val responseErrorMessage = response.errorBody()?.string()
                logMessage("code:$responseCode=> Response: $responseErrorMessage")
                if (response.code() == 401) {
                    // If the reset fails, execution falls through to the generic error at the end.
                    val isSuccess = resetClient(context)
                    if (isSuccess) {
                        return loadWallpaper(
                            context,
                            id,
                            source,
                            onFinish,
                            retryCount + 1
                        )
                    }
                }
            }
        } catch (e: Exception) {
            logMessage("Error while loading themes: ${e.message}")
            onFinish(e.message ?: "code:=> Unknown error occurred")
            return null
        }
        // Reached for unsuccessful responses other than a 401 that was retried.
        onFinish("code:=> Unknown error occurred")
        return null
    }

    /*
     * Wraps a shared, lazily created IDyApiService client in two suspend calls: one fetches a
     * wallpaper's file path and the other likes a wallpaper. Both use the same scheme: check
     * connectivity, stop once retryCount reaches the cap, create the client on first use and recurse,
     * and recurse again on a 403. Failures go to the onFinish callback, and the call returns null.
     */
    private const val MAX_RETRY_ATTEMPTS = 3

    suspend fun downloadWallpaper(
        context: Context,
        id: Int,
        onFinish: suspend (String) -> Unit,
        retryCount: Int = 0
    ): String? {
        if (!context.isNetworkAvailable()) {
            onFinish("Theme $id=> No Internet connection")
            return null
        }

        // Traced: a first call at 0 creates the client and recurses at 1, and a 403 then jumps to
        // 3 and stops here. With a ready client, 0 gives 2 on a 403, then 4 after a second 403, so
        // at most two requests go out.
        if (retryCount >= MAX_RETRY_ATTEMPTS) {
            logMessage("Retry attempts exceeded, Please try again")
            onFinish("Theme  $id=> Retry attempts exceeded, Please try again")
            return null
        }
        // Initialise the client on first use, then retry the call
        apiService ?: if (init(context) == InitResult.SUCCESS) return downloadWallpaper(
            context,
            id,
            onFinish,
            retryCount + 1
        ) else {
            // An init failure reports the retry message, with no log.
            onFinish("Theme  $id=> Retry attempts exceeded, Please try again")
            return null
        }

        try {
            // The elvis branch above returns whenever apiService is null, so the non-null
            // assertion holds.
            val res = apiService!!.downloadWallpaper(wallId = id)
            if (res.code() == 403) {
                return downloadWallpaper(context, id, onFinish, retryCount + 2)
            }

            if (res.isSuccessful) {
                // A missing body is parsed as an empty object, so a missing path still yields a
                // string, not null.
                val data = JSONObject(res.body()?.string() ?: "{}")
                return data.optString("filepath")
            } else {
                val message = "code:${res.code()}=> Response: ${res.errorBody()?.string()}"
                logMessage(message)

                onFinish(message)
            }

        } catch (e: Exception) {
            logMessage("Error while loading themes: ${e.message}")
            // Exceptions, including malformed JSON, are both logged and reported.
            onFinish(e.message ?: "code:=> Unknown error occurred")
        }
        return null
    }

    suspend fun likeWallpaper(
        context: Context,
        id: Int,
        onFinish: suspend (String) -> Unit,
        retryCount: Int = 0
    ): String? {
        if (!context.isNetworkAvailable()) {
            onFinish("Theme $id=> No Internet connection")
            return null
        }

        if (retryCount >= MAX_RETRY_ATTEMPTS) {
            logMessage("Retry attempts exceeded, Please try again")
            onFinish("Theme  $id=> Retry attempts exceeded, Please try again")
            return null
        }
        // Initialise the client on first use, then retry the call
        apiService ?: if (init(context) == InitResult.SUCCESS) return likeWallpaper(
            context,
            id,
            onFinish,
            retryCount + 1
        ) else {
            onFinish("Theme  $id=> Retry attempts exceeded, Please try again")
            return null
        }

        try {
            val res = apiService!!.likeWallpaper(wallId = id)
            if (res.code() == 403) {
                return likeWallpaper(context, id, onFinish, retryCount + 2)
            }

            if (res.isSuccessful) {
                // A fixed marker; the response body is ignored.
                return "success"
            } else {
                // Unlike downloadWallpaper, a failed response is only logged here, and the caller
                // just gets null.
                logMessage("code:${res.code()}=> Response: ${res.errorBody()?.string()}")
            }

        } catch (e: Exception) {
            logMessage("Error while loading themes: ${e.message}")
            onFinish(e.message ?: "code:=> Unknown error occurred")
        }
        return null
    }

    /*
     * Fetches one page of icon packs over the network, parses the JSON into entities, saves them
     * through the database DAO and hands the list to the caller's callback. Before the callback, each
     * pack gets local download and like flags. Outcomes are reported through onFinish, either as the
     * packs with a null error or as an empty list with a message. Recovery paths call getIconPacks
     * again with a higher retryCount, and the client is set up lazily on first use.
     */
    /**
     * Retrieves Icon Packs from the API and updates the database.
     *
     * @param context Context of the app.
     * @param page Number of page requested.
     * @param onFinish Callback function to be called once the data is fetched.
     * @param retryCount Number of times the request has been retried.
     */
    suspend fun getIconPacks(
        context: Context,
        page: Int,
        onFinish: suspend (List<DyIconPackEntity>, String?) -> Unit,
        retryCount: Int = 0
    ) {
        if (!context.isNetworkAvailable()) {
            onFinish(listOf(), "IconPacks=> No Internet connection")
            return
        }

        // Bounds the recursive retries, because every retry raises retryCount.
        if (retryCount >= 3) {
            logMessage("IconPacks=> Retry attempts exceeded, Please try again")
            onFinish(listOf(), "IconPacks=> Retry attempts exceeded, Please try again")
            return
        }

        // The property is copied into a local so that the null check smart-casts it.
        if (apiService == null) {
            if (init(context) == InitResult.SUCCESS) {
                getIconPacks(context, page, onFinish, retryCount + 1)
            } else onFinish(listOf(), "IconPacks=> Error initializing")
            return
        }

        try {
            val responseBody = apiService!!.getIconPacks( page)
            // A 403 costs two retries: from 0 the call retries at 2, and a second 403 reaches 4
            // and stops at the limit check.
            if (responseBody.code() == 403) {
                getIconPacks(context, page, onFinish, retryCount + 2)
            } else if (responseBody.isSuccessful) {
                // A missing body becomes an empty object, so getJSONArray finds no icons array and
                // throws, which lands in the catch.
                val initIconPacksResponse = responseBody.body()?.string() ?: "{}"
                val jsonObject = JSONObject(initIconPacksResponse)
                val total = jsonObject.optInt("total")
                val currentPage = jsonObject.optInt("page")
                val pageSize = jsonObject.optInt("pageSize")

                val iconsArray = jsonObject.getJSONArray("icons")
                val iconPacks = mutableListOf<DyIconPackEntity>()
                for (i in 0 until iconsArray.length()) {
                    // Null or non-object entries are skipped rather than failing the page.
                    val item = iconsArray.optJSONObject(i) ?: continue
                    iconPacks.add(item.toIconPack())
                }

                database.dyIconPacksDao().insertIconPacks(iconPacks)
                // The flags are set after the insert call, on the same objects that go to
                // onFinish.
                for (iconPack in iconPacks) {
                    iconPack.isDownloaded = DyLocalPrefRepository.isDownloadedIconPack(
                        context, iconPack.uuid
                    )
                    iconPack.isLiked = DyLocalPrefRepository.isLiked(
                        context, TagType.IconPack, iconPack.id
                    )
                }
                onFinish(iconPacks, null)
            } else {
                logMessage(
                    "code:" + responseBody.code() + "=> Response: " + responseBody.errorBody()?.string()
                )
                when (responseBody.code()) {
                    401 -> {
                        // On a 401 the call retries only if resetting the client reports success.
                        if (resetClient(context)) {
                            getIconPacks(context, page, onFinish, retryCount + 1)
                        } else {
                            onFinish(listOf(), "code:=> Unknown error occurred")
                        }
                    }

                    else -> onFinish(listOf(), "code:=> Unknown error occurred")
                }
            }
        } catch (e: Exception) {
            // This catches network, JSON and DAO failures alike and turns them into an empty-list
            // callback.
            logMessage("Error while loading icon packs: " + e.message)
            onFinish(listOf(), e.message ?: "code:=> Unknown error occurred")
        }
    }

    /*
     * Fetches one page of icon packs from a remote service, saves them to the local database and
     * passes them to a suspend callback. The entry point first checks connectivity and a retry budget.
     * If apiService is still null it sets it up through init, and then calls getIconPacksParts.
     * Responses of 403, and 401 when resetClient succeeds, make the method call itself again with a
     * higher retry count. The shared state is apiService plus the lateinit database, which is only
     * read when a response succeeds.
     */
    private const val NO_INTERNET = "=> No Internet connection"
    private const val UNKNOWN_ERROR = "=> Unknown error occurred"
    /**
     * This is the retry budget. A 403 adds 2, so two 403s in a row go 0 to 2 to 4 and stop after
     * two requests. A 401 adds 1, so it allows up to three requests.
     */
    private const val RETRY_MAX_COUNT = 3
    private const val RETRY_FORBIDDEN_EXTRA = 2
    private const val RETRY_UNAUTHORIZED_EXTRA = 1
    private const val RETRY_ATTEMPTS_EXCEEDED = "=> Retry attempts exceeded, Please try again"


    // Loads one page of icon packs. Handles retries, re-initialisation and error responses,
    // stores the results and reports them through the callback.
    suspend fun getPartsIconPacks(
        context: Context,
        parts: String,
        page: Int,
        onFinish: suspend (response: List<DyIconPackEntity>, total: Int, totalIcons: Int, error: String?) -> Unit, // Callback to handle the response. Returns (iconPackList, totalPages, totalIconsCount, errorMessage).
        retryCount: Int = 0
    ) {
        if (isNetworkAvailable(context).not()) {
            onFinish(emptyList(), 0, 0, "IconPacks$NO_INTERNET")
            return
        }
        // This check runs before init, so reaching the budget always ends with the exceeded
        // message rather than another attempt.
        if (retryCount >= RETRY_MAX_COUNT) {
            //If retryCount >= RETRY_MAX_COUNT, exit the function.
            logMessage("IconPacks$RETRY_ATTEMPTS_EXCEEDED")
            onFinish(emptyList(), 0, 0, "IconPacks$RETRY_ATTEMPTS_EXCEEDED")
            return
        }

        // When init does not return SUCCESS, the method returns Unit and onFinish is not called.
        apiService ?: return if (init(context) == InitResult.SUCCESS) {
            getPartsIconPacks(
                context,
                parts,
                page,
                onFinish,
                retryCount + 1//If apiService is not initialized and init(context) returns InitResult.SUCCESS, then a recursive call to getPartsIconPacks() is made with retryCount incremented by 1
            )
        } else
            Unit

        try {
            val response = apiService!!.getIconPacksParts(parts, page)
            // The 403 check comes before isSuccessful, so a forbidden response is retried without
            // its error body being logged.
            if (response.code() == 403) {
                //If the response code is 403 (Forbidden)
                getPartsIconPacks(
                    context,
                    parts,
                    page,
                    onFinish,
                    retryCount + RETRY_FORBIDDEN_EXTRA,//increases retryCount by 2
                )
                return
            }
            if (response.isSuccessful.not()) {
                val code = response.code()
                val errorMessage = response.errorBody()?.string()
                logMessage("code:$code=> Response: $errorMessage")
                // A 401 is retried only when resetClient returns true. Any other failed response
                // falls through to the UNKNOWN_ERROR report at the end.
                if (code == 401 && resetClient(context)) {
                    getPartsIconPacks(
                        context,
                        parts,
                        page,
                        onFinish,
                        retryCount + RETRY_UNAUTHORIZED_EXTRA
                    )
                    return
                }
            } else {
                //create a list of DyIconPackEntity to store the data from the response
                val iconPackList = mutableListOf<DyIconPackEntity>()
                //analyze response as a JSONObject
                val jsonResponse = JSONObject(response.body()?.string() ?: "{}")
                val totalPages = jsonResponse.optInt("totalPages")
                val currentPage = jsonResponse.optInt("currentPage")
                val iconsArray = jsonResponse.getJSONArray("icons")
                val totalIconsCount = jsonResponse.optInt("totalIconsCount")
                //iterate through the array of icon packs
                repeat(iconsArray.length()) { index ->
                    val iconObject = iconsArray.optJSONObject(index) ?: return@repeat
                    iconPackList.add(iconObject.toIconPack())
                }

                database.dyIconPacksDao().insertIconPacks(iconPackList)

                // Flags are set after the insert, from local preferences: downloaded is looked up
                // by uuid and liked by id.
                iconPackList.forEach {
                    it.isDownloaded =
                        DyLocalPrefRepository.isDownloadedIconPack(context, it.uuid)
                    it.isLiked = DyLocalPrefRepository.isLiked(context, TagType.IconPack, it.id)
                }

                onFinish(iconPackList, totalPages, totalIconsCount, null)
                return
            }
        } catch (e: Exception) {
            logMessage("Error while loading icon packs: ${e.message}")

            // An exception whose message is null is reported as UNKNOWN_ERROR.
            val error = e.message ?: UNKNOWN_ERROR

            onFinish(emptyList(), 0, 0, error)
            return
        }
        // Unsuccessful response that was not recovered by a retry
        onFinish(emptyList(), 0, 0, UNKNOWN_ERROR)
    }

    // This file shows part of the DyApiService object: the retrying load of the icon packs
    // for one category, which reads them from the API and stores them in the database.
    /**
     * Retries share one budget in retryCount: a 403 adds 2 and a missing service adds 1, and the
     * call gives up once the count reaches 3. Every failure returns an empty list instead of
     * throwing.
     */
    suspend fun getIconPacksByCategoryId(
        context: Context,
        categoryId: Int,
        retryCount: Int = 0
    ): List<DyIconPackEntity> {
        if (!context.isNetworkAvailable()) {
            return emptyList()
        }
        // Starting from 0, a second 403 brings the count to 4, so only two requests are made.
        if (retryCount >= 3) {
            logMessage("Retry attempts exceeded, Please try again")
            return emptyList()
        }
        apiService?.let { service ->
            try {
                val response = service.getIconPacksByCategoryId(categoryId)
                if (response.code() == 403) {
                    // Adding 2 means a 403 costs twice as much of the budget as re-initialising.
                    return getIconPacksByCategoryId(context, categoryId, retryCount + 2)
                }
                if (!response.isSuccessful) {
                    logMessage("code:${response.code()}=> Response: ${response.errorBody()?.string()}")
                    return emptyList()
                }
                val list = arrayListOf<DyIconPackEntity>()
                // A null body is parsed as an empty array, so the category count is still written,
                // as 0.
                val body = response.body()?.string() ?: "[]"
                val jsonArray = JSONArray(body)
                for (i in 0 until jsonArray.length()) {
                    // Array entries that are not JSON objects are skipped and do not add to the
                    // count.
                    jsonArray.optJSONObject(i)?.let {
                        list.add(it.toIconPack())
                    }
                }
                database.dyCategoriesDao().updateCategoryCount(categoryId, list.size, TagType.IconPack)
                database.dyIconPacksDao().insertIconPacks(list)
                // The downloaded and liked flags come from local preferences and are set only
                // after the database write.
                list.forEach {
                    it.isDownloaded = DyLocalPrefRepository.isDownloadedIconPack(context, it.uuid)
                    it.isLiked = DyLocalPrefRepository.isLiked(context, TagType.IconPack, it.id)
                }
                return list
            } catch (e: Exception) {
                // Exceptions are not retried; control falls through to the empty result below.
                logMessage("Error while loading icons: ${e.message}")
            }
        } ?: run {
            // init() runs with its default second argument, and only SUCCESS leads to a retry.
            val result = init(context)
            if (result != InitResult.SUCCESS) {
                return emptyList()
            }
            return getIconPacksByCategoryId(context, categoryId, retryCount + 1)
        }
        return emptyList()
    }

    /*
     * Fetches icon pack data from a remote service and, for downloads, the file path it returns. Both
     * functions check connectivity and a retry cap first, then use the service held in apiService;
     * while that field is null, init is called and on success the function calls itself with the
     * counter raised by 1. A 403 response retries with the counter raised by 2, and other failures end
     * with null. Errors reach the caller as a message through onFinish, and onFinish(null) signals
     * success.
     */
    // Suspending functions that load and download icon packs, retrying on failure and
    // reporting errors through a callback.
    suspend fun loadIconPack(context: Context, id: String, source: String?, onFinish: suspend (String?) -> Unit, retryCount: Int = 0): DyIconPackEntity? {
        if (!context.isNetworkAvailable()) {
            onFinish("Theme $id=> No Internet connection")
            return null
        }
        // The cap counts weighted attempts: starting at 0, two 403 responses give 0→2→4, and the
        // third call stops here; an init round followed by one 403 gives 0→1→3.
        if (retryCount >= 3) {
            logMessage("Retry attempts exceeded, Please try again")
            onFinish("Theme  $id=> Retry attempts exceeded, Please try again")
            return null
        }
        // The recursive call re-reads apiService, which only a successful init leaves non-null; if
        // init fails, null is returned at once.
        val service = apiService ?: if (init(context) == InitResult.SUCCESS) {
            return loadIconPack(context, id, source, onFinish, retryCount + 1)
        } else {
            return null
        }
        try {
            val response = service.getIconPack(id)
            when {
                response.code() == 403 -> {
                    return loadIconPack(context, id, source, onFinish, retryCount + 2)
                }
                response.isSuccessful -> {
                    // A missing body is parsed as an empty JSON object rather than failing on
                    // null.
                    val responseBody = response.body()?.string() ?: "{}"
                    val data = JSONObject(responseBody).toIconPack()
                    // Success is reported before the database insert, so an insert error still
                    // reaches the catch and calls onFinish a second time.
                    onFinish(null)
                    val result = listOf(data)
                    database.dyIconPacksDao().insertIconPacks(result)
                    // The downloaded and liked flags come from local preferences and are set on
                    // the returned entity after it is inserted.
                    result.forEach { entity ->
                        entity.isDownloaded = DyLocalPrefRepository.isDownloadedIconPack(context, entity.uuid)
                        entity.isLiked = DyLocalPrefRepository.isLiked(context, TagType.IconPack, entity.id)
                    }
                    return result.first()
                }
                else -> {
                    // The full error body is logged, while the caller gets only a generic message.
                    logMessage("code:${response.code()}=> Response: ${response.errorBody()?.string()}")
                    onFinish("code:=> Unknown error occurred")
                    return null
                }
            }
        } catch (e: Exception) {
            logMessage("Error while loading themes: ${e.message}")
            // Falls back to a generic message when the exception carries none.
            onFinish(e.message ?: "code:=> Unknown error occurred")
            return null
        }
    }

    suspend fun downloadIconPack(context: Context, id: Int, onFinish: suspend (String?) -> Unit, retryCount: Int = 0): String? {
        if (!context.isNetworkAvailable()) {
            onFinish("Theme $id=> No Internet connection")
            return null
        }
        if (retryCount >= 3) {
            logMessage("Retry attempts exceeded, Please try again")
            onFinish("Theme  $id=> Retry attempts exceeded, Please try again")
            return null
        }
        val service = apiService ?: if (init(context) == InitResult.SUCCESS) {
            return downloadIconPack(context, id, onFinish, retryCount + 1)
        } else {
            // Unlike loadIconPack, an init failure here is reported to the caller before returning
            // null.
            onFinish("Theme  $id=> Retry attempts exceeded, Please try again")
            return null
        }
        try {
            val response = service.downloadIconPack(id)
            when {
                response.code() == 403 -> {
                    return downloadIconPack(context, id, onFinish, retryCount + 2)
                }
                response.isSuccessful -> {
                    val responseBody = response.body()?.string() ?: "{}"
                    // The result is the filepath field of the response JSON; no other fields are
                    // read.
                    return JSONObject(responseBody).optString("filepath")
                }
                else -> {
                    // The error body can only be read once
                    val message = "code:${response.code()}=> Response: ${response.errorBody()?.string()}"
                    logMessage(message)
                    onFinish(message)
                    return null
                }
            }
        } catch (e: Exception) {
            logMessage("Error while loading themes: ${e.message}")
            onFinish(e.message ?: "code:=> Unknown error occurred")
            return null
        }
    }

    /*
     * Sends a like request for an icon pack through a shared API service and reports failures through
     * a suspend callback. Each call checks connectivity and a retry budget, sets up the service when
     * absent and then calls itself again, so retries recurse and share one attempt counter.
     */
    suspend fun likeIconPack(
        context: Context,
        id: Int,
        onFinish: suspend (String) -> Unit,
        retryCount: Int = 0
    ) : String? {
        if (!isNetworkAvailable(context)) {
            val msg = "Theme $id=> No Internet connection"
            onFinish.invoke(msg)
            return null
        }

        // Counts 0 to 2 proceed. For example, a 403 at count 1 recurses with 3 and stops here.
        if (retryCount >= 3) {
            val msg = "Retry attempts exceeded, Please try again"
            logMessage(msg)
            val msg2 = "Theme  $id=> $msg"
            onFinish.invoke(msg2)
            return null
        }
        // A missing service triggers init. Success spends one attempt on the recursive call, and
        // failure reports through onFinish and returns null.
        val call = apiService ?: run {
            val result = init(context)
            if (result != InitResult.SUCCESS) {
                val msg2 = "Theme  $id=> Retry attempts exceeded, Please try again"
                onFinish.invoke(msg2)
                return null
            }
            return likeIconPack(context, id, onFinish, retryCount + 1)
        }
        return try {
            val responseBody = call.likeIconPack(id)
            // A 403 response is retried, counting as two attempts
            if(responseBody.code()==403) {
                return likeIconPack(context, id, onFinish, retryCount + 2)
            }
            // Non-403 errors are only logged and return null without calling onFinish.
            if (responseBody.isSuccessful) {
                "success"
            } else {
                val code = responseBody.code()
                val errorText = responseBody.errorBody()?.string()
                logMessage("code:$code=> Response: $errorText")
                null
            }
        } catch (e: Exception) {
            logMessage("Error while loading themes: ${e.message}")
            // Falls back to fixed text when the exception carries no message.
            onFinish.invoke(e.message?:"code:=> Unknown error occurred")
            null
        }

    }

    /*
     * Copies a remote theme catalogue into the local database. One suspend entry point checks
     * connectivity and a retry budget, creates the shared API client when needed, fetches the master
     * JSON, and replaces the stored categories, tags and colours of the Theme type. The object holds
     * shared state: the database must be assigned before any call, the client is built on demand and
     * can be rebuilt after a 401, and a flag marks an initialization in progress. Every retry calls
     * the same method again with a higher count, so the count check limits how deep the recursion
     * goes.
     */
    // Fetches the theme master data and stores its categories, tags and colours.
    // Returns null on success, otherwise an error message.
    suspend fun loadThemeMaster(context: Context, retryCount: Int = 0): String? {


        if (!isNetworkAvailable(context)) {
            return "Theme Master=> No Internet connection"
        }

        // The budget allows counts 0, 1 and 2 and stops at 3 or more. Starting from 0, a 403 moves
        // to 2 and a second 403 moves to 4, which ends here.
        if (retryCount >= 3) {
            logMessage("Theme Master=> Retry attempts exceeded, Please try again")
            return "Theme Master=> Retry attempts exceeded, Please try again"
        }

        // A fixed delay, not a join: after two seconds the code goes on whether or not the other
        // initialization has finished.
        if (initializing) {
            delay(2000)// wait for the running initialization
        }

        // A successful init uses one attempt, because the recursive call passes retryCount + 1.
        if (apiService == null) {
            return if (init(context) == InitResult.SUCCESS) {
                loadThemeMaster(context, retryCount + 1)
            } else {
                "Error initializing"
            }
        }

        return try {
            var s = ""
            val response = apiService!!.getThemesMaster()


            // A 403 uses two attempts of the budget instead of one.
            if (response.code() == 403) {
                return loadThemeMaster(context, retryCount + 2)
            } else if (response.isSuccessful) {
                val responseBody: ResponseBody? = response.body()
                // A null body becomes an empty object, so each optJSONArray below falls back to an
                // empty array, nothing is stored, and the method still returns null.
                s = responseBody?.string() ?: "{}"
                val data = JSONObject(s)
                val jTags: JSONArray = data.optJSONArray("tags") ?: JSONArray()
                val jCategories: JSONArray = data.optJSONArray("categories") ?: JSONArray()
                val jColors: JSONArray = data.optJSONArray("colors") ?: JSONArray()
                val storageUrl = data.optString("storage_server_url")
                // Unlike the three arrays above, this one stays nullable, and when it is absent no
                // disabled themes are written.
                val disabledIds = data.optJSONArray("inactiveThemeIds")

                logMessage("Theme:storageUrl: $storageUrl  ,c: ${jCategories.length()}, c:${jColors.length()} , t:${jTags.length()} ")
                // Each inactive id becomes a disabled-theme entity through toDisabledTheme, and
                // the whole list goes to insertOrUpdateThemes in one call.
                disabledIds?.toIntList()?.let { ids ->
                    database.dyThemesDao().insertOrUpdateThemes(ids.map { id -> id.toDisabledTheme() }.toList())
                }
                // commit() writes synchronously before the category parsing starts.
                val prefs = context.getSharedPreferences("dyThemeApp", Context.MODE_PRIVATE)
                prefs.edit().putString("storage_url_Theme", storageUrl).commit()
                val tagType = TagType.Theme
                val categoryList = ArrayList<DyCategoryEntity>()

                // An entry is skipped only when its status is explicitly false, since a missing
                // status defaults to true.
                for (i in 0 until jCategories.length()) {
                    val cObj: JSONObject = jCategories.optJSONObject(i)
                    val status = cObj.optBoolean("status", true)
                    if (status) {
                        // Each field reads a specific key first and uses a generic one when that
                        // value is 0 or empty. For example, {"id":7} gives 7 and
                        // {"categoryId":5,"id":7} gives 5, but a real categoryId of 0 also falls
                        // through to id.
                        val id = cObj.optInt("categoryId").let {
                            if (it == 0) cObj.optInt("id") else it
                        }
                        val name = cObj.optString("categoryName").let {
                            if (it.isEmpty()) cObj.optString("name") else it
                        }

                        val tCount = cObj.optInt("themeCount").let {
                            if (it == 0) cObj.optInt("count") else it
                        }

                        val createdAt = cObj.optString("createdAt").parseTimeToMs()
                        val ip = cObj.optString("imagePath")
                        categoryList.add(
                            DyCategoryEntity(
                                id = id, name = name, imagePath = ip, time = createdAt, type = tagType,
                                count = tCount
                            )
                        )
                    }
                }


                // The delete-then-insert runs only for a non-empty list, so a response whose
                // categories are empty or all inactive keeps the categories stored earlier.
                if (categoryList.isNotEmpty()) {
                    database.dyCategoriesDao().deleteAllByType(tagType)
                    database.dyCategoriesDao().insertCategories(categoryList)
                }

                val tagList: ArrayList<DyTagsEntity> = ArrayList()
                // Tags are parsed the same way as categories, with tagId and tagName as the
                // specific keys, and they have no image path.
                for (i in 0 until jTags.length()) {
                    val cObj = jTags.optJSONObject(i)
                    val status = cObj.optBoolean("status", true)
                    if (status) {

                        val id = cObj.optInt("tagId").let {
                            if (it == 0) cObj.optInt("id") else it
                        }
                        val name = cObj.optString("tagName").let {
                            if (it.isEmpty()) cObj.optString("name") else it
                        }
                        val tCount = cObj.optInt("themeCount").let {
                            if (it == 0) cObj.optInt("count") else it
                        }
                        val createdAt = cObj.optString("createdAt").parseTimeToMs()
                        tagList.add(DyTagsEntity(id = id, name = name, time = createdAt, type = tagType, count = tCount))
                    }
                }


                // Same guard as for categories, so an empty tag list leaves the stored tags in
                // place.
                if (tagList.isNotEmpty()) {
                    database.dyTagsDao().deleteAllByType(tagType)
                    database.dyTagsDao().insertTags(tagList.toList())
                }

                val colorList: ArrayList<DyColorsEntity> = ArrayList()

                for (i in 0 until jColors.length()) {
                    val cObj = jColors.optJSONObject(i)
                    val status = cObj.optBoolean("status", true)
                    if (status) {

                        val id = cObj.optInt("colorId").let {
                            if (it == 0) cObj.optInt("id") else it
                        }
                        val name = cObj.optString("colorName").let {
                            if (it.isEmpty()) cObj.optString("name") else it
                        }
                        val tCount = cObj.optInt("themeCount").let {
                            if (it == 0) cObj.optInt("count") else it
                        }
                        val createdAt = cObj.optString("createdAt").parseTimeToMs()
                        // The hex code is stored exactly as received.
                        val hexCode = cObj.optString("hexCode")
                        colorList.add(
                            DyColorsEntity(
                                id = id, name = name, hexCode = hexCode, time = createdAt, type = tagType,
                                count = tCount
                            )
                        )
                    }
                }


                // Same guard again, so the stored colours change only when at least one active
                // colour arrived.
                if (colorList.isNotEmpty()) {
                    database.dyColorsDao().deleteAllByType(tagType)
                    database.dyColorsDao().insertColors(colorList.toList())
                }
                // Null is the success value the caller checks for.
                null
            } else {
                logMessage("code:${response.code()}=> Response: ${response.errorBody()?.string()}")
                // Only a 401 leads to a client reset and a retry that uses one attempt; every
                // other error code returns the generic message without retrying.
                if (response.code() == 401) {
                    if (resetClient(context)) {
                        loadThemeMaster(context, retryCount + 1)
                    } else {
                        "code:=> Unknown error occurred"
                    }
                } else {
                    "code:=> Unknown error occurred"
                }
            }

        } catch (e: Exception) {
            // Any exception ends up here, including one thrown after some tables were already
            // replaced. Those replacements stay in place, and the caller receives the exception's
            // message.
            logMessage("Error while loading icon packs: ${e.message}")
            e.message ?: "code:=> Unknown error occurred"
        }
    }

    /*
     * Fetches the wallpaper master JSON and mirrors its inactive wallpaper ids, categories, tags and
     * colors into the local database. loadWallpaperMaster returns null on success and a message string
     * on any failure. It retries by calling itself with a larger retryCount: after init succeeds,
     * after a 403, or after resetClient succeeds on a 401. The object's shared state (apiService,
     * initializing, database) is read on every call. The database must be assigned before a successful
     * response is processed, because lateinit access before assignment throws.
     */
    /**
     * Every retry path adds to retryCount, and reaching 3 stops recursion. For example, 0 → 401
     * reset → 1 → 403 → 3 ends with the retry message.
     */
    suspend fun loadWallpaperMaster(
        context: Context,
        retryCount: Int = 0
    ): String? {
        // The network check comes before the retry limit, so an offline device gets the connection
        // message whatever the count.
        if (!context.isNetworkAvailable()) return "Wallpaper Master=> No Internet connection"
        if (retryCount >= 3) logMessage("Wallpaper Master=> Retry attempts exceeded, Please try again")
        if (retryCount >= 3) return "Wallpaper Master=> Retry attempts exceeded, Please try again"
        // A single fixed two-second pause; the flag is not checked again afterwards.
        if (initializing) {
            delay(2000)
        }
        if (apiService == null) {
            // A successful init counts as one attempt.
            return if (init(context) == InitResult.SUCCESS)
                loadWallpaperMaster(context, retryCount + 1)
            else "Error initializing"
        }
        try {
            val response = apiService!!.getWallpaperMaster()
            // A 403 costs two attempts, so repeated 403s allow at most two requests: 0 → 2 → 4,
            // and 4 stops.
            if (response.code() == 403) {
                return loadWallpaperMaster(context, retryCount + 2)
            }
            if (response.isSuccessful) {
                // A null body becomes an empty object, so every array is empty, no table is
                // replaced, and the call still reports success.
                val data = response.body()?.let { JSONObject(it.string()) } ?: JSONObject("{}")
                val tagsArray = data.optJSONArray("tags") ?: JSONArray()
                val categoriesArray = data.optJSONArray("categories") ?: JSONArray()
                val colorsArray = data.optJSONArray("colors") ?: JSONArray()
                // A missing key gives the library's default string rather than null, and that
                // default is what gets stored.
                val storageUrl = data.optString("storage_server_url")
                // Store inactive wallpaper ids as disabled wallpapers
                data.optJSONArray("inactiveWallpaperIds")?.let {
                    // These rows are upserted before the category, tag and color sections, so they
                    // are saved even if parsing fails later.
                    it.toIntList().run {
                        database.dyWallpapersDao().insertOrUpdateWallpapers(this.map {
                            it.toDisabledWallpaper()
                        })
                    }
                }
                logMessage("WALL:storageUrl: $storageUrl  ,c: ${categoriesArray.length()}, c:${colorsArray.length()} , t:${tagsArray.length()} ")
                val sharedPreferences = context.getSharedPreferences("dyThemeApp", Context.MODE_PRIVATE)
                // commit writes synchronously, so the URL is saved before any database replacement
                // begins.
                sharedPreferences.edit().putString("storage_url_Wallpaper", storageUrl).commit()
                // All three replacements below are limited to the Wallpaper tag type, so rows of
                // other types are left alone.
                val currentTagType = TagType.Wallpaper
                // categoriesArray
                categoriesArray.run {
                    mutableListOf<DyCategoryEntity>().apply {
                        for (i in 0 until length()) {
                            val obj = optJSONObject(i)
                            // A missing status counts as active; only an explicit false drops the
                            // entry.
                            val isActive = obj.optBoolean("status", true)
                            if (!isActive) continue
                            add(
                                DyCategoryEntity(
                                    id = obj.optInt("categoryId").let {
                                        // Either id key is accepted. {"id":7} gives 7, and
                                        // {"categoryId":5,"id":7} gives 5.
                                        if (it == 0) obj.optInt("id") else it
                                    },
                                    name = obj.optString("categoryName").let {
                                        if (it.isEmpty()) obj.optString("name") else it
                                    },
                                    count = obj.optInt("wallpaperCount").let {
                                        if (it == 0) obj.optInt("count") else it
                                    },
                                    time = obj.optString("createdAt").parseTimeToMs(),
                                    type = currentTagType,
                                    imagePath = obj.optString("imagePath")
                                )
                            )
                        }
                    }
                }.run {
                    // An empty list leaves the stored categories as they are, so a response with
                    // no active categories keeps the previous data instead of clearing it.
                    if (this.isNotEmpty()) {
                        // Step 1: Delete all entries matching the current dyTagType
                        database.dyCategoriesDao().deleteAllByType(currentTagType)
                        // Step 2: Insert new items
                        database.dyCategoriesDao().insertCategories(this)
                    }
                }


                // tagsArray
                tagsArray.run {
                    // Same mapping rules as categories, with no image path.
                    mutableListOf<DyTagsEntity>().apply {
                        for (i in 0 until length()) {
                            val obj = optJSONObject(i)
                            val isActive = obj.optBoolean("status", true)
                            if (!isActive) continue
                            add(
                                DyTagsEntity(
                                    id = obj.optInt("tagId").let {
                                        if (it == 0) obj.optInt("id") else it
                                    },
                                    name = obj.optString("tagName").let {
                                        if (it.isEmpty()) obj.optString("name") else it
                                    },
                                    count = obj.optInt("wallpaperCount").let {
                                        if (it == 0) obj.optInt("count") else it
                                    },
                                    time = obj.optString("createdAt").parseTimeToMs(),
                                    type = currentTagType
                                )
                            )
                        }
                    }
                }.run {
                    // As with categories, an empty list keeps the existing Wallpaper tags.
                    if (this.isNotEmpty()) {
                        // Step 1: Delete all entries matching the current dyTagType
                        database.dyTagsDao().deleteAllByType(currentTagType)
                        // Step 2: Insert new items
                        database.dyTagsDao().insertTags(this)
                    }
                }


                // colorsArray
                colorsArray.run {
                    mutableListOf<DyColorsEntity>().apply {
                        for (i in 0 until length()) {
                            val obj = optJSONObject(i)
                            val isActive = obj.optBoolean("status", true)
                            if (!isActive) continue
                            add(
                                DyColorsEntity(
                                    id = obj.optInt("colorId").let {
                                        if (it == 0) obj.optInt("id") else it
                                    },
                                    name = obj.optString("colorName").let {
                                        if (it.isEmpty()) obj.optString("name") else it
                                    },
                                    hexCode = obj.optString("hexCode"),
                                    count = obj.optInt("wallpaperCount").let {
                                        if (it == 0) obj.optInt("count") else it
                                    },
                                    time = obj.optString("createdAt").parseTimeToMs(),
                                    type = currentTagType
                                )
                            )
                        }
                    }
                }.run {
                    // Old Wallpaper colors are removed only when a replacement list exists.
                    if (this.isNotEmpty()) {
                        // Step 1: Delete all entries matching the current dyTagType
                        database.dyColorsDao().deleteAllByType(currentTagType)
                        // Step 2: Insert new items
                        database.dyColorsDao().insertColors(this)
                    }
                }
                // Null is the success signal for callers; any non-null value is an error message.
                return null
            } else {
                // The error body is read here, so it is consumed before the status code is
                // examined.
                this.logMessage("code:${response.code()}=> Response: ${response.errorBody()?.string()}")
                return when (response.code()) {
                    401 -> {
                        // unauthorized, reset the Client
                        if (resetClient(context)) {
                            loadWallpaperMaster(context, retryCount + 1)
                        } else {
                            return "code:=> Unknown error occurred"
                        }
                    }
                    else -> {
                        return "code:=> Unknown error occurred"
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure in the request, JSON parsing or database writes lands here and ends the
            // call without a retry.
            logMessage("Error while loading icon packs: ${e.message}")
            // Used when the exception carries no message, so the caller always receives a non-null
            // string.
            return e.message ?: "code:$=> Unknown error occurred"
        }
    }

    /*
     * Fetches the icon-pack master data from the remote API and mirrors it into the local database,
     * returning null on success or a message string on failure. The response feeds three passes that
     * rebuild the icon-pack categories, tags and colors. It also stores inactive icon ids as disabled
     * packs and saves the storage server URL to shared preferences. The client is created lazily
     * through init, reset on a 401, and every retry is a recursive call with a growing counter. The
     * database field must be assigned before the first call.
     */
    suspend fun loadIconPackMaster(context: Context, retryCount: Int = 0): String? {
        if(!isNetworkAvailable(context)) return "IconPack Master=> No Internet connection"

        // Only retryCount values 0, 1 and 2 reach the request, so a call started at 0 makes at
        // most three attempts.
        if (retryCount >= 3) {
            logMessage("IconPacks Master=> Retry attempts exceeded, Please try again")
            return "IconPacks Master=> Retry attempts exceeded, Please try again"
        }

        if(initializing) delay(2000)
        if(apiService == null){
            val result = init(context)
            if(result != InitResult.SUCCESS) return "Error initializing"
            // The retry after a successful init uses up one attempt, so a call started at 0 has
            // two left.
            return loadIconPackMaster(context, retryCount+1)
        }
        try {
            val response = apiService!!.getIconPackMaster()
            when(response.code()){
                403 ->{
                    // A 403 uses up two attempts: from 0 it retries at 2, and a second 403 jumps
                    // to 4, which stops at the limit.
                    return loadIconPackMaster(context, retryCount+2)
                }
            }
            val jsonObject: JSONObject
            val tags: JSONArray
            val categories: JSONArray
            val colors: JSONArray
            // API call successful
            if (response.isSuccessful) {
                // A missing body is parsed as an empty object, so all three arrays come out empty
                // and no stored rows are replaced.
                jsonObject = JSONObject(response.body()?.string() ?: "{}")
                tags = jsonObject.optJSONArray("tags") ?: JSONArray()
                categories = jsonObject.optJSONArray("categories") ?: JSONArray()
                colors = jsonObject.optJSONArray("colors") ?: JSONArray()
                val storageUrl = jsonObject.optString("storage_server_url")
                // Inactive ids are upserted as disabled icon-pack entries before the lists below
                // are processed.
                jsonObject.optJSONArray("inactiveIconsIds")?.let {
                    database.dyIconPacksDao().insertOrUpdateIconPacks(it.toIntList().map {
                        it.toDisabledIconPack()
                    }.toList())
                }
                // commit writes synchronously before any list is parsed, so the URL is kept even
                // if a later step throws.
                context.getSharedPreferences("dyThemeApp", Context.MODE_PRIVATE).edit().putString("storage_url_IconPack", storageUrl).commit()
            }
            else {
                val errorMsg = "code:${response.code()}=> Response: ${response.errorBody()?.string()}"
                logMessage(errorMsg)
                when(response.code()){
                    401 -> {
                        // The call retries only when resetClient returns true; otherwise it falls
                        // through to the generic message.
                        if(resetClient(context)){
                            return loadIconPackMaster(context, retryCount+1)
                        }
                    }
                }
                return "code:=> Unknown error occurred"
            }
            val type = TagType.IconPack
            jsonObject.let {
                val categoryList = ArrayList<DyCategoryEntity>()
                for (i in 0 until categories.length()) {
                    val category: JSONObject = categories.optJSONObject(i)
                    // An entry whose status is false is skipped, and an entry with no status key
                    // counts as active.
                    if (!category.optBoolean("status", true)) {
                        continue
                    }
                    // Each field falls back to a shorter key, so {"id": 7, "count": 3} gives id 7
                    // and count 3 when categoryId and iconsCount are absent or zero.
                    categoryList.add(
                        DyCategoryEntity(
                            id = category.optInt("categoryId").takeIf { it != 0 } ?: category.optInt("id"),
                            name = category.optString("categoryName").takeIf { it.isNotEmpty() } ?: category.optString("name"),
                            imagePath = category.optString("imagePath"),
                            time = category.optString("createdAt").parseTimeToMs(),
                            type = type,
                            count = category.optInt("iconsCount").takeIf { it != 0 } ?: category.optInt("count"),
                        )
                    )
                }
                // Replace old categories in db
                if(categoryList.isNotEmpty()) {
                    // Rows are replaced only when at least one active category arrived, so an
                    // empty or all-inactive list keeps the old rows.
                    database.dyCategoriesDao().deleteAllByType(type)
                    database.dyCategoriesDao().insertCategories(categoryList)
                }
            }
            jsonObject.let {
                val tagList = ArrayList<DyTagsEntity>()
                for (i in 0 until tags.length()) {
                    val obj = tags.optJSONObject(i)
                    if (!obj.optBoolean("status", true)) {
                        continue
                    }
                    tagList.add(
                        DyTagsEntity(
                            id = obj.optInt("tagId").takeIf { it != 0 } ?: obj.optInt("id"),
                            name = obj.optString("tagName").takeIf { it.isNotEmpty() } ?: obj.optString("name"),
                            time = obj.optString("createdAt").parseTimeToMs(),
                            type = type,
                            count = obj.optInt("iconsCount").takeIf { it != 0 } ?: obj.optInt("count"),
                        )
                    )
                }
                // Tags follow the same rule: stored tags of this type are deleted only when the
                // new list is not empty.
                if(tagList.isNotEmpty()) {
                    // Replace old tags in db
                    database.dyTagsDao().deleteAllByType(type)
                    database.dyTagsDao().insertTags(tagList.toList())
                }
            }
            jsonObject.let {
                val themeColors = ArrayList<DyColorsEntity>()
                for (i in 0 until colors.length()) {
                    val themeColor = colors.optJSONObject(i)
                    if (!themeColor.optBoolean("status", true)) {
                        continue
                    }
                    themeColors.add(
                        DyColorsEntity(
                            id = themeColor.optInt("colorId").takeIf { it != 0 } ?: themeColor.optInt("id"),
                            name = themeColor.optString("colorName").takeIf { it.isNotEmpty() } ?: themeColor.optString("name"),
                            hexCode = themeColor.optString("hexCode"),
                            time = themeColor.optString("createdAt").parseTimeToMs(),
                            type = type,
                            count = themeColor.optInt("iconsCount").takeIf { it != 0 } ?: themeColor.optInt("count"),
                        )
                    )
                }
                // Replace old colors in db
                if(themeColors.isNotEmpty()) {
                    // Colors are replaced under the same rule, and each color also keeps its
                    // hexCode.
                    database.dyColorsDao().deleteAllByType(type)
                    database.dyColorsDao().insertColors(themeColors.toList())
                }
            }
        } catch (error: Exception) {
            // Any exception, whether from the network, the JSON parsing or the database, ends the
            // call with its message, and writes made before it are kept.
            logMessage("Error while loading icon packs: ${error.message}")
            return error.message ?: "code:=> Unknown error occurred"
        }
        // A null result means the request succeeded and all three lists were processed.
        return null
    }

    /*
     * Caches theme-catalogue data in the local database and returns entity lists decorated with
     * per-user state. insertMaster turns category, tag and color JSON arrays into entities stamped
     * with one TagType. It replaces the stored rows of that type only when at least one active entry
     * was parsed. The insert functions write theme, wallpaper or icon-pack entities, then set
     * downloaded and liked flags from DyLocalPrefRepository on the same objects. Every database call
     * goes through the lateinit database, which must be assigned before any of these functions runs,
     * or Kotlin throws UninitializedPropertyAccessException.
     */
    //local storage service




    /**
     * Each id becomes one disabled entity through toDisabledTheme, and the whole list is written
     * in a single insertOrUpdateThemes call.
     */
    private suspend fun updateEmptyThemes(packageNames: List<Int>) {
        val disabledThemes: List<DyThemeEntity> = packageNames.map {
            it.toDisabledTheme()
        }.toList()
        database.dyThemesDao().insertOrUpdateThemes(disabledThemes)
    }

    private suspend fun updateEmptyWallpaper(uuids: List<Int>) {
        val disabledWallpaper: List<DyWallpaperEntity> = uuids.map {
            it.toDisabledWallpaper()
        }.toList()
        database.dyWallpapersDao().insertOrUpdateWallpapers(disabledWallpaper)
    }

    private suspend fun updateEmptyIconPack(uuids: List<Int>) {
        val disabledIconPacks: List<DyIconPackEntity> = uuids.map {
            it.toDisabledIconPack()
        }.toList()
        database.dyIconPacksDao().insertOrUpdateIconPacks(disabledIconPacks)
    }

    /**
     * The three arrays are handled independently in the same way, and all rows get tagType. count
     * names the key read first for the document count. With the default "count", the fallback read
     * below hits the same key.
     */
    private suspend fun insertMaster(
        categories: JSONArray,
        tags: JSONArray,
        colors: JSONArray, tagType: TagType,
        count: String = "count"
    ) {
        val categoriesEntity: MutableList<DyCategoryEntity> = mutableListOf()

        for (index in 0 until categories.length()) {
            val category = categories.optJSONObject(index)
            // A missing status counts as active, so only an explicit false skips the entry.
            if (category.optBoolean("status", true)) {
                // optInt yields 0 for a missing or non-numeric key, so 0 triggers the fallback.
                // For example, {"id":7} gives 7, and {"categoryId":3,"id":7} gives 3.
                val id: Int = category.optInt("categoryId").let { if (it == 0) category.optInt("id") else it }
                // optString yields an empty string for a missing key, which makes ifEmpty fall
                // back to "name".
                val name: String = category.optString("categoryName").ifEmpty { category.optString("name") }
                val docCount: Int = category.optInt(count).let { if (it == 0) category.optInt("count") else it }
                // A missing createdAt is passed to parseTimeToMs as an empty string.
                val createdAt: Long = category.optString("createdAt").parseTimeToMs()
                val imagePath: String = category.optString("imagePath")
                val categoryEntity = DyCategoryEntity(
                    id = id,
                    name = name,
                    count = docCount,
                    type = tagType,
                    time = createdAt,
                    imagePath = imagePath,
                )
                categoriesEntity.add(categoryEntity)
            }
        }

        // An empty or all-disabled array keeps the existing rows. Otherwise only rows of this
        // tagType are deleted before the new ones are inserted, so other types survive.
        if (categoriesEntity.isNotEmpty()) {
            database.dyCategoriesDao().deleteAllByType(tagType)
            database.dyCategoriesDao().insertCategories(categoriesEntity)
        }

        val tagsEntity: MutableList<DyTagsEntity> = mutableListOf()

        for (index in 0 until tags.length()) {
            val tag = tags.optJSONObject(index)
            if (tag.optBoolean("status", true)) {
                val id: Int = tag.optInt("tagId").let { if (it == 0) tag.optInt("id") else it }
                val name: String = tag.optString("tagName").ifEmpty { tag.optString("name") }
                val docCount: Int = tag.optInt(count).let { if (it == 0) tag.optInt("count") else it }
                val createdAt: Long = tag.optString("createdAt").parseTimeToMs()
                val tagEntity = DyTagsEntity(
                    id = id,
                    name = name,
                    count = docCount,
                    type = tagType,
                    time = createdAt
                )
                tagsEntity.add(tagEntity)
            }
        }
        // Same replace-only-when-non-empty rule as categories, scoped to tagType.
        if (tagsEntity.isNotEmpty()) {
            database.dyTagsDao().deleteAllByType(tagType)
            database.dyTagsDao().insertTags(tagsEntity.toList())
        }

        val colorsEntity: MutableList<DyColorsEntity> = mutableListOf()

        for (index in 0 until colors.length()) {
            val color = colors.optJSONObject(index)
            if (color.optBoolean("status", true)) {
                val id: Int = color.optInt("colorId").let { if (it == 0) color.optInt("id") else it }
                val name: String = color.optString("colorName").ifEmpty { color.optString("name") }
                val docCount: Int = color.optInt(count).let { if (it == 0) color.optInt("count") else it }
                val createdAt: Long = color.optString("createdAt").parseTimeToMs()
                val hexCode: String = color.optString("hexCode")

                val tagEntity = DyColorsEntity(
                    id = id,
                    name = name,
                    count = docCount,
                    type = tagType,
                    time = createdAt,
                    hexCode = hexCode
                )
                colorsEntity.add(tagEntity)
            }
        }
        // Same rule again. A color array of only status:false entries leaves stored colors
        // unchanged.
        if (colorsEntity.isNotEmpty()) {
            database.dyColorsDao().deleteAllByType(tagType)
            database.dyColorsDao().insertColors(colorsEntity.toList())
        }
    }


    private suspend fun insertThemes(
        context: Context,
        themes: List<DyThemeEntity>
    ): List<DyThemeEntity> {
        // The write happens before the flags are set, so this call does not store the downloaded
        // and liked values. They exist only on the returned objects.
        database.dyThemesDao().insertOrUpdateThemes(themes)
        for (item in themes) {
            // The downloaded state is looked up by packageName, while liked is looked up by id
            // under TagType.Theme.
            item.isDownloaded =
                DyLocalPrefRepository.isDownloadedTheme(context = context, iconPack = item.packageName)
            item.isLiked = DyLocalPrefRepository.isLiked(
                context = context,
                type = TagType.Theme,
                id = item.id
            )
        }
        return themes
    }

    private suspend fun insertWallpapers(
        context: Context,
        wallpapers: List<DyWallpaperEntity>
    ): List<DyWallpaperEntity> {
        database.dyWallpapersDao().insertOrUpdateWallpapers(wallpapers)
        for (item in wallpapers) {
            // Wallpapers use uuid for the downloaded lookup and id for liked.
            item.isDownloaded =
                DyLocalPrefRepository.isDownloadedWallpaper(context = context, iconPack = item.uuid)
            item.isLiked = DyLocalPrefRepository.isLiked(
                context = context,
                type = TagType.Wallpaper,
                id = item.id
            )
        }
        // Every wallpaper is written, but only those with status 1 are returned. For example,
        // statuses [1, 0, 1] store three rows and return two.
        return wallpapers.toMutableList().filter { wallpaper -> wallpaper.status == 1 }.toList()
    }

    private suspend fun insertIconPacks(
        context: Context,
        iconPacks: List<DyIconPackEntity>
    ): List<DyIconPackEntity> {
        // Writes with insertIconPacks, whereas themes and wallpapers use insertOrUpdate calls.
        database.dyIconPacksDao().insertIconPacks(iconPacks)
        for (item in iconPacks) {
            item.isDownloaded =
                DyLocalPrefRepository.isDownloadedIconPack(context = context, iconPack = item.uuid)
            item.isLiked = DyLocalPrefRepository.isLiked(
                context = context,
                type = TagType.IconPack,
                id = item.id
            )
        }
        return iconPacks
    }


    /**
     * print defaults to false, so a call without print = true logs nothing.
     */
    fun logMessage(message: String, print: Boolean = false) {
        if (print) {
            Log.d(LOG_TAG, message)
        }
    }

    fun dispose() {
        initializing = false
    }

    /**
     * Only 400, 401 and 404 have specific texts. Any other code, for example 403 or 500, gets the
     * generic message.
     */
    fun getCommonErrorMessage(code: Int): String {
        return when (code) {
            400 -> "This request is wrong"
            401 -> "You are not authorised to access this file"
            404 -> "The file/page is not found"
            else -> "Something gone wrong"
        }
    }

    fun resetDb(context: Context) {}

}
