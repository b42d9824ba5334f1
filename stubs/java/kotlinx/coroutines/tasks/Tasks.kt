// Stand-in for kotlinx-coroutines-play-services Task.await.
package kotlinx.coroutines.tasks

import com.google.android.gms.tasks.Task
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Cancelled tasks get no separate check here, unlike the library, which cancels the coroutine.
 */
suspend fun <T> Task<T>.await(): T {
    if (isComplete) {
        val e = exception
        if (e != null) throw e
        @Suppress("UNCHECKED_CAST")
        return result as T
    }
    return suspendCancellableCoroutine { cont ->
        addOnCompleteListener {
            val e = it.exception
            if (e != null) {
                cont.resumeWithException(e)
            } else {
                @Suppress("UNCHECKED_CAST")
                cont.resume(it.result as T)
            }
        }
    }
}
