/*
 * Gathers downloaded fonts and wallpapers into lists ready for display. Fonts come from a
 * suspending call that runs on the IO dispatcher. Wallpapers are built on a background coroutine
 * and passed to a WallpaperLoaderListener on the main thread. Each wallpaper entry pairs a
 * repository record with a file found through DyLocalPrefRepository, and records whose file lookup
 * returns null are dropped.
 */
package com.welrovan.smart.android.beta.dytheme.utils

import android.content.Context
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository
import com.welrovan.smart.android.beta.dytheme.repository.DyThemeRepository
import com.welrovan.smart.android.beta.dytheme.repository.DyWallpaperRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object WallpaperLoader {

    /**
     * Each font's title is its file name, and callers must invoke this from a coroutine.
     */
    suspend fun loadFonts(context: Context): List<FontResource> = withContext(Dispatchers.IO) {
        DyLocalPrefRepository.getAllDownloadedFontFiles(context).map { file ->
            FontResource(
                file.name,
                file
            )
        }.toList()
    }

    interface WallpaperLoaderListener {
        fun onLoaded(items: List<WallpaperResource>)
    }

    /**
     * Returns at once without blocking; the listener gets the combined list one time, later, on
     * the main thread, even when the list is empty.
     */
    fun loadDownloadsThemesInForeground(context: Context, callbackItem: WallpaperLoaderListener) {
        GlobalScope.launch(Dispatchers.IO) {
            // Collects downloaded theme wallpapers first, then downloaded standalone wallpapers
            val items = mutableListOf<WallpaperResource>()
            DyThemeRepository.getInstance().loadDownloads(context).map { theme ->
                val wallpaper = DyLocalPrefRepository.getDownloadedThemeWallpaper(
                    context,
                    theme.packageName
                )
                val thumb = DyLocalPrefRepository.getDownloadedThemeWallpaperThumb(
                    context,
                    theme.packageName
                )
                // Themes without a downloaded wallpaper file are skipped; the thumbnail uses the
                // local thumb file's path if there is one, else the theme's own thumb value.
                wallpaper?.let { file ->
                    items.add(
                        WallpaperResource(
                            theme.packageName,
                            theme.name,
                            file,
                            thumb?.absolutePath ?: theme.thumb
                        )
                    )
                }
            }
            DyWallpaperRepository.getInstance().loadDownloads(context).map { theme ->
                DyLocalPrefRepository.getDownloadedWallpaperFile(context, theme.uuid)?.let { file ->
                    items.add(
                        WallpaperResource(
                            theme.uuid,
                            theme.name,
                            file,
                            theme.thumb.toWallpaperUrl()
                        )
                    )
                }
            }
            // Switching to Main lets listeners update views directly.
            withContext(Dispatchers.Main) {
                callbackItem.onLoaded(items)
            }
        }
    }
}
