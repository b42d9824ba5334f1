/*
 * Fetches JSON from a primary endpoint on the IO dispatcher, with both URLs passed through
 * HostSettings.url. A blank reply, or any exception while reading or parsing, leads to a request
 * to the alternate endpoint. Null is returned only when the alternate also fails.
 */
package com.welrovan.smart.android.beta.dytheme.api

import com.welrovan.smart.android.beta.common.HostSettings
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

suspend fun loadJSON(): JSONObject? {
    return withContext(Dispatchers.IO) {
        var jsonObj: JSONObject? = null

        try {
            val url = URL(HostSettings.url("http://203.0.113.10:5000/api/ip"))
            val jsonData = url.readText()
            // A blank body is not valid JSON, so it goes straight to the alternate instead of
            // failing in the parser. If the alternate throws in this branch, the catch below
            // requests it a second time.
            if (jsonData.isBlank()) {
                val urlAlter = URL(HostSettings.url("http://203.0.113.20/ip/ip2locationf1.php"))
                val jsonDataAlter = urlAlter.readText()
                jsonObj = JSONObject(jsonDataAlter)
            } else {
                jsonObj = JSONObject(jsonData)
            }
        } catch (e: Exception) {
            try {
                val urlAlter = URL(HostSettings.url("http://203.0.113.20/ip/ip2locationf1.php"))
                val jsonDataAlter = urlAlter.readText()
                jsonObj = JSONObject(jsonDataAlter)
            } catch (e: Exception) {
                jsonObj = null
            }
        }
        return@withContext jsonObj
    }
}
