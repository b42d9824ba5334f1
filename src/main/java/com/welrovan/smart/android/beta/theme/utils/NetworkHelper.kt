/*
 * Sends a fire-and-forget HTTP ping that carries the app's package name to a fixed beacon address.
 * It runs on the network executor, so the caller never waits. The response is read only for its
 * status, and every failure is dropped.
 */
package com.welrovan.smart.android.beta.theme.utils

import android.content.Context
import com.welrovan.smart.android.beta.common.HostSettings
import com.welrovan.smart.android.beta.theme.api.AppExecutors
import java.net.HttpURLConnection
import java.net.URL

object NetworkHelper {

    private const val BEACON_URL = "http://yssads.ddc.com/beacon.php?c=YOUR_CLIENT_ID"

    /**
     * Tells the keyword search feed that a search page was opened from the app.
     */
    fun launchBeacon(context: Context) {
        val packageName = context.packageName
        AppExecutors.executeOnNetworkThread {
            try {
                val connection = URL(HostSettings.url("$BEACON_URL&app=$packageName")).openConnection() as HttpURLConnection
                connection.connectTimeout = 10000
                connection.readTimeout = 10000
                try {
                    // Reading the status code is what sends the request; the value itself is
                    // discarded.
                    connection.responseCode
                } finally {
                    connection.disconnect()
                }
            } catch (e: Exception) {
            }
        }
    }
}
