/*
 * Contract for a repository over items of type T. It covers catalog lookups, fetching and liking
 * single items, and list loaders for downloads, likes, the wishlist, a category, a color, a tag or
 * a related item. It also covers file download with progress and completion callbacks, paging
 * state and observers registered by string key.
 */
package com.welrovan.smart.android.beta.dytheme.repository

import android.content.Context
import com.welrovan.smart.android.beta.dytheme.api.RxUpdateObserver
import com.welrovan.smart.android.beta.dytheme.db.entity.DyCategoryEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyColorsEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyTagsEntity
import java.io.File

interface IDyRepository<T> {

    /**
     * isLoading, getCategories, getItems, getStorageUrl and canLoadMoreItem are not suspend
     * functions, so they can be called outside a coroutine.
     */
    fun isLoading(): Boolean
    fun getCategories(): List<DyCategoryEntity>
    suspend fun getTopCategories(): List<DyCategoryEntity>
    suspend fun getTags(context: Context): List<DyTagsEntity>
    suspend fun getColors(context: Context): List<DyColorsEntity>
    /**
     * The result is nullable, so callers must handle null, and source may itself be passed as
     * null.
     */
    suspend fun getItem(context: Context, uniqueKey: String, source: String?): T?
    suspend fun likeItem(context: Context, item: T): Boolean?
    suspend fun loadDownloads(context: Context): List<T>
    suspend fun loadLikedItems(context: Context): List<T>
    suspend fun loadWishlistItems(context: Context): List<T>
    suspend fun loadItemsByCategory(context: Context, category: DyCategoryEntity): List<T>
    suspend fun loadRelatedByColor(context: Context, color: DyColorsEntity): List<T>
    suspend fun loadRelatedByTag(context: Context, tag: DyTagsEntity): List<T>
    suspend fun loadRelatedItems(context: Context, item: T): List<T>

    fun getDownloadFile(context: Context, item: T): File
    suspend fun getDownloadSize(context: Context, item: T): String?

    fun download(
        context: Context,
        item: T,
        extractFile: Boolean,
        onProgress: (Int) -> Unit,
        onDone: (Boolean, File?) -> Unit
    )

    fun getItems(): List<T>

    /**
     * loadItems returns Unit, so any list it produces reaches callers only through other members
     * such as getItems.
     */
    suspend fun loadItems(context: Context)

    fun getStorageUrl(): String
    fun canLoadMoreItem(): Boolean
    fun attachObserver(key: String, obs: RxUpdateObserver)
    /**
     * Takes only the key, so the key given to attachObserver is what identifies the registration
     * to remove.
     */
    fun deAttachObserver(key: String)
    fun dispose()
    /**
     * The callback is itself a suspend function of a Boolean, so it can only be invoked from a
     * coroutine, such as the body of loadMasters.
     */
    suspend fun loadMasters(context: Context, callback: suspend(Boolean) -> Unit)
}
