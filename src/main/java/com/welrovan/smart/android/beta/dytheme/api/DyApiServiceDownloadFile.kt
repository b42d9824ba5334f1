/*
 * Downloads a URL into a file with an OkHttp call and streams the body in 8 KB chunks, reporting
 * the bytes received so far against the declared length after each chunk. The result comes only
 * through onDone, never as a return value. onDone gets false for a non-success status, a missing
 * body or any exception, and true once the file is flushed and closed.
 */
package com.welrovan.smart.android.beta.dytheme.api

import java.io.File
import java.io.IOException

import okhttp3.OkHttpClient
import okhttp3.Request

import okio.BufferedSource
import okio.buffer
import okio.sink

suspend fun downloadFile2(
    url: String,
    onDone: (Boolean) -> Unit,
    downloadFile : File,
    downloadProgressFun : (Long, Long)->Unit
) {

    try {
        val req = Request.Builder().url(url).build()
        val client = OkHttpClient.Builder()
            .build()
        DyApiService.logMessage("File downloaded=> $url")
        var downloadStatus = false
        val start = System.currentTimeMillis()
        // execute() runs the request synchronously on the caller's thread, and no dispatcher is
        // chosen here.
        val response = client.newCall(req).execute()
        if (!response.isSuccessful) {
            response.close()
            onDone.invoke(false)
            return
        }
        response.body?.apply {
                        val sink = downloadFile.sink().buffer()
                        try {
                            val buffer = ByteArray(8 * 1024)
                            var totalRead = 0L
                            var read = 0
                            // OkHttp reports -1 when the length is unknown, so the total passed to
                            // the progress callback can be -1 while totalRead keeps growing.
                            val fileSize = contentLength()
                            val source: BufferedSource = source()
                            source.use {
                                // read returns -1 at end of stream and may return fewer bytes than
                                // the buffer holds. For example, a 20,000-byte body read in full
                                // chunks gives progress calls at 8192, 16384 and 20000.
                                while (source.read(buffer).also { read = it } != -1) {
                                    sink.write(buffer, 0, read)
                                    totalRead += read
                                    downloadProgressFun(totalRead, fileSize)
                                }
                            }
                            sink.flush()
                            sink.close()
                            downloadStatus = true

                            onDone.invoke(downloadStatus)
                        } catch (e: IOException) {
                            e.printStackTrace()
                            sink.close()
                            // A failed copy leaves a partial file, so it is deleted before onDone
                            // reports false.
                            downloadFile.delete()
                            downloadStatus = false
                            onDone.invoke(downloadStatus)
                        }

                }
                    ?:  onDone.invoke(false)
    } catch (e: Exception) {
        e.printStackTrace()
        onDone.invoke(false)
    }
}
