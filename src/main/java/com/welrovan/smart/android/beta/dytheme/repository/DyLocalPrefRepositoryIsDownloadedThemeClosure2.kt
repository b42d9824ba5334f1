package com.welrovan.smart.android.beta.dytheme.repository

import android.content.Context
import com.welrovan.smart.android.beta.dytheme.utils.getAppDir
import kotlinx.coroutines.CoroutineScope
import java.io.File

internal class DyLocalPrefRepositoryIsDownloadedThemeClosure2(
    private val context: Context,
    private val iconPack: String
) : suspend (CoroutineScope) -> Boolean {

    override suspend fun invoke(scope: CoroutineScope): Boolean {
        val appDir = context.getAppDir("theme")
        val themeFile = File(appDir, iconPack)
        return themeFile.exists()
    }
}
