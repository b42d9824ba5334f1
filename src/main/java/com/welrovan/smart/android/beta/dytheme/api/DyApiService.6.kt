/*
 * Fetches pages of themes from a remote API, stores them in the local theme database and hands
 * them to a callback with the user's download and like flags applied. getThemes checks
 * connectivity, sets up the shared apiService on first use through init, and on failure calls
 * itself again with a growing retry count. A 401 resets the client and a 403 uses up retries
 * faster. The lateinit database is read only after a successful response, so it must be assigned
 * by then. getTopItems sends the stored country and city, base64-encoded, with each request.
 */
package com.welrovan.smart.android.beta.dytheme.api

import android.content.Context
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.dytheme.db.DyThemesDatabase
import com.welrovan.smart.android.beta.dytheme.db.InitResult
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository
import com.welrovan.smart.android.beta.dytheme.utils.toDyTheme
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Response

object DyApiService {
    private var apiService: IDyApiService? = null
    private lateinit var database: DyThemesDatabase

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
            // When init or resetClient does not succeed, the method returns without calling
            // onFinish.
            if (init(context) != InitResult.SUCCESS) return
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
                    theme.downloaded = DyLocalPrefRepository.isDownloadedTheme(context, theme.packageName)
                    theme.liked = DyLocalPrefRepository.isLiked(context, TagType.Theme, theme.id)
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
}
