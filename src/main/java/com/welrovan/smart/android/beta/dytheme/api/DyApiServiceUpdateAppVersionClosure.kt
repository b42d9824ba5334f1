/*
 * Sends the app version to the server, adding the Base64 token when one is stored, and sets
 * DyApiService's in-progress flag around the request. A success clears the update_needed
 * preference, a 400 logs the server's message and a 403 stops early.
 */
package com.welrovan.smart.android.beta.dytheme.api

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import org.json.JSONException
import org.json.JSONObject

internal class DyApiServiceUpdateAppVersionClosure(
    private val appVersion: Int,
    private val context: Context
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        DyApiService.setAppUpdateInProgress(true)
        val token = DyApiService.getToken()
        val res = if (!token.isNullOrEmpty()) {
            DyApiService.logMessage("updating app version & token")
            DyApiService.apiService!!.updateUser(
                appVersion,
                with(DyApiService) { token.toBase64() }
            )
        } else {
            DyApiService.logMessage("updating app version only")
            DyApiService.apiService!!.updateAppVersion(appVersion)
        }
        // A 403 resets the flag and returns before the update_needed preference is touched, so
        // that preference keeps its value.
        if (res.code() == 403) {
            DyApiService.setAppUpdateInProgress(false)
            return
        } else if (res.isSuccessful) {
            (res.body()?.string() ?: "{}").also {
                DyApiService.logMessage("code:" + res.code() + "=> update appVersion Response: $it")
                // commit writes synchronously, so the cleared flag is saved before the in-progress
                // flag is reset.
                context.getSharedPreferences(
                    "app_version", Context.MODE_PRIVATE
                ).edit().putBoolean("update_needed", false).commit()
            }
        } else if (res.code() == 400) {
            // The error body is read as JSON with a message field. A parse failure is only
            // printed, and the flag is still reset below.
            res.errorBody()?.let {
                val errorJson = it.string()
                try {
                    DyApiService.logMessage(
                        JSONObject(errorJson).getString("message") ?: "Unknown Error, Please try later while updating appVersion",
                        true
                    )
                } catch (err: JSONException) {
                    err.printStackTrace()
                }
            }
        }
        DyApiService.setAppUpdateInProgress(false)
    }
}
