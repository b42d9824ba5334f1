package com.welrovan.smart.android.beta.dytheme.repository

/**
 * Logs errors reported while liking a wallpaper.
 */
class DyWallpaperRepositoryLikeItemResultClosure : suspend (String?) -> Unit {
    override suspend fun invoke(error: String?) {
        error?.let {
            DyRepository.logMessage("Error: $it")
        }
    }
}
