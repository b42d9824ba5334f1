/*
 * Serves wallpaper entities to the rest of the app by combining remote calls through DyApiService,
 * the local database DAOs and the per-item flags kept by DyLocalPrefRepository (viewed,
 * downloaded, liked, wishlist). Paging has two phases: getLocalItems reads the database and
 * derives partsQuery and localLatestItemTime, then loadRemoteItems first fetches the missing parts
 * and afterwards switches to ordinary pages, while checkShouldLoadMore reads the state those calls
 * leave behind. Shared mutable state lives in the inherited allItems, partsQuery, page and
 * canLoadMore plus the two counters here, so getLocalItems must run before the remote loading
 * calls. Changes to a single item go through updateItem so the in-memory list stays consistent.
 */
package com.welrovan.smart.android.beta.dytheme.repository

import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.dytheme.api.DyApiService
import com.welrovan.smart.android.beta.dytheme.db.QueryType
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyCategoryEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyColorsEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyTagsEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity
import com.welrovan.smart.android.beta.dytheme.utils.getAppDir
import com.welrovan.smart.android.beta.dytheme.utils.toWallpaperUrl
import java.io.File
import kotlin.math.log10
import kotlin.math.pow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DyWallpaperRepository : DyRepository<DyWallpaperEntity>() {

    /**
     * Server-reported total of wallpapers, set only by the parts callback; while it is still 0,
     * checkShouldLoadMore skips its count comparison.
     */
    private var totalItems = 0
    /**
     * Last page of the missing-parts query as reported by the server; -1 until the first parts
     * response, and checkShouldLoadMore uses it only while it is positive and partsQuery is
     * non-empty.
     */
    private var maxMissingPage = -1

    /**
     * Each wallpaper gets its own folder named by uuid under the app's "wallpaper" directory, and
     * the file name is fixed, so the same item always maps to the same path; mkdirs makes sure the
     * folder exists before the caller writes to it.
     */
    override fun getDownloadFile(context: Context, item: DyWallpaperEntity): File {
        val globalDir = context.getAppDir("wallpaper")
        val wallpaperFolder = File(globalDir, item.uuid)
        wallpaperFolder.mkdirs()
        return File(wallpaperFolder, "wallpaper.jpg")
    }

    override suspend fun getDownloadSize(context: Context, item: DyWallpaperEntity): String? {
        if (item.isDownloaded) {
            val file = getDownloadFile(context, item)
            if (file.exists()) {
                val length = file.length()
                if (length > 0L) {
                    val units = arrayOf("B", "KB", "MB", "GB", "TB")
                    // Picks the 1024-based unit by taking the base-1024 logarithm; for example
                    // 1,572,864 bytes gives about 2.06, truncated to 2, so the result is 1572864 /
                    // 1024² = "1.50 MB". The length > 0 guard keeps log10 away from zero.
                    val digitGroups = (log10(length.toDouble()) / log10(1024.0)).toInt()
                    return String.format("%.2f %s", length / 1024.0.pow(digitGroups.toDouble()), units[digitGroups])
                }
            }
        }
        // Reached when the item is not flagged as downloaded or when its file is missing or empty.
        return super.getDownloadSize(context, item)
    }

    override suspend fun getDownloadUrlOnly(item: DyWallpaperEntity): String? {
        return item.filePath.toWallpaperUrl()
    }

    override suspend fun getDownloadUrl(context: Context, item: DyWallpaperEntity): String? {
        val url = DyApiService.downloadWallpaper(
            context,
            item.id,
            DyWallpaperRepositoryGetDownloadUrlUrlClosure()
        )
        // The URL returned by the API takes precedence; a null or empty answer falls back to the
        // item's stored file path.
        return if (url.isNullOrEmpty()) item.filePath.toWallpaperUrl() else url.toWallpaperUrl()
    }

    /**
     * Prefers a fresh copy from the API when online and falls back to the database otherwise; the
     * result is then marked as viewed, its pref flags are refreshed and its id lists are resolved
     * into entities.
     */
    override suspend fun getItem(context: Context, uniqueKey: String, source: String?): DyWallpaperEntity? {
        checkInitDb(context)
        var item = if (context.isNetworkAvailable()) {
            DyApiService.loadWallpaper(context, uniqueKey, source, DyWallpaperRepositoryGetItemWallpaperClosure())
        } else {
            Log.e("ID=>", uniqueKey)
            null
        }
        if (item == null) {
            item = database.dyWallpapersDao().getWallpaper(uniqueKey)
            // The view counter is bumped locally only on the database path, because no remote
            // request counted this view.
            item?.views = item?.views!! + 1
        }
        if (item == null) {
            return null
        }
        item.isViwed = true
        DyLocalPrefRepository.toggleViewed(context, TagType.Wallpaper, item.id)
        item.isDownloaded = DyLocalPrefRepository.isDownloadedWallpaper(context, item.uuid)
        item.isLiked = DyLocalPrefRepository.isLiked(context, TagType.Wallpaper, item.id)
        // Syncs allItems before the id lists are resolved; the lists are attached to the same
        // object afterwards.
        updateItem(item)

        item.categoriesList = database.dyCategoriesDao().getCategoriesList(item.categories, TagType.Wallpaper)
        item.colorsList = database.dyColorsDao().getColorsList(item.colors, TagType.Wallpaper)
        item.tagsList = database.dyTagsDao().getTagsList(item.tags, TagType.Wallpaper)
        return item
    }

    override suspend fun getColors(context: Context): List<DyColorsEntity> {
        checkInitDb(context)
        val colors = database.dyColorsDao().getTopColors(TagType.Wallpaper)
        // Top colors are used only when there are more than four of them; with three, for example,
        // the full color list is returned instead.
        return if (colors.size > 4) colors else database.dyColorsDao().getColors(TagType.Wallpaper)
    }

    override suspend fun getTags(context: Context): List<DyTagsEntity> {
        checkInitDb(context)
        val tags = database.dyTagsDao().getTopTags(TagType.Wallpaper)
        return if (tags.size > 4) tags else database.dyTagsDao().getTags(TagType.Wallpaper)
    }

    override suspend fun getLocalItems(context: Context): List<DyWallpaperEntity> {
        checkInitDb(context)
        val items = database.dyWallpapersDao().getAllWallpapers()
        items.forEach { item ->
            item.isDownloaded = DyLocalPrefRepository.isDownloadedWallpaper(context, item.uuid)
            item.isLiked = DyLocalPrefRepository.isLiked(context, TagType.Wallpaper, item.id)
        }
        val indexes = database.dyWallpapersDao().getWallpaperIndexes()
        logMessage("wallpapers indexes => $indexes")
        // Missing index values are joined with ';' into the query for loadRemoteItems; an empty
        // database gives an empty query, which sends loading straight to ordinary paging.
        partsQuery = if (indexes.isNotEmpty()) getMissingIndex(indexes).joinToString(";") else ""
        // The newest local timestamp, or 0 when the database is empty; checkShouldLoadMore
        // compares remote items against it.
        localLatestItemTime = items.maxByOrNull { item -> item.time }?.time ?: 0L
        return items
    }

    /**
     * While partsQuery is set, the missing parts are requested page by page. The query is cleared
     * and page reset to 1 when the server's last page is reached, the list is empty or fewer than
     * 10 items arrive. Only a list that is not on the last page and is non-empty is handed on
     * inside the branch. Example: maxPage 3 and page 3 resets without handing on.
     */
    override suspend fun loadRemoteItems(context: Context, page: Int, onDone: suspend (List<DyWallpaperEntity>, String?) -> Unit) {
        if (partsQuery.isNotEmpty()) {
            DyApiService.getWallpapersParts(context, partsQuery, page, onFinish = { list, maxPage, totalItems, s ->
                maxMissingPage = maxPage
                this.totalItems = totalItems
                val dbCount = database.dyWallpapersDao().getWallpaperCount()
                logMessage("wallpapers: ${list.size} => $maxPage, $dbCount/$totalItems/, $page ")
                var handedOn = false
                if (maxPage <= page) {
                    partsQuery = ""
                    this.page = 1
                } else if (list.isEmpty()) {
                    partsQuery = ""
                    this.page = 1
                } else {
                    if (list.size < 10) {
                        partsQuery = ""
                        this.page = 1
                    }
                    handedOn = true
                    onDone(list, s)
                }
                if (partsQuery.isEmpty()) {
                    val count = database.dyWallpapersDao().getWallpaperCount()
                    if (totalItems > count) {
                        DyApiService.getWallpapers(context, 1, onDone)
                    } else if (!handedOn) {
                        onDone(list, s)
                    }
                }
            })
        } else {
            DyApiService.getWallpapers(context, page, onDone)
        }
    }

    /**
     * In parts mode more pages exist while page < maxMissingPage. Otherwise loading continues
     * while the oldest fetched item is newer than the newest local one, for example 500 > 400.
     * Finally, the database count decides if the server total shows items still missing.
     */
    override suspend fun checkShouldLoadMore(items: List<DyWallpaperEntity>) {
        canLoadMore = if (maxMissingPage > 0 && partsQuery.isNotEmpty()) {
            page < maxMissingPage
        } else {
            val oldestTime = items.minByOrNull { item -> item.time }?.time ?: 0L
            oldestTime > localLatestItemTime
        }
        if (partsQuery.isEmpty() && !canLoadMore && totalItems > 0) {
            val count = database.dyWallpapersDao().getWallpaperCount()
            canLoadMore = totalItems > count
        }
    }

    override suspend fun loadRemoteMaster(context: Context): String? {
        return DyApiService.loadWallpaperMaster(context)
    }

    override suspend fun loadMasters(
        context: Context,
        callback: suspend (Boolean) -> Unit
    ) {
        loadMasters(context, TagType.Wallpaper, callback)
    }

    /**
     * Candidates exclude the item itself and entries with status 0. Each shared color is worth 8,
     * each shared tag 7 and each shared category 5, so 2 colors and 1 tag score 16 + 7 = 23.
     */
    override suspend fun loadRelatedItems(context: Context, item: DyWallpaperEntity): List<DyWallpaperEntity> {
        val newItems = allItems.filter { !(it.id == item.id || it.status == 0) }
        // Score by shared colors, tags and categories, highest first
        return newItems.associateWith { i ->
            val colorsCount = i.colors.count { item.colors.contains(it) }
            val tagsCount = i.tags.count { item.tags.contains(it) }
            val categoriesCount = i.categories.count { item.categories.contains(it) }
            (colorsCount * 8) + (tagsCount * 7) + (categoriesCount * 5)
        }.toList()
            .sortedWith(
                DyWallpaperRepositoryLoadRelatedItemsInlinedSortedByDescendingClosure()
            )
            .map { (k, _) -> k }
            .toList()
    }

    /**
     * Offline, only the local matches are returned. Online, the server is queried when the stored
     * tag count is 0 or disagrees with either the tag's own count or the number of local matches;
     * for example counts of 12 and 12 with 10 local items trigger a fetch. An empty remote result
     * falls back to the local list.
     */
    override suspend fun loadRelatedByTag(context: Context, tag: DyTagsEntity): List<DyWallpaperEntity> {
        val localItems = allItems.filter { it.tags.contains(tag.id) }.distinctBy { it.id }
        if (context.isNetworkAvailable()) {
            return withContext(Dispatchers.IO) {
                checkInitDb(context)
                val count = database.dyTagsDao().getCount(tag.id, TagType.Wallpaper)
                if (count == 0 || tag.count != count || localItems.size != count) {
                    val items = DyApiService.getWallpapersByTypeId(context, QueryType.TAG, tag.id)
                    if (items.isEmpty()) localItems else items
                } else {
                    localItems
                }
            }
        }
        return localItems
    }

    /**
     * Same count check and fallback as loadRelatedByTag, applied to colors.
     */
    override suspend fun loadRelatedByColor(context: Context, color: DyColorsEntity): List<DyWallpaperEntity> {
        val localItems = allItems.filter { it.colors.contains(color.id) }.distinctBy { it.id }
        if (context.isNetworkAvailable()) {
            return withContext(Dispatchers.IO) {
                checkInitDb(context)
                val count = database.dyColorsDao().getCount(color.id, TagType.Wallpaper)
                if (count == 0 || color.count != count || localItems.size != count) {
                    val items = DyApiService.getWallpapersByTypeId(context, QueryType.COLOR, color.id)
                    if (items.isEmpty()) localItems else items
                } else {
                    localItems
                }
            }
        }
        return localItems
    }

    /**
     * Same count check and fallback as loadRelatedByTag, applied to categories.
     */
    override suspend fun loadItemsByCategory(context: Context, category: DyCategoryEntity): List<DyWallpaperEntity> {
        val localItems = allItems.filter { it.categories.contains(category.id) }.distinctBy { it.id }
        if (context.isNetworkAvailable()) {
            return withContext(Dispatchers.IO) {
                checkInitDb(context)
                val count = database.dyCategoriesDao().getCount(category.id, TagType.Wallpaper)
                if (count == 0 || category.count != count || localItems.size != count) {
                    val items = DyApiService.getWallpapersByTypeId(context, QueryType.CATEGORY, category.id)
                    if (items.isEmpty()) localItems else items
                } else {
                    localItems
                }
            }
        }
        return localItems
    }

    /**
     * Replaces the entry with the same id in allItems; items not in the list are not added.
     */
    override fun updateItem(item: DyWallpaperEntity) {
        if (allItems.isEmpty()) {
            return
        }
        val index = allItems.indexOfFirst { it.id == item.id }
        if (index >= 0) {
            allItems[index] = item
        }
    }

    override fun updateDownloaded(item: DyWallpaperEntity) {
        item.isDownloaded = true
        // The download counter is raised locally only; no server call is made here.
        item.downloads++
        updateItem(item)
    }

    override suspend fun getTopCategories(): List<DyCategoryEntity> {
        // Keeps only categories that contain at least two wallpapers.
        return database.dyCategoriesDao().getCategories(TagType.Wallpaper)
            .filter { it.count > 1 }
    }

    /**
     * Returns one of three results: null when an existing like is removed (local only, no network
     * needed), false when offline or when the API returns null or empty, and true when the like
     * succeeded and the local like count was raised.
     */
    override suspend fun likeItem(context: Context, item: DyWallpaperEntity): Boolean? {
        if (item.isLiked) {
            item.isLiked = false
            updateItem(item)
            DyLocalPrefRepository.toggleLiked(context, TagType.Wallpaper, item.id, false)
            return null
        }
        if (!context.isNetworkAvailable()) {
            return false
        }
        return DyApiService.likeWallpaper(context, item.id, DyWallpaperRepositoryLikeItemResultClosure())
            .takeUnless { it.isNullOrEmpty() }?.let {
                item.likes++
                item.isLiked = true
                updateItem(item)
                DyLocalPrefRepository.toggleLiked(context, TagType.Wallpaper, item.id, true)
                true
            } ?: false
    }

    override suspend fun loadDownloads(context: Context): List<DyWallpaperEntity> {
        checkInitDb(context)
        // WallpaperManager.getWallpaperId exists only from API 24, so older devices get the
        // downloaded items without the active-wallpaper ordering.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return database.dyWallpapersDao()
                .getAllWallpapers()
                .map {
                    it.isDownloaded = DyLocalPrefRepository.isDownloadedWallpaper(context, it.uuid)
                    it.isLiked = DyLocalPrefRepository.isLiked(context, TagType.Wallpaper, it.id)
                    it
                }.toList()
                .filter { it.isDownloaded }
        }
        val activeWallpaperId = WallpaperManager.getInstance(context.applicationContext)
            .getWallpaperId(WallpaperManager.FLAG_SYSTEM)
        return database.dyWallpapersDao()
            .getAllWallpapers()
            .map {
                it.isDownloaded = DyLocalPrefRepository.isDownloadedWallpaper(context, it.uuid)
                it.isLiked = DyLocalPrefRepository.isLiked(context, TagType.Wallpaper, it.id)
                it
            }.toList()
            .filter { it.isDownloaded }
            .sortedWith(DyWallpaperRepositoryLoadDownloadsInlinedSortedByDescendingClosure(context, activeWallpaperId))
    }

    /**
     * Pref flags are refreshed on every item, but wishlist membership alone decides which items
     * are kept.
     */
    override suspend fun loadWishlistItems(context: Context): List<DyWallpaperEntity> {
        checkInitDb(context)
        return database.dyWallpapersDao()
            .getAllWallpapers()
            .map {
                it.isDownloaded = DyLocalPrefRepository.isDownloadedWallpaper(context, it.uuid)
                it.isLiked = DyLocalPrefRepository.isLiked(context, TagType.Wallpaper, it.id)
                it
            }.toList()
            .filter { DyLocalPrefRepository.isInWishList(context, TagType.Wallpaper, it.id) }
    }

    override suspend fun loadLikedItems(context: Context): List<DyWallpaperEntity> {
        checkInitDb(context)
        return database.dyWallpapersDao()
            .getAllWallpapers()
            .map {
                it.isDownloaded = DyLocalPrefRepository.isDownloadedWallpaper(context, it.uuid)
                it.isLiked = DyLocalPrefRepository.isLiked(context, TagType.Wallpaper, it.id)
                it
            }.toList()
            .filter { it.isLiked }
    }

    override fun getItems(): List<DyWallpaperEntity> {
        val list = ArrayList<DyWallpaperEntity>()
        for (item in allItems) {
            if (item.status == 1) {
                list.add(item)
            }
        }
        // Only items with status 1 are included, sorted and placed after topItems.
        return topItems + list.sortedWith(DyWallpaperRepositoryGetItemsInlinedSortedByDescendingClosure())
    }

    override suspend fun getTopItems(context: Context): List<DyWallpaperEntity> {
        return DyApiService.getTopWallpaper(context)
    }

    /**
     * Removes duplicate ids from allItems while keeping the first occurrence and the original
     * order; ids [5, 7, 5] become [5, 7].
     */
    override suspend fun appendItems() {
        val idSet = HashSet<Int>()
        val items = ArrayList<DyWallpaperEntity>()
        for (item in allItems) {
            if (idSet.add(item.id)) {
                items.add(item)
            }
        }
        allItems.clear()
        allItems.addAll(items)
    }

    /**
     * Marks the item as downloaded, then broadcasts its id in-process so local receivers can
     * refresh.
     */
    override fun onDownloaded(context: Context, item: DyWallpaperEntity) {
        updateDownloaded(item)
        LocalBroadcastManager.getInstance(context).sendBroadcast(
            Intent("com.dy.theme.action.ACTION_WALLPAPER_DOWNLOAD").putExtra("extra_id", item.id)
        )
    }

    companion object {
        private val LOG_TAG = "DyWallpaperRepository"

        /**
         * A single shared instance; getInstance exposes it to Java callers as the static method
         * "repository".
         */
        val instance: IDyRepository<DyWallpaperEntity> = DyWallpaperRepository()
        @JvmStatic
        @JvmName("repository")
        fun getInstance() = instance
    }
}
