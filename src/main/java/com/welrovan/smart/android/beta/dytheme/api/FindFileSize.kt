/*
 * Asks the server for a resource's size with a HEAD request and returns the Content-Length for a
 * 200 response, or -1 for any other code or exception.
 */
package com.welrovan.smart.android.beta.dytheme.api

import java.net.HttpURLConnection
import java.net.URL

suspend fun findFileSize2(urlString: String): Long {
    var fileSize = -1L
    try {
        val url = URL(urlString)
        val connection = url.openConnection() as HttpURLConnection
        connection.requestMethod = "HEAD"
        connection.connectTimeout = 5000

        try {
            connection.connect()

            val responseCode = connection.responseCode
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // HttpURLConnection gives -1 here when the header is absent or its value exceeds
                // the Int range.
                fileSize = connection.contentLength.toLong()
            }
        } finally {
            connection.disconnect()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return fileSize

}
