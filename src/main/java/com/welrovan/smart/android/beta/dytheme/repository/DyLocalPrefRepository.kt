/*
 * Answers whether theme, wallpaper and icon-pack content exists on disk under folders from
 * getAppDir, and keeps per-item viewed, liked and wishlist flags in SharedPreferences. Content
 * paths are built as the app folder, then the item name, then a fixed file or subfolder. A missing
 * folder or file gives false, null or an empty list, never an exception. Suspend variants run the
 * same disk checks on Dispatchers.IO, while plain variants run on the calling thread.
 */
package com.welrovan.smart.android.beta.dytheme.repository

import android.content.Context
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.utils.getAppDir
import com.welrovan.smart.android.beta.snakegame.R
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Stateless singleton: every call re-reads the disk or preferences, so results reflect changes
 * made between calls.
 */
object DyLocalPrefRepository {

    /**
     * Existence of the named entry is enough, whether it is a folder or a file, and its contents
     * are not checked.
     */
    suspend fun isDownloadedTheme(context: Context, iconPack: String): Boolean {
        return withContext(Dispatchers.IO) {
            val themeFolder = context.getAppDir("theme")
            File(themeFolder, iconPack).exists()
        }
    }

    /**
     * Blocking twin of isDownloadedTheme for non-suspend callers; the disk access happens on
     * whatever thread calls it.
     */
    fun isDownloadedThemeMain(context: Context, iconPack: String): Boolean {
        val themeFolder = context.getAppDir("theme")
        return File(themeFolder, iconPack).exists()
    }

    /**
     * Returns images/single_wallpaper.jpg inside the theme's folder only when both the folder and
     * that file exist, otherwise null.
     */
    suspend fun getDownloadedThemeWallpaper(context: Context, iconPack: String): File? {
        return withContext(Dispatchers.IO) {
            var file: File? = null
            val themeFolder = context.getAppDir("theme")
            val wallpaperFolder: File = File(themeFolder, iconPack)
            if (wallpaperFolder.exists()) {
                val wallpaperFile: File = File(wallpaperFolder, "images/single_wallpaper.jpg")
                if (wallpaperFile.exists()) {
                    file = wallpaperFile
                }
            }
            file
        }
    }


    /**
     * Same lookup as getDownloadedThemeWallpaper but for images/single_wallpaper_thumb.jpg, so a
     * theme can have a wallpaper without a thumbnail and the reverse.
     */
    suspend fun getDownloadedThemeWallpaperThumb(context: Context, iconPack: String): File? {
        return withContext(Dispatchers.IO) {
            var file: File? = null
            val themeFolder = context.getAppDir("theme")
            val wallpaperFolder: File = File(themeFolder, iconPack)
            if (wallpaperFolder.exists()) {
                val wallpaperFile: File = File(wallpaperFolder, "images/single_wallpaper_thumb.jpg")
                if (wallpaperFile.exists()) {
                    file = wallpaperFile
                }
            }
            file
        }
    }

    /**
     * Unlike the theme check, this requires the file wallpaper.jpg inside the named folder, so an
     * empty folder counts as not downloaded.
     */
    suspend fun isDownloadedWallpaper(context: Context, iconPack: String): Boolean {
        return withContext(Dispatchers.IO) {
            val wallpaperFolder = context.getAppDir("wallpaper")
            File(File(wallpaperFolder, iconPack), "wallpaper.jpg").exists()
        }
    }

    /**
     * Blocking twin of isDownloadedWallpaper with the same wallpaper.jpg requirement.
     */
    fun isDownloadedWallpaperMain(context: Context, iconPack: String): Boolean {
        val wallpaperFolder = context.getAppDir("wallpaper")
        return File(File(wallpaperFolder, iconPack), "wallpaper.jpg").exists()
    }

    /**
     * Only the named folder under the icon-pack area is tested.
     */
    suspend fun isDownloadedIconPack(context: Context, iconPack: String): Boolean {
        return withContext(Dispatchers.IO) {
            val iconPackFolder = context.getAppDir("iconPack")
            File(iconPackFolder, iconPack).exists()
        }
    }

    /**
     * Collects absolute paths of preview files whose names start with "screen". The order is
     * whatever listFiles returns, which java.io.File does not sort.
     */
    fun loadPreviewThemeScreens(context: Context, theme: String): List<String> {
        val screenImages = mutableListOf<String>()
        val themeFolder = context.getAppDir("theme")
        val themeDir = File(themeFolder, theme)
        if (themeDir.exists() && themeDir.isDirectory) {
            val previewFolder = File(themeDir, "preview")
            // listFiles gives null when preview is missing or not a folder, and the safe call then
            // leaves the list empty.
            val files = previewFolder.listFiles()
            files?.forEach { file ->
                if (file.name.startsWith("screen")) {
                    screenImages.add(file.absolutePath)
                }
            }
        }
        return screenImages
    }

    /**
     * Same scan as loadPreviewThemeScreens; it does not switch dispatchers, so it runs on the
     * calling thread.
     */
    fun loadPreviewThemeScreensIO(context: Context, theme: String): List<String> {
        val screenImages = mutableListOf<String>()
        val themeFolder = context.getAppDir("theme")
        val themeDir = File(themeFolder, theme)
        if (themeDir.exists() && themeDir.isDirectory) {
            val previewFolder = File(themeDir, "preview")
            val files = previewFolder.listFiles()
            files?.forEach { file ->
                if (file.name.startsWith("screen")) {
                    screenImages.add(file.absolutePath)
                }
            }
        }
        return screenImages
    }

    /**
     * The fallback is returned when the theme folder or theme.json is missing, or when reading or
     * parsing throws. A parsed file without a "version" key yields 1 instead: with fallback 5, no
     * theme.json returns 5, but {"name":"x"} returns 1.
     */
    fun loadThemeVersion(context: Context, theme: String, fallback: Int): Int {
        var version = fallback
        val themeFolder = context.getAppDir("theme")
        val themeDir = File(themeFolder, theme)
        if (themeDir.exists() && themeDir.isDirectory) {
            try {
                val themeFile = File(themeDir, "theme.json")
                if (themeFile.exists()) {
                    val themeJson = themeFile.readText()
                    val themeObj = JSONObject(themeJson)
                    version = themeObj.optInt("version", 1)
                }
            } catch (ignored: Exception) {
            }
        }
        return version
    }

    /**
     * Reads the stored icon-pack setting from the "application_settings" file, returning the fixed
     * package-name string when the key is absent.
     */
    fun getIconPack(context: Context): String? {
        val sharedPrefs =
            context.getSharedPreferences("application_settings", Context.MODE_PRIVATE)
        return sharedPrefs.getString(
            context.getString(R.string.pref_key__icon_pack),
            "com.welrovan.smart.android.beta"
        )
    }

    /**
     * Returns "package" when no icon-pack type has been stored.
     */
    fun getIconPackType(context: Context): String? {
        val sharedPrefs =
            context.getSharedPreferences("application_settings", Context.MODE_PRIVATE)
        return sharedPrefs.getString(
            context.getString(R.string.pref_key__icon_pack_type),
            "package"
        )
    }

    /**
     * Only preview/default_cover.webp is considered; any other cover name or format gives null.
     */
    fun getThemePreviewDlCover(context: Context, theme: String): File? {
        var coverFile: File? = null
        val themeFolder = context.getAppDir("theme")
        val themeDir = File(themeFolder, theme)
        if (themeDir.exists() && themeDir.isDirectory) {
            val previewFolder = File(themeDir, "preview")
            val defaultCoverWebp = File(previewFolder, "default_cover.webp")
            if (defaultCoverWebp.exists()) {
                coverFile = defaultCoverWebp
            }
        }
        return coverFile
    }

    /**
     * Same screen scan as for themes, but under the icon-pack area; the parameter is the icon-pack
     * folder name.
     */
    fun loadPreviewIconPackScreens(context: Context, theme: String): List<String> {
        val screenImages = mutableListOf<String>()
        val iconPackFolder = context.getAppDir("iconPack")
        val iconPackDir = File(iconPackFolder, theme)
        if (iconPackDir.exists() && iconPackDir.isDirectory) {
            val previewFolder = File(iconPackDir, "preview")
            val files = previewFolder.listFiles()
            files?.forEach { file ->
                if (file.name.startsWith("screen")) {
                    screenImages.add(file.absolutePath)
                }
            }
        }
        return screenImages
    }

    /**
     * mkdirs creates the wallpaper root as a side effect, so even a failed lookup leaves that
     * folder in place.
     */
    fun getDownloadedWallpaperFileIO(context: Context, name: String): File? {
        val wallpaperFolder = context.getAppDir("wallpaper")
        wallpaperFolder?.mkdirs()
        val wallpaperDir: File = File(wallpaperFolder, name)
        if (wallpaperDir.exists()) {
            val wallpaperFile: File = File(wallpaperDir, "wallpaper.jpg")
            if (wallpaperFile.exists()) {
                return wallpaperFile
            }
        }
        return null
    }

    /**
     * return@withContext leaves the IO block early with the file; falling through yields null.
     */
    suspend fun getDownloadedWallpaperFile(context: Context, name: String): File? {
        return withContext(Dispatchers.IO) {
            val wallpaperFolder = context.getAppDir("wallpaper")
            wallpaperFolder?.mkdirs()
            val wallpaperDir = File(wallpaperFolder, name)
            if (wallpaperDir.exists()) {
                val wallpaperFile = File(wallpaperDir, "wallpaper.jpg")
                if (wallpaperFile.exists()) {
                    return@withContext wallpaperFile
                }
            }
            null
        }
    }

    /**
     * Searches one level deep: each direct subfolder of the theme area contributes its own direct
     * .ttf and .otf files. Deeper folders are not searched, and the extension match is
     * case-sensitive, so "A.TTF" is skipped.
     */
    suspend fun getAllDownloadedFontFiles(context: Context): List<File> {
        return withContext(Dispatchers.IO) {
            val themeFolder = context.getAppDir("theme")
            val directoryExists = themeFolder?.isDirectory ?: false
            val fontFiles: MutableList<File> = mutableListOf<File>()
            // directoryExists is true only when themeFolder is non-null, which is what lets the
            // non-null assertion pass.
            if (directoryExists && themeFolder!!.listFiles() != null) {
                val themeFiles = themeFolder.listFiles()
                for (themeFile in themeFiles) {
                    if (themeFile.exists() && themeFile.isDirectory) {
                        val fontFolder = themeFile.listFiles()
                        if (fontFolder != null) {
                            for (fontFile in fontFolder) {
                                if (fontFile.isFile && (fontFile.name.endsWith(".ttf") || fontFile.name.endsWith(
                                        ".otf"
                                    ))
                                ) {
                                    fontFiles.add(fontFile)
                                }
                            }
                        }
                    }
                }
            }
            fontFiles
        }
    }

    /**
     * Always stores true, so an item, once marked viewed, is never cleared here. Keys combine the
     * enum name and id: a type named A with id 7 gives "A_id_7".
     */
    fun toggleViewed(context: Context, type: TagType, id: Int) {
        val sharedPreferences =
            context.applicationContext.getSharedPreferences("DyViewed", Context.MODE_PRIVATE)
            sharedPreferences.edit().putBoolean("${type.name}_id_$id", true).apply()
    }

    /**
     * An item never stored reads as not liked.
     */
    fun isLiked(context: Context, type: TagType, id: Int): Boolean {
        val sharedPreferences =
            context.applicationContext.getSharedPreferences("DyLikes", Context.MODE_PRIVATE)

            return sharedPreferences.getBoolean("${type.name}_id_$id", false)

    }

    /**
     * Writes the given value rather than flipping the current one; apply updates the in-memory
     * value at once and persists in the background.
     */
    fun toggleLiked(context: Context, type: TagType, id: Int, value: Boolean) {
        val sharedPreferences =
            context.applicationContext.getSharedPreferences("DyLikes", Context.MODE_PRIVATE)
            sharedPreferences.edit().putBoolean("${type.name}_id_$id", value).apply()
    }

    /**
     * Wishlist flags live in their own preference file, so the same key there does not clash with
     * likes or views.
     */
    fun isInWishList(context: Context, type: TagType, id: Int): Boolean {
        val sharedPreferences =
            context.applicationContext.getSharedPreferences("dyWishlists", Context.MODE_PRIVATE)

            return sharedPreferences.getBoolean("${type.name}_id_$id", false)

    }

    /**
     * Stores the given value as-is, with the same key format as the liked and viewed flags.
     */
    fun toggleWishList(context: Context, type: TagType, id: Int, value: Boolean) {
        val sharedPreferences =
            context.applicationContext.getSharedPreferences("dyWishlists", Context.MODE_PRIVATE)
            sharedPreferences.edit().putBoolean("${type.name}_id_$id", value).apply()

    }

}

/**
 * Suspend function object doing the same folder-existence check as isDownloadedTheme; it switches
 * no dispatcher and ignores the scope it receives.
 */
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

/**
 * Unlike isDownloadedWallpaper, this tests only the named folder and does not look for
 * wallpaper.jpg inside it.
 */
internal class DyLocalPrefRepositoryIsDownloadedWallpaperClosure2(
    private val context: Context,
    private val iconPack: String
) : suspend (CoroutineScope) -> Boolean {

    override suspend fun invoke(scope: CoroutineScope): Boolean {
        val appDir = context.getAppDir("wallpaper")
        val themeFile = File(appDir, iconPack)
        return themeFile.exists()
    }
}
