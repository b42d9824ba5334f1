package com.welrovan.smart.android.beta.dytheme.api

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.dytheme.db.DyThemesDatabase
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Response

object DyApiService {
    private val LOG_TAG:String="DyApiService"
    private var database : DyThemesDatabase?=null
    var apiService: IDyApiService? = null
    private val MAX_RETRY = 3
    private val BASE_URL = if(Build.VERSION.SDK_INT<25) "http://service-host.example"  else "https://service-host.example"
    val BASE_FILE_URL = if(Build.VERSION.SDK_INT<25)  "http://storage-host.example"  else "https://storage-host.example"
    private val BASE_ENDPOINT = "$BASE_URL/v1/api/mobileUser/"

    var initializing:Boolean=false
    var isReinititalizing:Boolean = false;

    var clientIntTime=0L
    var errorOnIntercept=false

    fun isInitialized():Boolean{
        return apiService != null
    }

    fun getDatabase(context: Context):DyThemesDatabase{
        if(database == null){
            database = DyThemesDatabase.getDatabase(context)
        }
        return database!!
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
        if(database == null){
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
                city= getName(cityObject)?:""
            }
            val subdivArray = jsonObject.optJSONArray("subdivisions")
            val subdivisionsLength: Int = subdivArray?.length() ?: 0
            if(subdivisionsLength>0){
                val subdivObject = subdivArray?.getJSONObject(0)
                if(subdivObject!=null){
                    subdiv= getName(subdivObject)?:""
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

}
