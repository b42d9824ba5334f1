package com.welrovan.smart.android.beta.dytheme.repository

/**
 * Logs errors reported while fetching a theme's download URL.
 */
class DyThemeRepositoryGetDownloadUrlUrlClosure : suspend (String?) -> Unit {
    override suspend fun invoke(error: String?) {
        error?.let {
            DyRepository.logMessage("Error: $it")
        }
    }
}
