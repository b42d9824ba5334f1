/*
 * Adds a mobileuseruuid header to each request, then logs the status code, URL and elapsed time,
 * and records in DyApiService.errorOnIntercept whether the call threw. When proceeding throws, the
 * exception is not rethrown. Failures on getTopItems paths are reported as non-fatal crashes, and
 * the client is re-initialised. A 403 response is then returned, so callers see an HTTP error
 * instead of an exception.
 */
package com.welrovan.smart.android.beta.dytheme.api

import android.content.Context
import android.os.SystemClock

import com.welrovan.smart.android.beta.common.Crash

import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

class DyApiServiceInterceptor(val uuid: String, val context: Context) : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            // elapsedRealtime is monotonic, so the measured time is unaffected by wall-clock
            // changes.
            val startTime: Long = SystemClock.elapsedRealtime()
            val response: Response = try {
                val request = chain.request().newBuilder()
                    .addHeader("mobileuseruuid", uuid).build()
                // The flag is reset before proceeding so it reflects only the latest request.
                DyApiService.errorOnIntercept = false
                val r = chain.proceed(request)
                val time: Long = SystemClock.elapsedRealtime() - startTime
                DyApiService.logMessage("code: " + r.code + " : " + request.url + "  : time:=> ${time}ms\"")
                r
            } catch (e: Exception) {
                DyApiService.errorOnIntercept = true
                val request = chain.request()
                val time: Long = SystemClock.elapsedRealtime() - startTime
                DyApiService.logMessage("Api Failed:=> ${request.url.encodedPath} : time:=> ${time}ms")
                if(request.url.encodedPath.contains("getTopItems")) {
                    // The age is whole minutes since DyApiService.clientIntTime, computed by
                    // integer division by 60000; for example, 150000 ms gives 2.
                    Crash.sendNonFatal(context, "${request.url.encodedPath} diff => ${(System.currentTimeMillis() - DyApiService.clientIntTime)/60000} m", e)
                }
                // Rebuild the client and answer with a synthetic error response
                DyApiService.initClient(uuid, context)
                // The message "Interceptor Error" is what separates this synthetic 403 from one
                // sent by a real server.
                val body =  "".toResponseBody(null)
                Response.Builder()
                    .request(request)
                    .code(403)
                    .message("Interceptor Error")
                    .body(body)
                    .protocol(Protocol.HTTP_1_1)
                    .build()


            }

            return response
        }
    }
