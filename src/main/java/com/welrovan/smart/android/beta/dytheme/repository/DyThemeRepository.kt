package com.welrovan.smart.android.beta.dytheme.repository

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.dytheme.api.DyApiService
import com.welrovan.smart.android.beta.dytheme.db.QueryType
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyCategoryEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyColorsEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyTagsEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.utils.getAppDir
import com.welrovan.smart.android.beta.dytheme.utils.getSystemDefaultTheme
import com.welrovan.smart.android.beta.dytheme.utils.toThemeUrl
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DyThemeRepository : DyRepository<DyThemeEntity>() {

    companion object {
        private val LOG_TAG = "DyThemeRepository"
        val instance: IDyRepository<DyThemeEntity> = DyThemeRepository()
        @JvmStatic
        fun getInstance() = instance
    }

    private var totalItems = 0
    private var maxMissingPage = -1

    override fun getDownloadFile(context: Context, item: DyThemeEntity): File {
        val dir = context.getAppDir("theme")
        return File(dir, item.packageName)
    }

    override suspend fun getDownloadUrlOnly(item: DyThemeEntity): String {
        return item.filePath.toThemeUrl()
    }

    override suspend fun getDownloadUrl(context: Context, item: DyThemeEntity): String {
        val fileUrl = DyApiService.downloadTheme(context, item.id, DyThemeRepositoryGetDownloadUrlUrlClosure())
        return if (fileUrl.isNullOrEmpty()) item.filePath.toThemeUrl() else fileUrl.toThemeUrl()
    }

    override suspend fun likeItem(context: Context, item: DyThemeEntity): Boolean? {
        if (item.isLiked) {
            item.isLiked = false
            updateItem(item)
            DyLocalPrefRepository.toggleLiked(
                context,
                TagType.Theme,
                item.id,
                false
            )
        } else {
            if (isNetworkAvailable(context)) {
                val res = DyApiService.likeTheme(context, item.id, DyThemeRepositoryLikeItemResultClosure())
                if (res != null) {
                    item.likes = item.likes + 1
                    item.isLiked = true
                    updateItem(item)
                    DyLocalPrefRepository.toggleLiked(
                        context,
                        TagType.Theme,
                        item.id,
                        true
                    )
                    return true
                }
                return false
            } else {
                return false
            }
        }
        return null
    }

    override suspend fun loadRelatedItems(context: Context, item: DyThemeEntity): List<DyThemeEntity> {
        // Weighted score of shared colors, tags and categories
        return allItems.filter { !(it.id == item.id || it.status == 0) }.associate { entity ->
            entity to (
                    (entity.colors.count { item.colors.contains(it) } * 8) +
                            (entity.tags.count { item.tags.contains(it) } * 7) +
                            (entity.categories.count {
                                item.categories.contains(
                                    it
                                )
                            } * 5))
        }.toList().sortedWith(DyThemeRepositoryLoadRelatedItemsInlinedSortedByDescendingClosure())
            .map { it.first }.toList()
    }

    override suspend fun getTopItems(context: Context) = DyApiService.getTopThemes(context)

    override fun getItems(): List<DyThemeEntity> {
        return topItems + allItems.filter { it.status == 1 }
            .sortedWith(DyThemeRepositoryGetItemsInlinedSortedByDescendingClosure())
    }

    override fun onDownloaded(context: Context, item: DyThemeEntity) {
        updateDownloaded(item)
        LocalBroadcastManager.getInstance(context.applicationContext)
            .sendBroadcast(
                Intent("com.dy.theme.action.ACTION_THEME_DOWNLOAD")
                    .putExtra("extra_id", item.uuid)
            )
    }

    private suspend fun getLocalItem(uniqueKey: String): DyThemeEntity? {
        val item =
            when {
                uniqueKey.startsWith("_") -> {
                    database.dyThemesDao().getTheme(uniqueKey)?.also { it.views = it.views + 1 }
                }

                uniqueKey.length >= 10 -> {
                    database.dyThemesDao().getThemeByUUID(uniqueKey)?.also {
                        it.views = it.views + 1
                    }
                }

                else -> {
                    null
                }
            }

        return item ?: database.dyThemesDao().getTheme(uniqueKey)?.also { it.views = it.views + 1 }
    }

    override suspend fun getItem(
        context: Context,
        uniqueKey: String,
        source: String?
    ): DyThemeEntity? {
        checkInitDb(context)
        val item = if (isNetworkAvailable(context)) {
            DyApiService.loadTheme(context, uniqueKey, source, DyThemeRepositoryGetItemThemeClosure())
                ?: getLocalItem(uniqueKey)
        } else {
            getLocalItem(uniqueKey)
        }

        item ?: return null

        item.isViewed = true
        DyLocalPrefRepository.toggleViewed(
            context,
            TagType.Theme,
            item.id
        )
        item.isLiked = DyLocalPrefRepository.isLiked(context, TagType.Theme, item.id)
        item.isDownloaded = DyLocalPrefRepository.isDownloadedTheme(context, item.packageName)
        updateItem(item)
        item.categoriesList = database.dyCategoriesDao().getCategoriesList(item.categories, TagType.Theme)
        item.colorsList = database.dyColorsDao().getColorsList(item.colors, TagType.Theme)
        item.tagsList = database.dyTagsDao().getTagsList(item.tags, TagType.Theme)
        return item
    }

    override suspend fun getColors(context: Context): List<DyColorsEntity> {
        checkInitDb(context)
        return database.dyColorsDao().getTopColors(TagType.Theme)
            .let { if (it.size > 4) it else database.dyColorsDao().getColors(TagType.Theme) }
    }

    override suspend fun getTags(context: Context): List<DyTagsEntity> {
        checkInitDb(context)
        return database.dyTagsDao().getTopTags(TagType.Theme)
            .let { if (it.size > 4) it else database.dyTagsDao().getTags(TagType.Theme) }
    }

    override fun updateItem(item: DyThemeEntity){
        if(allItems.isEmpty()) return
        val index = allItems.indexOfFirst { it.id == item.id }
        if (index >= 0) {
            allItems[index] = item
        }
    }

    override fun updateDownloaded(item: DyThemeEntity) {
        item.isDownloaded = true
        item.downloads = item.downloads + 1
        updateItem(item)
    }

    override suspend fun getLocalItems(context: Context): List<DyThemeEntity> {
        checkInitDb(context)
        val localList = database.dyThemesDao().getAllThemes()
        localList.forEach { item ->
            item.isDownloaded = DyLocalPrefRepository.isDownloadedTheme(context, item.packageName)
            item.isLiked = DyLocalPrefRepository.isLiked(context, TagType.Theme, item.id)
        }
        localLatestItemTime = localList.maxByOrNull { it.time }?.time ?: 0L
        // Indexes 186..560 are always treated as stored locally
        val indexes = database.dyThemesDao().getThemeIndexes().toMutableList().apply {
            addAll((186 until 561).filter { !this.contains(it) })
            sort()
        }
        logMessage("theme indexes =>${indexes.size} $indexes")
        partsQuery = if (indexes.isNotEmpty()) {
            getMissingIndex(indexes).joinToString(";")
        } else ""
        logMessage("theme parts => $partsQuery")
        return localList
    }

    override suspend fun appendItems() {
        val uniqueItems = allItems.distinctBy { it.id }
        allItems.apply {
            clear()
            addAll(uniqueItems)
        }
    }

    override suspend fun loadRemoteItems(
        context: Context,
        p: Int,
        onDone: suspend (List<DyThemeEntity>, String?) -> Unit
    ) {
        if (partsQuery.isNotEmpty()) {
            DyApiService.getThemesParts(
                context,
                partsQuery,
                p,
                onFinish = { items: List<DyThemeEntity>, maxP: Int, count: Int, uuid: String? ->
                maxMissingPage = maxP
                totalItems = count
                var loadMore = false
                when {
                    (maxMissingPage <= p) -> {
                        page =1
                        partsQuery = ""
                    }
                    (items.isEmpty()) -> {
                        page = 1
                        partsQuery = ""
                    }
                    else -> {
                        if (items.size < 10) {
                            page = 1
                            partsQuery = ""
                        }
                        loadMore = true
                        onDone(items, uuid)
                    }
                }
                if (partsQuery.isEmpty()) {
                    when {
                        (totalItems > database.dyThemesDao().getThemeCount()) -> {
                            DyApiService.getThemes(context, 1, onDone)
                        }
                        !loadMore -> {
                            onDone(items, uuid)
                        }
                    }
                }
            })
        } else {
            DyApiService.getThemes(context, p, onDone)
        }
    }

    override suspend fun checkShouldLoadMore(items: List<DyThemeEntity>) {
        canLoadMore = when {
            maxMissingPage > 0 && partsQuery.isNotEmpty() -> {
                page < maxMissingPage
            }
            else -> {
                (items.minByOrNull { it.time }?.time ?: 0L) > localLatestItemTime
            }
        }
        if (partsQuery.isEmpty() && !canLoadMore && totalItems > 0) {
            val count = database.dyThemesDao().getThemeCount()
            canLoadMore = totalItems > count
        }
        logMessage("canLoadMore => $canLoadMore -> partsQuery=>$partsQuery")
    }

    override suspend fun loadRemoteMaster(context: Context): String? {
        return DyApiService.loadThemeMaster(context)
    }

    override suspend fun loadMasters(
        context: Context,
        callback: suspend (Boolean) -> Unit
    ) {
        loadMasters(context, TagType.Theme, callback)
    }

    override suspend fun loadRelatedByTag(context: Context, tag: DyTagsEntity): List<DyThemeEntity> {
        val localItems = allItems.filter { it.tags.contains(tag.id) }.distinctBy { it.id }
        return if(isNetworkAvailable(context)){
            withContext(Dispatchers.IO){
                checkInitDb(context)
                val localCount = database.dyTagsDao().getCount(tag.id, TagType.Theme)
                if (localCount == 0 || tag.count != localCount || localItems.size != localCount) {
                    DyApiService.getThemesByTypeId(context, QueryType.TAG, tag.id)
                        .ifEmpty { localItems }
                } else {
                    localItems
                }
            }
        }
        else localItems
    }

    override suspend fun loadRelatedByColor(context: Context, color: DyColorsEntity): List<DyThemeEntity> {
        val localItems = allItems.filter { it.colors.contains(color.id) }.distinctBy { it.id }
        return if(isNetworkAvailable(context)){
            withContext(Dispatchers.IO){
                checkInitDb(context)
                val localCount = database.dyColorsDao().getCount(color.id, TagType.Theme)
                if (localCount == 0 || color.count != localCount || localItems.size != localCount) {
                    DyApiService.getThemesByTypeId(context, QueryType.COLOR, color.id)
                        .ifEmpty { localItems }
                } else {
                    localItems
                }
            }
        }
        else localItems
    }

    override suspend fun loadItemsByCategory(context: Context, category: DyCategoryEntity): List<DyThemeEntity> {
        val localItems = allItems.filter { it.categories.contains(category.id) }.distinctBy { it.id }
        return if(isNetworkAvailable(context)){
            withContext(Dispatchers.IO){
                checkInitDb(context)
                val localCount = database.dyCategoriesDao().getCount(category.id, TagType.Theme)
                if (localCount == 0 || category.count != localCount || localItems.size != localCount) {
                    DyApiService.getThemesByTypeId(context, QueryType.CATEGORY, category.id)
                        .ifEmpty { localItems }
                } else {
                    localItems
                }
            }
        }
        else localItems
    }

    override suspend fun getTopCategories(): List<DyCategoryEntity> {
        return database.dyCategoriesDao()
            .getCategories(TagType.Theme).filter { it.count > 1 }
    }

    override suspend fun loadDownloads(context: Context): MutableList<DyThemeEntity> {
        checkInitDb(context)
        val localList = database.dyThemesDao().getAllThemes()
        localList.forEach { item ->
            item.isDownloaded = DyLocalPrefRepository.isDownloadedTheme(context, item.packageName)
            item.isLiked = DyLocalPrefRepository.isLiked(context, TagType.Theme, item.id)
        }
        val downloadedThemes = localList.filter { it.isDownloaded }.toMutableList()
        val currPack = DyLocalPrefRepository.getIconPack(context.applicationContext)
        if(downloadedThemes.size > 1)downloadedThemes.sortWith(DyThemeRepositoryLoadDownloadsInlinedSortByDescendingClosure(currPack ?: ""))
        downloadedThemes.add(0, context.getSystemDefaultTheme())
        return downloadedThemes
    }

    override suspend fun loadWishlistItems(context: Context): MutableList<DyThemeEntity> {
        checkInitDb(context)
        val localList = database.dyThemesDao().getAllThemes()
        localList.forEach { item ->
            item.isDownloaded = DyLocalPrefRepository.isDownloadedTheme(context, item.packageName)
            item.isLiked = DyLocalPrefRepository.isLiked(context, TagType.Theme, item.id)
        }
        return localList.filter {
            DyLocalPrefRepository.isInWishList(context,TagType.Theme,it.id)
        }.toMutableList()
    }

    override suspend fun loadLikedItems(context: Context): MutableList<DyThemeEntity>{
        checkInitDb(context)
        val localList = database.dyThemesDao().getAllThemes()
        localList.forEach { item ->
            item.isDownloaded = DyLocalPrefRepository.isDownloadedTheme(context, item.packageName)
            item.isLiked = DyLocalPrefRepository.isLiked(context, TagType.Theme, item.id)
        }
        return localList.filter {
            it.isLiked
        }.toMutableList()
    }
}
