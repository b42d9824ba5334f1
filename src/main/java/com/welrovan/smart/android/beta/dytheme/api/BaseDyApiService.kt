/*
 * Declares the contract for a service that sets itself up from an Android Context, exposes a
 * DyThemesDatabase, and fetches, likes, reports, loads and downloads themes, icon packs and
 * wallpapers. Almost every network-style operation is a suspend function that takes a Context and
 * a retryCount defaulting to 0, so callers usually omit it. Many results arrive through suspend
 * onFinish callbacks instead of, or as well as, a return value.
 */
package com.welrovan.smart.android.beta.dytheme.api

import android.annotation.SuppressLint
import android.content.Context
import com.welrovan.smart.android.beta.dytheme.db.DyThemesDatabase
import com.welrovan.smart.android.beta.dytheme.db.InitResult
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyIconPackEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity
import java.io.File

interface BaseDyApiService {

    /**
     * The annotation suppresses Android lint's HardwareIds check on this declaration.
     */
    @SuppressLint("HardwareIds")
    fun initDy(context: Context)

    fun getDatabase(context: Context): DyThemesDatabase

    fun updateAppVersion(context: Context, appVersion: Int)

    val isInitialized: Boolean

    /**
     * Unlike initDy, this is a suspend call and returns an InitResult rather than Unit.
     */
    suspend fun init(context: Context, retryCount: Int = 0): InitResult

    suspend fun initAct(context: Context): Boolean

    suspend fun findFileSize(urlString: String): Long

    /**
     * Progress comes through downloadProgressFun as two Long values, and completion comes through
     * onDone as a Boolean. Neither callback is suspend, so neither can call suspend functions
     * directly.
     */
    suspend fun downloadFile(
        url: String,
        downloadFile: File,
        downloadProgressFun: (Long, Long) -> Unit,
        onDone: (Boolean) -> Unit
    )

    suspend fun reportContent(
        context: Context,
        id: String,
        type: TagType,
        reason: String,
        retryCount: Int = 0
    ): String

    suspend fun updateFirebaseToken(
        context: Context,
        token: String,
        retryCount: Int = 0
    ): String

    suspend fun getTopThemes(context: Context, retryCount: Int = 0): List<DyThemeEntity>
    suspend fun getTopIconPacks(context: Context, retryCount: Int = 0): List<DyIconPackEntity>
    suspend fun getTopWallpaper(context: Context, retryCount: Int = 0): List<DyWallpaperEntity>

    /**
     * The call returns Unit, so results only reach the caller through onFinish. That callback
     * receives the list, a page, a total and a lastId string, and it may itself suspend.
     */
    suspend fun getPartsIconPacks(
        context: Context,
        parts: String,
        page: Int,
        onFinish: suspend (
            IconPacks: List<DyIconPackEntity>, page: Int, total: Int, lastId: String
        ) -> Unit,
        retryCount: Int = 0
    )

    suspend fun getWallpapersParts(
        context: Context,
        parts: String,
        page: Int,
        onFinish: suspend (
            wallpapers: List<DyWallpaperEntity>, page: Int, total: Int, lastId: String
        ) -> Unit,
        retryCount: Int = 0
    )

    suspend fun getThemesParts(
        context: Context,
        parts: String,
        page: Int,
        onFinish: suspend (
            themes: List<DyThemeEntity>, page: Int, total: Int, lastId: String
        ) -> Unit,
        retryCount: Int = 0
    )

    /**
     * Unlike the parts variants, these paged fetches give onFinish only the list and lastId, with
     * no page or total.
     */
    suspend fun getWallpapers(
        context: Context,
        page: Int,
        onFinish: suspend (wallpapers: List<DyWallpaperEntity>, lastId: String) -> Unit,
        retryCount: Int = 0
    )

    suspend fun getThemes(
        context: Context,
        page: Int,
        onFinish: suspend (themes: List<DyThemeEntity>, lastId: String) -> Unit,
        retryCount: Int = 0
    )

    suspend fun getIconPacks(
        context: Context,
        page: Int,
        onFinish: suspend (IconPacks: List<DyIconPackEntity>, lastId: String) -> Unit,
        retryCount: Int = 0
    )


    /**
     * Each like call both returns a String and passes a String to onFinish, so a caller can use
     * either.
     */
    suspend fun likeIconPack(
        context: Context, id: String, onFinish: suspend (String) -> Unit, retryCount: Int = 0
    ): String

    suspend fun likeWallpaper(
        context: Context, id: String, onFinish: suspend (String) -> Unit, retryCount: Int = 0
    ): String

    suspend fun likeTheme(
        context: Context, id: String, onFinish: suspend (String) -> Unit, retryCount: Int = 0
    ): String

    /**
     * The item comes back as the return value, while onFinish receives a String.
     */
    suspend fun loadWallpaper(
        context: Context,
        id: String,
        onFinish: suspend (String) -> Unit,
        retryCount: Int = 0
    ): DyWallpaperEntity

    /**
     * The Master variants take no id and return a String.
     */
    suspend fun loadWallpaperMaster(context: Context, retryCount: Int = 0): String

    suspend fun loadIconPack(
        context: Context,
        id: String,
        onFinish: suspend (String) -> Unit,
        retryCount: Int = 0
    ): DyIconPackEntity

    suspend fun loadIconPackMaster(context: Context, retryCount: Int = 0): String

    suspend fun loadTheme(
        context: Context,
        id: String,
        onFinish: suspend (String) -> Unit,
        retryCount: Int = 0
    ): DyThemeEntity

    suspend fun loadThemeMaster(context: Context, retryCount: Int = 0): String
    /**
     * The download variants take an id and return a String, with a String also passed to onFinish.
     */
    suspend fun downloadWallpaper(
        context: Context,
        id: String,
        onFinish: suspend (String) -> Unit,
        retryCount: Int = 0
    ): String

    suspend fun downloadIconPack(
        context: Context,
        id: String,
        onFinish: suspend (String) -> Unit,
        retryCount: Int = 0
    ): String

    suspend fun downloadTheme(
        context: Context, id: String, onFinish: suspend (String) -> Unit, retryCount: Int = 0
    ): String

    /**
     * dispose is a plain function, so it can be called outside a coroutine.
     */
    fun dispose()

    /**
     * The category lookups take a categoryId instead of a page, and onFinish gets the list and
     * lastId.
     */
    suspend fun getWallpapersByCategoryId(
        context: Context, categoryId: String, onFinish: suspend (
            wallpapers: List<DyWallpaperEntity>, lastId: String
        ) -> Unit, retryCount: Int = 0
    )

    suspend fun getIconPacksByCategoryId(
        context: Context, categoryId: String, onFinish: suspend (
            IconPacks: List<DyIconPackEntity>, lastId: String
        ) -> Unit, retryCount: Int = 0
    )

    suspend fun getThemesByCategoryId(
        context: Context, categoryId: String, onFinish: suspend (
            themes: List<DyThemeEntity>, lastId: String
        ) -> Unit, retryCount: Int = 0
    )

}
