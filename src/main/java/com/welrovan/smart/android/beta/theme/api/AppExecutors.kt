/*
 * Routes Runnables to three executors: one background thread for disk work, a pool of three
 * threads for network work, and the main looper through a Handler. Both sequencing helpers run the
 * first task on the disk thread, then post the second task to the main thread after the first
 * returns.
 */
package com.welrovan.smart.android.beta.theme.api

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

object AppExecutors {
    /**
     * A single thread, so disk tasks run one at a time in the order they were submitted.
     */
    private val diskIO: Executor = Executors.newSingleThreadExecutor()
    private val mainThread: Executor = MainThreadExecutor()
    private val networkIO: Executor = Executors.newFixedThreadPool(3)
    fun executeOnIoThread(runnable: Runnable?) {
        diskIO.execute(runnable)
    }

    fun executeOnNetworkThread(runnable: Runnable?) {
        networkIO.execute(runnable)
    }


    fun executeAsyncMainThread(ioRunnable: Runnable, mainRunnable: Runnable) {
        diskIO.execute {
            ioRunnable.run()
            mainThread.execute(mainRunnable)
        }
    }

    fun executeInSequence(ioRunnable: Runnable, mainRunnable: Runnable) {
        executeOnIoThread(Runnable {
            ioRunnable.run()
            executeOnMainThread { mainRunnable.run() }
        })
    }

    fun executeOnMainThread(runnable: Runnable) {
        // Already on the main thread, so the task runs inline instead of being posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            mainThread.execute(runnable)
        }
    }

    private class MainThreadExecutor : Executor {
        private val mainThreadHandler = Handler(Looper.getMainLooper())
        override fun execute(command: Runnable) {
            mainThreadHandler.post(command)
        }
    }
}
