/*
 * Suspend callback that passes its text to DyRepository.logMessage with a prefix, so "timeout" is
 * logged as "Error: timeout".
 */
package com.welrovan.smart.android.beta.dytheme.repository

// Logs a non-null error message.
internal class DyIconPackRepositoryGetDownloadUrlUrlClosure : suspend (String?) -> Unit {
    override suspend fun invoke(s: String?) {
        if (s == null) return
        DyRepository.logMessage("Error: $s")
    }
}
