/*
 * Runs each task inline when already on the main thread, and otherwise posts it to the main
 * looper. submit and invokeAll of the base class go through execute. The executor never shuts
 * down: the shutdown calls throw and both state queries report false.
 */
package com.welrovan.smart.androidx.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.AbstractExecutorService
import java.util.concurrent.TimeUnit

/**
 * An executor service that runs its tasks on the main thread.
 */
class MainThreadExecutor : AbstractExecutorService() {

    private val handler = Handler(Looper.getMainLooper())

    override fun execute(command: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            command.run()
        } else {
            handler.post(command)
        }
    }

    override fun shutdown() = throw UnsupportedOperationException()

    override fun shutdownNow(): List<Runnable> = throw UnsupportedOperationException()

    override fun isShutdown() = false

    override fun isTerminated() = false

    override fun awaitTermination(timeout: Long, unit: TimeUnit?): Boolean = throw UnsupportedOperationException()
}
