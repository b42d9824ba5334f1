@file:JvmName("SingletonHolderKt")

package com.welrovan.smart.androidx.utils

import android.content.Context
import android.os.Looper
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException

// Helper functions for handling Android Contexts, robust to possible context leaks.
// DO NOT wrap this if a method accepts a Context argument already. Only use these when you absolutely 
// need to pass a Context into a singleton.
fun <T> useApplicationContext(creator: (Context) -> T): (Context) -> T {
    return { context -> creator(context.applicationContext) }
}

/**
 * Ensures that the given block is executed on the main thread
 */
fun <T, A> ensureOnMainThread(creator: (context: A) -> T): (A) -> T {
    return { context ->
        if (Looper.myLooper() == Looper.getMainLooper()) {
            creator(context)
        } else {
            try {
                val executor = MainThreadExecutor()
                executor.submit(
                    Callable { creator(context) }
                ).get()
            } catch (e: InterruptedException) {
                throw RuntimeException(e)
            } catch (e: ExecutionException) {
                throw RuntimeException(e)
            }
        }
    }
}
