package com.welrovan.smart.android.beta.dytheme.repository

import android.content.Context
import android.os.Build
import android.util.Log

import com.welrovan.smart.android.beta.BuildConfig
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.dytheme.api.DyApiService
import com.welrovan.smart.android.beta.dytheme.api.RxUpdateObserver
import com.welrovan.smart.android.beta.dytheme.db.DyThemesDatabase
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyCategoryEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyMasterEntity

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream

import kotlin.math.log10
import kotlin.math.pow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Repository
 * xử lý và cập nhật UI qua các RxUpdateObserver
 */
abstract class DyRepository<T> internal constructor() : IDyRepository<T> {
    companion object {
        private val LOG_TAG = "DyRepository"
        const val PAGE_SIZE = 10
        const val WALLPAPER_PATH = "wallpaper"
        const val ICON_PATH = "iconPack"
        const val THEME_PATH = "theme"

        @JvmStatic
        protected fun getMissingIndex(
            numbers: List<Int>,
            min: Int = 1
        ): List<String> {
            val result = mutableListOf<String>()
            val existing = mutableListOf<Int>()
            // Starts one below min so that when the first index equals min nothing is reported as
            // missing.
            var lastIndex = min - 1
            for (index in numbers) {
                // A diff of 1 means consecutive, 2 means one number is skipped, and more than 2
                // means a range is skipped.
                val diff = index - lastIndex
                if (diff > 2) {
                    lastIndex++
                    logMessage("{$lastIndex,${index - 1}},")
                    existing.addAll((lastIndex until index).toList())
                    result.add("$lastIndex-${index - 1}")
                } else if (diff > 1) {
                    lastIndex++
                    logMessage("{$lastIndex},")
                    result.add(lastIndex.toString())
                    existing.add(lastIndex)
                }
                lastIndex = index
            }
            logMessage(existing.toString())
            return result.toList()
        }

        fun logMessage(message: String, print: Boolean = false) {
            Log.d(LOG_TAG, message)
        }
    }

    protected var page = 0
    protected var localLatestItemTime: Long = 0
    protected val allItems = mutableListOf<T>()
    protected val topItems = mutableListOf<T>()
    private val categoryList = mutableListOf<DyCategoryEntity>()
    private var loading = false
    protected var partsQuery = ""
    private var baseStorageUrl = ""
    protected var canLoadMore = true
    private val observers = mutableMapOf<String, RxUpdateObserver>()
    protected lateinit var database: DyThemesDatabase

    override fun attachObserver(key: String, obs: RxUpdateObserver) {
        if (!observers.containsKey(key)) observers[key] = obs
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) observers.replace(key, obs)
    }

    override fun canLoadMoreItem(): Boolean {
        return canLoadMore
    }

    override fun isLoading(): Boolean {
        return loading
    }

    override fun deAttachObserver(key: String) {
        if (observers.containsKey(key)) observers.remove(key)
    }

    override fun getCategories(): List<DyCategoryEntity> {
        return categoryList
    }

    override fun getStorageUrl(): String {
        return baseStorageUrl.ifEmpty {
            DyApiService.BASE_FILE_URL
        }
    }

    protected fun checkInitDb(context: Context) {
        if (!this::database.isInitialized) database = DyApiService.getDatabase(context)
    }

    protected suspend fun loadMasters(
        context: Context,
        type: TagType,
        callback: suspend (newMaster: Boolean) -> Unit
    ) {
        checkInitDb(context)
        withContext(Dispatchers.IO) {
            val table = when (type) {
                // The master row key is a Boolean telling whether this repository matches the tag
                // type's subclass, not a table name.
                TagType.Category -> this@DyRepository is DyWallpapersRepository
                TagType.IconPack -> this@DyRepository is DyIconPackRepository
                TagType.Theme -> this@DyRepository is DyThemesRepository
                else -> this@DyRepository is DyShortcutsRepository
            }
            // A null, empty or "UNKNOWN" server timestamp is replaced by the current time in
            // seconds. The master row is then updated or created, and the cached tags of this type
            // are dropped so they reload.
            var serverTs = loadRemoteMaster(context)
            if (serverTs == "UNKNOWN" || serverTs.isNullOrEmpty()) {
                serverTs = "${System.currentTimeMillis() / 1000}"
                database.runInTransaction {
                    database.dyMasterDao().updateTsForTable(table, serverTs)
                        .takeIf { it != 1 }?.let {
                            database.dyMasterDao().insert(DyMasterEntity(table, serverTs))
                        }
                    if (!serverTs.isNullOrEmpty()) {
                        database.dyTagsDao().deleteByType(type)
                    }
                }
                // Callbacks are posted to the main thread because this block runs on
                // Dispatchers.IO inside a transaction.
                CoroutineScope(Dispatchers.Main).launch { callback(true) }
            } else {
                database.runInTransaction {
                    // For TagType.None an existing master row is only updated and never created.
                    // The callback fires only when exactly one row changed and the server time
                    // differs from localLatestItemTime.
                    if (type == TagType.None) {//get version for UPDATE only/not create new master
                        database.dyMasterDao().updateMaster(
                            table,
                            serverTs ?: "",
                            BuildConfig.VERSION_NAME,
                            BuildConfig.VERSION_CODE
                        ).takeIf { rows ->
                            rows == 1 && serverTs != localLatestItemTime.toString()
                        }?.let {
                            database.dyTagsDao().deleteByType(type)
                            CoroutineScope(Dispatchers.Main).launch { callback(true) }
                        }
                    } else {
                        database.dyMasterDao().getMasterInfo(table)?.let { m ->
                            (serverTs != m.serverTs || BuildConfig.VERSION_CODE > m.appCode).takeIf { it }?.let { needUpdate ->
                                database.dyMasterDao().updateMaster(
                                    table,
                                    serverTs,
                                    BuildConfig.VERSION_NAME,
                                    BuildConfig.VERSION_CODE
                                )
                                if (needUpdate) {
                                    database.dyTagsDao().deleteByType(type)
                                    CoroutineScope(Dispatchers.Main).launch { callback(true) }
                                }
                            } ?: run {
                                database.dyMasterDao().insert(
                                    DyMasterEntity(type = table, serverTs = serverTs)
                                )
                            }
                        } ?: run {
                            database.dyMasterDao().insert(
                                DyMasterEntity(type = table, serverTs = serverTs)
                            )
                        }
                    }
                }
            }
        }
    }

    protected abstract suspend fun loadRemoteMaster(context: Context): String?

    protected abstract suspend fun getTopItems(context: Context): List<T>

    protected abstract suspend fun loadRemoteItems(
        context: Context,
        page: Int,
        onDone: suspend ((list: List<T>, error: String) -> Unit)
    )

    protected abstract suspend fun getLocalItems(context: Context): List<T>
    protected abstract suspend fun appendItems()
    protected abstract suspend fun checkShouldLoadMore(items: List<T>)

    private suspend fun loadRemote(context: Context) {
        // The page is advanced before the request, so the first remote request asks for page 1.
        page++
        loading = true
        loadRemoteItems(context, page) { list, error ->
            if (list.isNullOrEmpty()) {//request error
                canLoadMore = false
                loading = false
                sendToUI()
            } else {
                checkShouldLoadMore(list)
                appendItems()
            }
        }
    }

    override suspend fun loadItems(context: Context) {
        // Guards against overlapping loads. The flag is cleared by the empty-result path, by
        // dispose, or by subclasses.
        if (loading) return
        if (!canLoadMore) {
            sendToUI()
            return
        }
        loading = true
        withContext(Dispatchers.Main) {
            // On the first load the list is seeded with the top items. This runs on Main so it
            // does not race observers reading allItems.
            if (allItems.isEmpty()) {
                allItems.addAll(topItems)
            }
        }
        // A non-empty list means the first page is already shown, so the next request goes to
        // remote only. When offline, paging stops instead of falling back to the local cache.
        if (allItems.isNotEmpty()) {
            logMessage("second time Items ${this@DyRepository.javaClass.simpleName} => ${allItems.size}")
            if (context.isNetworkAvailable()) {
                withContext(Dispatchers.IO) {
                    loadRemote(context)
                }
            } else {
                canLoadMore = false
                sendToUI()
            }
            return
        }
        withContext(Dispatchers.IO) {
            val localItems = getLocalItems(context)
            // No cached items means a first run, so the load goes straight to the server.
            if (localItems.isEmpty()) {//new user
                loadRemote(context)
            } else {
                checkShouldLoadMore(localItems)
                appendItems()
            }
        }
    }

    private suspend fun sendToUI() {
        withContext(Dispatchers.Main) {
            observers.forEach { (_, obs) ->
                obs.onUpdate(allItems)
            }
        }
    }

    protected abstract fun updateDownloaded(item: T) //item downloaded
    protected abstract fun updateItem(item: T) //item updates
    abstract suspend fun getDownloadUrlOnly(item: T): String?
    abstract suspend fun getDownloadUrl(context: Context, item: T): String?

    protected abstract fun onDownloaded(context: Context, item: T)

    override fun download(
        context: Context,
        item: T,
        extractFile: Boolean,
        onProgress: (percent: Int) -> Unit,
        onDone: (isSuccess: Boolean, extractedFile: File?) -> Unit,
    ) {
        if (!context.isNetworkAvailable()) {
            onDone(false, null)
            return
        }
        GlobalScope.launch(Dispatchers.IO) {
            getDownloadUrl(context, item)?.also { url ->
                val downloadUtil = DownloadUtil()
                val urlComponents = url.split("/")
                // The file name is split on "." and only the first and last parts are kept. For
                // example "a.b.zip" is saved as "a.zip".
                val fileName = urlComponents.last().split(".")
                downloadUtil.downLoadFile(
                    context, url,
                    outputFile = File(context.filesDir, "dynamic-theme/${fileName.first()}.${fileName.last()}"),
                    progressListener = { percent ->
                        onProgress(percent)
                    }, doneListener = { f ->
                        f?.also {
                            if (extractFile) {
                                // Extraction goes into the folder holding the downloaded file. A
                                // failed extraction returns null, which is ignored here, so onDone
                                // still reports success with the archive file.
                                extractZip(it.absoluteFile, it.parentFile?.absoluteFile ?: context.filesDir)
                                updateDownloaded(item)
                                onDone(true, f)
                            } else {
                                updateDownloaded(item)
                                onDone(true, f)
                            }
                        } ?: run {//error when download
                            onDone(false, null)
                        }
                    })
            } ?: run {
                onDone(false, null)
            }
        }
    }

    private fun extractZipFile(zipFile: File, extractTo: File, extractHere: Boolean = true): File? {
        try {
            val targetFolder = if (extractHere)
                extractTo
            else
                File(extractTo, zipFile.nameWithoutExtension)
            ZipFile(zipFile).use { zip ->
                zip.entries().asSequence().forEach { entry ->
                    zip.getInputStream(entry).use { input ->
                        if (entry.isDirectory) {
                            val dir = resolveEntryFile(targetFolder, entry.name)
                            if (!dir.exists())
                                dir.mkdirs()
                        } else {
                            val entryFile = resolveEntryFile(targetFolder, entry.name)
                            if (!(entryFile.parentFile?.exists() == true))
                                entryFile.parentFile?.mkdirs()
                            entryFile.outputStream().use { output ->
                                input.copyTo(output)
                            }
                        }
                    }
                }
            }
            return extractTo
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    private fun extractZip(zipFile: File, extractTo: File, extractHere: Boolean = true): File? {
        try {
            val targetFolder = if (extractHere)
                extractTo
            else
                File(extractTo, zipFile.nameWithoutExtension)
            val fileInput = FileInputStream(zipFile)
            val zipInput = ZipInputStream(fileInput)
            var zipEntry = zipInput.nextEntry
            while (zipEntry != null) {
                val nfile = resolveEntryFile(targetFolder, zipEntry.name)
                nfile.parentFile?.mkdirs()
                if (!zipEntry.isDirectory) {
                    // 8096-byte buffer; read returns -1 at the end of an entry, which ends the
                    // copy.
                    val buff = ByteArray(8096)
                    val fos = FileOutputStream(nfile)
                    var n: Int
                    while (zipInput.read(buff).also { n = it } > 0) {
                        fos.write(buff, 0, n)
                    }
                    fos.close()
                } else {
                    nfile.mkdirs()
                }
                zipInput.closeEntry()
                zipEntry = zipInput.nextEntry
            }
            zipInput.close()
            return targetFolder
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Resolves an archive entry name against the target folder and rejects any entry whose
     * canonical path lands outside it, so names like "../x" or absolute paths throw IOException
     * instead of writing elsewhere. Both extract functions call this for every entry before
     * creating files or folders.
     */
    private fun resolveEntryFile(targetFolder: File, entryName: String): File {
        val base = targetFolder.canonicalFile
        val file = File(base, entryName).canonicalFile
        // The separator is appended before the prefix check so a sibling folder such as "themeX"
        // is not accepted as being inside "theme". The folder itself is allowed because a
        // directory entry may resolve to it.
        if (file != base && !file.path.startsWith(base.path + File.separator)) {
            throw IOException("Zip entry is outside the target folder: $entryName")
        }
        return file
    }

    override suspend fun getDownloadSize(context: Context, item: T): String {
        if (!context.isNetworkAvailable())
            return ""
        val size = DyApiService.findFileSize(getDownloadUrlOnly(item))
        if (size <= 0)
            return ""
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        // The unit index is the base-1024 magnitude. For example 1,572,864 bytes gives index 2, so
        // the result is "1.50 MB". Sizes of 1024^5 bytes or more would index past "TB".
        val digitGroups = (log10(size.toDouble()) / log10(1024.0)).toInt()
        return String.format("%.2f %s", size / 1024.0.pow(digitGroups.toDouble()), units[digitGroups])
    }

    /**
     * Resets paging so the next loadItems starts from page 1. topItems and the database handle are
     * kept.
     */
    override fun dispose() {
        page = 0
        observers.clear()
        allItems.clear()
        categoryList.clear()
        loading = false
        canLoadMore = true
    }
}
