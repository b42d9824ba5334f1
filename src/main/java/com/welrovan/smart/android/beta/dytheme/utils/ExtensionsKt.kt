/*
 * Extension helpers that turn backend JSON objects into theme, wallpaper and icon-pack entities,
 * build placeholder entities, resolve relative paths against each repository's storage URL, and
 * handle download cleanup, network checks and Glide image loading. The JSON converters share the
 * same steps: gather localities, read lists through toList and toIntList, map booleans to 1 or 0,
 * and take the timestamp from toTime, which in turn uses parseTimeToMs. The Glide helpers show a
 * theme-dependent placeholder stretched with FIT_XY and switch the scale type only once a resource
 * arrives.
 */
package com.welrovan.smart.android.beta.dytheme.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.widget.ImageView
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.welrovan.smart.android.beta.dytheme.R
import com.welrovan.smart.android.beta.dytheme.db.entity.DyIconPackEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyIconPackRepository
import com.welrovan.smart.android.beta.dytheme.repository.DyThemeRepository
import com.welrovan.smart.android.beta.dytheme.repository.DyWallpaperRepository
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * Integer division truncates, so 999 gives "999 +", 1500 gives "1k+" and 2500000 gives "2M+".
 * Negative values fall into the first branch.
 */
fun Int.toFormatPlus(): String {
    return when {
        this < 1000 -> "$this +"
        this < 1000000 -> "${this/1000}k+"
        else -> "${this/1000000}M+"
    }
}

/**
 * A missing "createdAt" key yields 0. A present but unparsable value also ends as 0, through
 * parseTimeToMs.
 */
fun JSONObject.toTime(): Long {
    return if (has("createdAt")) {
        optString("createdAt").parseTimeToMs()
    }
    else {
        0.toLong()
    }
}

/**
 * A new formatter is built on every call, so no SimpleDateFormat instance is shared between
 * threads. The pattern expects millisecond precision and a literal Z, read as UTC.
 */
fun String.parseTimeToMs(): Long {
    val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
    format.timeZone = TimeZone.getTimeZone("UTC")
    return try {
        // A null parse result and a ParseException both return 0, so callers cannot tell a bad
        // string from the epoch.
        format.parse(this)?.time ?: 0
    } catch (e: ParseException) {
        e.printStackTrace()
        0
    }
}

/**
 * Any value starting with "http", including https, is returned unchanged. Anything else is treated
 * as a relative path, so "a/b.webp" becomes the wallpaper storage URL followed by "a/b.webp".
 */
fun String.toWallpaperUrl(): String {
    return if (!this.startsWith("http")) DyWallpaperRepository.getInstance().getStorageUrl() + this
    else this
}

fun String.toThemeUrl(): String {
    return if (!this.startsWith("http")) DyThemeRepository.getInstance().getStorageUrl() + this
    else this
}

fun String.toIconPackUrl(): String {
    return if (!this.startsWith("http")) DyIconPackRepository.getInstance().getStorageUrl() + this
    else this
}

/**
 * Builds a blank theme whose id is the receiver, with a fresh random uuid, version 1, empty lists,
 * a fixed 4.8 rating and the current time. Arguments are positional, so their order must match the
 * DyThemeEntity constructor.
 */
fun Int.toDisabledTheme(): DyThemeEntity {
    return DyThemeEntity(
        this,
        UUID.randomUUID().toString(),
        1,
        "",
        "_",
        "",
        "",
        0,
        0,
        0,
        0,
        emptyList(),
        emptyList(),
        emptyList(),
        emptyList(),
        emptyList(),
        0,
        "",
        "",
        "",
        4.8f,
        System.currentTimeMillis()
    )
}

/**
 * Describes the app itself as a theme: id 0, the localized theme name, this context's package name
 * and a bundled asset cover. The literal 1 in the eleventh position is the slot that toDyTheme
 * fills from "status".
 */
fun Context.getSystemDefaultTheme(): DyThemeEntity {
    return DyThemeEntity(
        0,
        UUID.randomUUID().toString(),
        1,
        getString(R.string.theme_name),
        packageName,
        "",
        "file:///android_asset/default_cover1.webp",
        0,
        0,
        0,
        1,
        emptyList(),
        emptyList(),
        emptyList(),
        emptyList(),
        emptyList(),
        0,
        "",
        "",
        "",
        4.8f,
        System.currentTimeMillis()
    )
}

/**
 * Same pattern as toDisabledTheme, but uses the wallpaper constructor's shorter argument list.
 */
fun Int.toDisabledWallpaper(): DyWallpaperEntity {
    return DyWallpaperEntity(
        this,
        UUID.randomUUID().toString(),
        1,
        "",
        "",
        "",
        0,
        0,
        0,
        0,
        emptyList(),
        emptyList(),
        emptyList(),
        emptyList(),
        0,
        "",
        System.currentTimeMillis()
    )
}

/**
 * Same pattern for icon packs; the argument order follows toIconPack.
 */
fun Int.toDisabledIconPack(): DyIconPackEntity {
    return DyIconPackEntity(
        this,
        UUID.randomUUID().toString(),
        1,
        "",
        "",
        "",
        0,
        0,
        0,
        0,
        emptyList(),
        emptyList(),
        emptyList(),
        emptyList(),
        emptyList(),
        0,
        "",
        System.currentTimeMillis()
    )
}

fun JSONObject.toDyTheme(): DyThemeEntity{
    // If "localities" is an array, its non-empty strings are used. An empty array still counts as
    // present, because addAll returns a non-null Boolean, and it leaves the list empty. Without
    // the array, the single "locality" string is added, and that is "" when the key is missing.
    val localities = ArrayList<String>().apply {
        optJSONArray("localities")?.let { addAll(it.toList()) } ?: add(optString("locality"))
    }
    // Missing ints become 0, and version defaults to 1. Boolean flags are stored as 1 or 0. A
    // missing "rating" gives NaN from optDouble.
    return DyThemeEntity(
        optInt("id"),
        optString("uuid", ""),
        optInt("version", 1),
        optString("name", ""),
        optString("packageName", ""),
        optString("creator", ""),
        optString("thumbnailPath", ""),
        optInt("downloads"),
        optInt("views"),
        optInt("likes"),
        if (optBoolean("status")) 1 else 0,
        optJSONArray("screenshotPaths")?.toList() ?: emptyList(),
        optJSONArray("tags")?.toIntList() ?: emptyList(),
        optJSONArray("categories")?.toIntList() ?: emptyList(),
        optJSONArray("colors")?.toIntList() ?: emptyList(),
        localities,
        if (optBoolean("isPro")) 1 else 0,
        optString("icon", ""),
        optString("promo", ""),
        optString("filePath", ""),
        optDouble("rating").toFloat(),
        toTime(),
        if (optBoolean("isTopItem")) 1 else 0
    )
}

/**
 * Keys are case-sensitive, so this reads lowercase "thumbnailpath" and "filepath", unlike the
 * theme and icon-pack converters.
 */
fun JSONObject.toDyWallpaper(): DyWallpaperEntity{
    val localities = ArrayList<String>().apply {
        optJSONArray("localities")?.let { addAll(it.toList()) } ?: add(optString("locality"))
    }
    return DyWallpaperEntity(
        optInt("id"),
        optString("uuid", ""),
        optInt("version", 1),
        optString("name", ""),
        optString("creator", ""),
        optString("thumbnailpath", ""),
        optInt("downloads"),
        optInt("views"),
        optInt("likes"),
        if (optBoolean("status")) 1 else 0,
        optJSONArray("tags")?.toIntList() ?: emptyList(),
        optJSONArray("categories")?.toIntList() ?: emptyList(),
        optJSONArray("colors")?.toIntList() ?: emptyList(),
        localities,
        if (optBoolean("isPro")) 1 else 0,
        optString("filepath", ""),
        toTime(),
        if (optBoolean("isTopItem")) 1 else 0
    )
}

/**
 * Mirrors toDyTheme without the name-independent "packageName", "icon", "promo" and "rating"
 * fields.
 */
fun JSONObject.toIconPack(): DyIconPackEntity {
    val localities = ArrayList<String>().apply {
        optJSONArray("localities")?.let { addAll(it.toList()) } ?: add(optString("locality"))
    }
    return DyIconPackEntity(
        optInt("id"),
        optString("uuid", ""),
        optInt("version", 1),
        optString("name", ""),
        optString("creator", ""),
        optString("thumbnailPath", ""),
        optInt("downloads"),
        optInt("views"),
        optInt("likes"),
        if (optBoolean("status")) 1 else 0,
        optJSONArray("screenshotPaths")?.toList() ?: emptyList(),
        optJSONArray("tags")?.toIntList() ?: emptyList(),
        optJSONArray("categories")?.toIntList() ?: emptyList(),
        optJSONArray("colors")?.toIntList() ?: emptyList(),
        localities,
        if (optBoolean("isPro")) 1 else 0,
        optString("filePath", ""),
        toTime(),
        if (optBoolean("isTopItem")) 1 else 0
    )
}

/**
 * Drops empty strings, so a missing element or "" never reaches the result. The result is an
 * immutable copy.
 */
fun JSONArray.toList(): List<String> {
    return if (length() > 0) {
        ArrayList<String>().apply {
            for (i in 0 until length()) {
                optString(i)?.let { item ->
                    if (item.isNotEmpty()) {
                        add(item)
                    }
                }
            }
        }.toList()
    } else emptyList()
}

/**
 * optInt returns 0 for missing or non-numeric elements, and zeros are then skipped, so [3, 0, "x",
 * 5] becomes [3, 5].
 */
fun JSONArray.toIntList(): List<Int> {
    return if (length() > 0) {
        ArrayList<Int>().apply {
            for (i in 0 until length()) {
                optInt(i).let { item ->
                    if (item != 0) {
                        add(item)
                    }
                }
            }
        }.toList()
    } else emptyList()
}

/**
 * Only on API 23 without read-storage permission does this use the app-specific external files
 * directory, which can be null. Every other case returns a child of obbDir.
 */
fun Context.getAppDir(name: String): File? {
    return if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M && checkSelfPermission(
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        != PackageManager.PERMISSION_GRANTED
    ) {
        getExternalFilesDir(name)
    } else
        File(obbDir, name)
}

fun Context.isNetworkAvailable(): Boolean {
    try {
        // A missing service counts as offline.
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            ?: return false

        // On API 23 and later, only the active network is checked, and it must use cellular, Wi-Fi
        // or Ethernet transport. Other transports, such as a VPN alone, return false.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = connectivityManager.activeNetwork ?: return false
            val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
        } else {
            // On older versions, any connected network in allNetworks is enough.
            for (network in connectivityManager.allNetworks) {
                if (network != null) {
                    val networkInfo = connectivityManager.getNetworkInfo(network)
                    if (networkInfo != null && networkInfo.isConnected) {
                        return true
                    }
                }
            }
            false
        }
    } catch (e: Exception) {
        return false
    }
}

/**
 * Deletes only when the repository's download path is an existing directory; a plain file at that
 * path is left alone.
 */
fun DyThemeEntity.deleteDownload(context: Context) {
    DyThemeRepository.getInstance()
        .getDownloadFile(context, this)
        .run { if (exists() && isDirectory) deleteRecursively() }
}

/**
 * Wallpapers resolve to a file, so its whole parent directory is removed, along with any siblings
 * in it.
 */
fun DyWallpaperEntity.deleteDownload(context: Context){
    DyWallpaperRepository.getInstance()
        .getDownloadFile(context, this)
        .run {
            if (exists()) {
                parentFile?.run {
                    if (exists() && isDirectory) deleteRecursively()
                }
            }
        }
}

fun DyIconPackEntity.deleteDownload(context: Context) {
    DyIconPackRepository.getInstance()
        .getDownloadFile(context, this)
        .run { if (exists() && isDirectory) deleteRecursively() }
}

/**
 * The default preScaleType is evaluated before the FIT_XY assignment below, so it captures the
 * view's scale type as set by the caller.
 */
inline fun <reified T : Any> RequestBuilder<T>.loadScaleInto(
    imageView: ImageView,
    preScaleType: ImageView.ScaleType = imageView.scaleType
) {
    // FIT_XY applies while the placeholder shows. After a failure, the error placeholder keeps
    // FIT_XY, because only onResourceReady restores the scale type.
    imageView.scaleType = ImageView.ScaleType.FIT_XY

    val listener = object : RequestListener<T> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<T>,
            isFirstResource: Boolean
        ): Boolean {
            // Returning false lets Glide continue its normal handling, here showing the error
            // drawable.
            return false
        }

        override fun onResourceReady(
            resource: T,
            model: Any,
            target: Target<T>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            imageView.scaleType = preScaleType
            // Returning false lets Glide still set the resource on the target after the scale type
            // has been changed.
            return false
        }
    }
    // The placeholder is chosen from ThemeUtils.isDark at the moment of the call. The same
    // drawable serves as both placeholder and error image.
    val placeholder = if (ThemeUtils.isDark) com.welrovan.smart.android.beta.theme.R.drawable.placeholder_dark
    else com.welrovan.smart.android.beta.theme.R.drawable.placeholder_light
    placeholder(placeholder).error(placeholder)
        .listener(listener).into(imageView)
}

/**
 * Works like loadScaleInto, but always switches to CENTER_CROP on success instead of restoring the
 * previous scale type.
 */
inline fun <reified T : Any> RequestBuilder<T>.loadScaleCropInto(imageView: ImageView) {
    imageView.scaleType = ImageView.ScaleType.FIT_XY

    val listener = object : RequestListener<T> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<T>,
            isFirstResource: Boolean
        ): Boolean {
            return false
        }

        override fun onResourceReady(
            resource: T,
            model: Any,
            target: Target<T>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            return false
        }
    }
    val placeholder = if (ThemeUtils.isDark) com.welrovan.smart.android.beta.theme.R.drawable.placeholder_dark
    else com.welrovan.smart.android.beta.theme.R.drawable.placeholder_light
    placeholder(placeholder).error(placeholder)
        .listener(listener).into(imageView)
}
