package com.welrovan.smart.android.beta.dytheme.repository

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.dytheme.api.DyApiService
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyCategoryEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyColorsEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyIconPackEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyTagsEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository.isDownloadedIconPack
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository.isInWishList
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository.isLiked
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository.toggleLiked
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository.toggleViewed
import com.welrovan.smart.android.beta.dytheme.utils.getAppDir
import com.welrovan.smart.android.beta.dytheme.utils.toIconPackUrl
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DyIconPackRepository : DyRepository<DyIconPackEntity>() {

    companion object {
        private val LOG_TAG = "DyIconPackRepository"
        val instance: IDyRepository<DyIconPackEntity> = DyIconPackRepository()
        @JvmStatic
        fun getInstance() = instance
    }

    private var totalItems: Int = 0
    private var maxMissingPage: Int = -1

    override fun getDownloadFile(context: Context, item: DyIconPackEntity): File {
        val folderDir = context.getAppDir("iconPack")
        return File(folderDir, item.uuid)
    }

    override suspend fun getDownloadUrl(context: Context, item: DyIconPackEntity): String? {
        val packId = item.id
        val filePath = DyApiService.downloadIconPack(context, packId, DyIconPackRepositoryGetDownloadUrlUrlClosure())

        return if (filePath.isNullOrEmpty()) item.filePath.toIconPackUrl() else filePath.toIconPackUrl()
    }

    override suspend fun getDownloadUrlOnly(item: DyIconPackEntity): String {
        return item.filePath.toIconPackUrl()
    }

    override suspend fun likeItem(context: Context, item: DyIconPackEntity): Boolean? {
        if (item.isLiked) {
            //already liked then remove the like locally
            item.isLiked = false
            updateItem(item)
            toggleLiked(context, TagType.IconPack, item.id, false)
            return null
        } else {
            if (!context.isNetworkAvailable()) {
                return false
            } else {
                val packId = item.id
                val likeResult = DyApiService.likeIconPack(context, packId, DyIconPackRepositoryLikeItemResultClosure())
                return if (!likeResult.isNullOrEmpty()) {
                    item.likes++
                    item.isLiked = true
                    updateItem(item)
                    toggleLiked(context, TagType.IconPack, item.id, item.isLiked)
                    true
                } else {
                    false
                }
            }
        }
    }

    override suspend fun loadRelatedItems(
        context: Context,
        item: DyIconPackEntity
    ): List<DyIconPackEntity> {
        val relatedIconPack = ArrayList<DyIconPackEntity>()
        val allItems = allItems

        allItems.forEach {
            if (it.id != item.id && it.status != 0) {
                relatedIconPack.add(it)
            }
        }

        val popularIconPack: MutableMap<DyIconPackEntity, Int> = mutableMapOf()
        relatedIconPack.forEach { iconPack ->
            val colorCount = iconPack.colors.count { item.colors.contains(it) }
            val tagCount = iconPack.tags.count { item.tags.contains(it) }
            val categoryCount = iconPack.categories.count { item.categories.contains(it) }
            val score = (colorCount * 8) + (tagCount * 7) + (categoryCount * 5)
            popularIconPack[iconPack] = score
        }

        return popularIconPack.toList().sortedByDescending { (_, value) -> value }.map { it.first }
    }

    override fun getItems(): MutableList<DyIconPackEntity> {
        val list = mutableListOf<DyIconPackEntity>()
        list.addAll(topItems)
        allItems.forEach {
            if (it.status == 1) {
                list.add(it)
            }
        }
        return list
    }

    override suspend fun getTopItems(context: Context): List<DyIconPackEntity> {
        return DyApiService.getTopIconPacks(context)
    }

    override suspend fun appendItems() {
        allItems.let {
            val newList = mutableListOf<DyIconPackEntity>()
            val set = HashSet<Int>()
            for (e in it) {
                if (set.add(e.id)) {
                    newList.add(e)
                }
            }
            it.clear()
            it.addAll(newList)
        }
    }

    override fun updateItem(item: DyIconPackEntity) {
        if (allItems.isEmpty()) {
            return
        }
        val updatedAt = allItems.indexOfFirst { it.id == item.id }
        if (updatedAt >= 0) {
            allItems[updatedAt] = item
        }
    }

    override fun updateDownloaded(item: DyIconPackEntity) {
        item.isDownloaded = true
        item.downloads = item.downloads + 1
        updateItem(item)
    }

    override fun onDownloaded(context: Context, item: DyIconPackEntity) {
        updateDownloaded(item)
        val mintent = Intent("com.dy.theme.action.ACTION_ICON_DOWNLOAD").putExtra("extra_id", item.id)
        LocalBroadcastManager.getInstance(context).sendBroadcast(mintent)
    }

    override suspend fun getItem(
        context: Context,
        uniqueKey: String,
        source: String?
    ): DyIconPackEntity? {
        checkInitDb(context)

        var item: DyIconPackEntity? = if (context.isNetworkAvailable()) {
            DyApiService.loadIconPack(context, uniqueKey, source, DyIconPackRepositoryGetItemIconClosure())
        } else {
            null
        }

        if (item == null) {
            item = database.dyIconPacksDao().getIconPack(uniqueKey)?.apply { views++ }
        }

        if (item == null) {
            return null
        }

        toggleViewed(context, TagType.IconPack, item.id)
        item.isLiked = isLiked(context, TagType.IconPack, item.id)
        item.isDownloaded = isDownloadedIconPack(context, item.uuid)
        updateItem(item)

        item.categoriesList = database.dyCategoriesDao().getCategoriesList(
            item.categories,
            TagType.IconPack
        )
        item.colorsList = database.dyColorsDao().getColorsList(item.colors, TagType.IconPack)
        item.tagsList = database.dyTagsDao().getTagsList(item.tags, TagType.IconPack)
        item.isViewed = true
        updateItem(item)
        return item
    }

    override suspend fun getLocalItems(context: Context): List<DyIconPackEntity> {
        checkInitDb(context)

        val dyIconPacks = database.dyIconPacksDao().getAllIconPacks()

        dyIconPacks.forEach {
            it.isDownloaded = isDownloadedIconPack(context, it.uuid)
            it.isLiked = isLiked(context, TagType.IconPack, it.id)
        }

        localLatestItemTime = dyIconPacks.maxByOrNull { it.time }?.time ?: 0L

        val indexes = database.dyIconPacksDao().getIconPackIndexes()
        partsQuery = if (indexes.isNotEmpty()) DyRepository.getMissingIndex(indexes).joinToString(";") else ""

        return dyIconPacks
    }

    override suspend fun loadRemoteItems(
        context: Context,
        page: Int,
        onDone: suspend (
            List<DyIconPackEntity>,
            String?,
        ) -> Unit
    ) {
        if (partsQuery.isNotEmpty()) {
            DyApiService.getPartsIconPacks(context, partsQuery, page, onFinish = { list, pageCount, itemCount, url ->
                maxMissingPage = pageCount
                totalItems = itemCount

                if (pageCount <= page) {
                    partsQuery = ""
                    this.page = 1
                }

                logMessage("partsQuery:$partsQuery, pageCount:$pageCount, itemCount:$itemCount,listCount:${list.size}")

                if (list.isEmpty()) {
                    partsQuery = ""
                    this.page = 1
                } else {
                    onDone.invoke(list, url)
                }

                if (partsQuery.isEmpty()) {
                    val dbCount = database.dyIconPacksDao().getIconsCount()

                    if (itemCount > dbCount) {
                        DyApiService.getIconPacks(context, 1, onDone)
                    }
                }
            })
        } else {
            DyApiService.getIconPacks(context, page, onDone)
        }
    }

    override suspend fun checkShouldLoadMore(items: List<DyIconPackEntity>) {
        canLoadMore = if (maxMissingPage > 0 && partsQuery.isNotEmpty()) {
            page < maxMissingPage
        } else {
            (items.minByOrNull { it.time }?.time ?: 0L) > localLatestItemTime
        }

        if (partsQuery.isEmpty() && !canLoadMore) {
            if (totalItems > 0) {
                val dbCount = database.dyIconPacksDao().getIconsCount()
                canLoadMore = totalItems > dbCount
            }
        }
    }

    override suspend fun loadRemoteMaster(context: Context) = DyApiService.loadIconPackMaster(context)

    override suspend fun loadMasters(context: Context, callback: suspend (Boolean) -> Unit) {
        loadMasters(context, TagType.IconPack, callback)
    }

    override suspend fun loadRelatedByColor(
        context: Context,
        color: DyColorsEntity
    ): List<DyIconPackEntity> {
        return getItems().filter {
            it.colors.contains(color.id)
        }
    }

    override suspend fun loadItemsByCategory(
        context: Context,
        category: DyCategoryEntity
    ): List<DyIconPackEntity> {

        val localItems = allItems.filter {
            it.categories.contains(category.id)
        }.distinctBy { it.id }

        if (!context.isNetworkAvailable()) {
            return localItems
        }

        return withContext(Dispatchers.IO) {
            checkInitDb(context)
            val dbCount = database.dyCategoriesDao().getCount(category.id, TagType.IconPack)
            if (dbCount != 0 && category.count == dbCount && localItems.size == dbCount) {
                return@withContext localItems
            }
            val list = DyApiService.getIconPacksByCategoryId(context, category.id)
            return@withContext if (list.isEmpty()) localItems else list
        }
    }

    override suspend fun getColors(context: Context): List<DyColorsEntity> {
        checkInitDb(context)
        var list = database.dyColorsDao().getTopColors(TagType.IconPack)
        if (list.size > 4) {
            return list
        }
        list = database.dyColorsDao().getColors(TagType.IconPack)
        return list
    }

    override suspend fun getTags(context: Context): List<DyTagsEntity> {
        checkInitDb(context)
        var list = database.dyTagsDao().getTopTags(TagType.IconPack)
        if (list.size > 4) {
            return list
        }
        list = database.dyTagsDao().getTags(TagType.IconPack)
        return list
    }

    override suspend fun loadRelatedByTag(
        context: Context,
        tag: DyTagsEntity
    ): List<DyIconPackEntity> {
        return getItems().filter {
            it.tags.contains(tag.id)
        }
    }

    override suspend fun getTopCategories(): List<DyCategoryEntity> {
        return database.dyCategoriesDao().getCategories(TagType.IconPack).filter { it.count > 1 }
    }

    override suspend fun loadDownloads(context: Context): List<DyIconPackEntity> {
        checkInitDb(context)
        val dyIconPacks = database.dyIconPacksDao().getAllIconPacks()

        dyIconPacks.forEach {
            it.isDownloaded = isDownloadedIconPack(context, it.uuid)
            it.isLiked = isLiked(context, TagType.IconPack, it.id)
        }

        return dyIconPacks.filter { it.isDownloaded }
    }

    override suspend fun loadWishlistItems(context: Context): List<DyIconPackEntity> {
        checkInitDb(context)
        val dyIconPacks = database.dyIconPacksDao().getAllIconPacks()

        dyIconPacks.forEach {
            it.isDownloaded = isDownloadedIconPack(context, it.uuid)
            it.isLiked = isLiked(context, TagType.IconPack, it.id)
        }

        return dyIconPacks.filter { isInWishList(context, TagType.IconPack, it.id) }
    }

    override suspend fun loadLikedItems(context: Context): List<DyIconPackEntity> {
        checkInitDb(context)
        val dyIconPacks = database.dyIconPacksDao().getAllIconPacks()

        dyIconPacks.forEach {
            it.isDownloaded = isDownloadedIconPack(context, it.uuid)
            it.isLiked = isLiked(context, TagType.IconPack, it.id)
        }

        return dyIconPacks.filter { it.isLiked }
    }

}
