/*
 * An abstract paged repository for items of type T. It keeps local, top and remote items in shared
 * in-memory lists and tells keyed RxUpdateObserver callbacks when a load ends. Subclasses supply
 * the data sources through the abstract hooks. loadItems first fills from getLocalItems and
 * getTopItems, then pages through loadRemote and handleRemoteResult, and every pass ends in
 * sendToUI on the main dispatcher. The loading flag blocks overlapping loads, and canLoadMore
 * stops paging. loadMasters caches categories and a storage URL per TagType, and download hands
 * its work to a closure on the IO dispatcher.
 */
package com.welrovan.smart.android.beta.dytheme.repository

import android.content.Context
import android.util.Log

import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.dytheme.api.DyApiService
import com.welrovan.smart.android.beta.dytheme.api.RxUpdateObserver
import com.welrovan.smart.android.beta.dytheme.db.DyThemesDatabase
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyCategoryEntity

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

        /**
         * Walks ascending numbers from min and reports each gap, as one value for a single gap or
         * "a-b" for a longer one; for example [1,2,5,7] with min 1 gives "3-4" and "6". Numbers
         * after the last one are not reported, and duplicates or descending steps give a diff of 1
         * or less, so they add nothing.
         */
        @JvmStatic
        protected fun getMissingIndex(
            numbers: List<Int>,
            min: Int = 1
        ): List<String> {
            val result = mutableListOf<String>()
            val existing = mutableListOf<Int>()
            var lastIndex = min - 1
            for (index in numbers) {
                val diff = index - lastIndex
                if (diff > 2) {
                    lastIndex++
                    logMessage("{$lastIndex,${index - 1}},")
                    // Only used for the log line at the end.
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

    /**
     * Incremented before each remote request, so the first page requested is 1; dispose resets it
     * to 0.
     */
    protected var page = 0
    protected var localLatestItemTime: Long = 0
    /**
     * The shown code mutates allItems and topItems only on Dispatchers.Main.
     */
    protected val allItems = mutableListOf<T>()
    /**
     * Seeds allItems at the start of loadItems whenever allItems is empty.
     */
    protected val topItems = mutableListOf<T>()
    private val categoryList = mutableListOf<DyCategoryEntity>()
    private var loading = false
    protected var partsQuery = ""
    /**
     * Read from preferences in loadMasters; while it is empty, getStorageUrl falls back to
     * DyApiService.BASE_FILE_URL.
     */
    private var baseStorageUrl = ""
    protected var canLoadMore = true
    /**
     * Keyed by caller; attaching with a key already present replaces the earlier observer.
     */
    private val observers = mutableMapOf<String, RxUpdateObserver>()
    /**
     * Set by checkInitDb; reading it before then throws UninitializedPropertyAccessException.
     */
    protected lateinit var database: DyThemesDatabase

    override fun attachObserver(key: String, obs: RxUpdateObserver) {
        observers[key] = obs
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
        // Returns the live list, so callers see the later clears and refills made by loadMasters
        // and dispose.
        return categoryList
    }

    override fun getStorageUrl(): String {
        return baseStorageUrl.ifEmpty {
            DyApiService.BASE_FILE_URL
        }
    }

    protected fun checkInitDb(context: Context) {
        // Runs at most once per instance, so later calls reuse the same database.
        if (!this::database.isInitialized) database = DyApiService.getDatabase(context)
    }

    /*
     * Reads a tag type's cached masters from the database and preferences, reloads them from the
     * remote source when they are incomplete or stale, and reports success to the callback. The
     * loading flag stays true until just before the callback runs.
     */
    protected suspend fun loadMasters(context: Context, type: TagType, callback: suspend (Boolean) -> Unit) {
        checkInitDb(context)
        loading = true
        // Cleared first so the list only holds categories of the requested type.
        categoryList.clear()
        var tagCount = database.dyTagsDao().getTagsCount(type)
        var colorCount = database.dyColorsDao().getColorsCount(type)
        categoryList.addAll(database.dyCategoriesDao().getCategories(type))
        // Per-type keys in this preferences file are storage_url_<type name> and master_<type
        // name>_load_time.
        val prefs = context.getSharedPreferences("dyThemeApp", Context.MODE_PRIVATE)
        baseStorageUrl = prefs.getString("storage_url_${type.name}", "") ?: ""
        // A reload is needed if tags, colors, categories or the storage URL are missing; for example,
        // a tagCount of 0 forces one.
        val shouldLoadMaster = !(tagCount != 0 && colorCount != 0 && categoryList.isNotEmpty() && baseStorageUrl.isNotEmpty())
        logMessage("should Load  ${type.name}-> ${shouldLoadMaster} , $colorCount,$tagCount,${categoryList.size} fileUrl-> $baseStorageUrl")
        // Complete cached masters are still reloaded once they are older than an hour
        val retry =
            if (!shouldLoadMaster) {
                // A missing timestamp reads as 0, which forces a reload when online.
                val lastLoadTime = prefs.getLong("master_${type.name}_load_time", 0)
                context.isNetworkAvailable() && System.currentTimeMillis() - lastLoadTime > 3600000
            } else true
        // When no reload is needed, success is simply whether the cache was complete. For example,
        // a complete cache last loaded 30 minutes ago gives retry false and success true with no
        // network call. An incomplete cache always retries, without a network check.
        val success =
            if (retry) {
                // A non-null result counts as success only if the data read above was already
                // complete.
                loadRemoteMaster(context)?.let {
                    logMessage("ON Master-> $it")
                    tagCount != 0 && colorCount != 0 && categoryList.isNotEmpty() && baseStorageUrl.isNotEmpty()
                } ?: run {
                    baseStorageUrl = prefs.getString("storage_url_${type.name}", "") ?: ""
                    prefs.edit().putLong("master_${type.name}_load_time", System.currentTimeMillis()).commit()
                    categoryList.clear()
                    categoryList.addAll(database.dyCategoriesDao().getCategories(type))
                    true
                }
            } else !shouldLoadMaster
        // Cleared before the callback so that a loadItems started from the callback is not
        // rejected by its own loading guard.
        loading = false
        callback(success)
    }

    protected abstract suspend fun loadRemoteMaster(context: Context): String?

    protected abstract suspend fun getTopItems(context: Context): List<T>

    protected abstract suspend fun loadRemoteItems(
        context: Context,
        page: Int,
        onDone: suspend ((list: List<T>, error: String?) -> Unit)
    )

    protected abstract suspend fun getLocalItems(context: Context): List<T>
    protected abstract suspend fun appendItems()
    protected abstract suspend fun checkShouldLoadMore(items: List<T>)

    /**
     * loading is cleared only once the onDone callback reaches handleRemoteResult, which always
     * ends in sendToUI.
     */
    private suspend fun loadRemote(context: Context) {
        page++
        loading = true
        loadRemoteItems(context, page) { list, error ->
            handleRemoteResult(list, error)
        }
    }

    override suspend fun loadItems(context: Context) {
        // Guards against overlapping loads; callers get no notification for the rejected call.
        if (loading) return
        if (!canLoadMore) {
            // Still notifies, so observers hear that loading is false even when paging has ended.
            sendToUI()
            return
        }
        loading = true
        // Top items from an earlier pass seed an empty list, so on a later call the repository
        // moves on to the next remote page.
        withContext(Dispatchers.Main) {
            if (allItems.isEmpty()) {
                allItems.addAll(topItems)
            }
        }
        // A non-empty list means an earlier pass already ran, so local items are not reloaded and
        // only the next page is fetched.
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
        // First pass, with nothing held in memory yet.
        withContext(Dispatchers.IO) {
            loadItems(this, context)
        }
    }

    private suspend fun sendToUI() {
        // Observer callbacks always run on the main dispatcher.
        withContext(Dispatchers.Main) {
            finishLoadingAndNotify()
        }
    }

    protected abstract fun updateDownloaded(item: T) //item downloaded
    protected abstract fun updateItem(item: T) //item updates
    /**
     * Used by getDownloadSize, which has no need for the context-aware variant.
     */
    abstract suspend fun getDownloadUrlOnly(item: T): String?
    abstract suspend fun getDownloadUrl(context: Context, item: T): String?

    internal abstract fun onDownloaded(context: Context, item: T)

    override fun download(
        context: Context,
        item: T,
        extractFile: Boolean,
        onProgress: (percent: Int) -> Unit,
        onDone: (isSuccess: Boolean, extractedFile: File?) -> Unit,
    ) {
        // Offline, onDone fires at once on the caller's thread and nothing is launched.
        if (!context.isNetworkAvailable()) {
            onDone(false, null)
            return
        }
        // GlobalScope ties the download to no caller scope, so it is not cancelled when a screen's
        // scope ends.
        GlobalScope.launch(Dispatchers.IO, block = DyRepositoryDownloadClosure(this, context, item, extractFile, onProgress, onDone))
    }

    internal fun extractZipFile(zipFile: File, extractTo: File, extractHere: Boolean = true): File? {
        try {
            // With extractHere false, entries go into a subfolder named after the archive; for
            // example, pack.zip extracts to extractTo/pack.
            val targetFolder = if (extractHere)
                extractTo
            else
                File(extractTo, zipFile.nameWithoutExtension)
            // Any exception, including an entry rejected by resolveEntryFile, is printed and
            // returns null, and files already written stay on disk.
            ZipFile(zipFile).use { zip ->
                zip.entries().asSequence().forEach { entry ->
                    zip.getInputStream(entry).use { input ->
                        if (entry.isDirectory) {
                            val dir = resolveEntryFile(targetFolder, entry.name)
                            if (!dir.exists())
                                dir.mkdirs()
                        } else {
                            val entryFile = resolveEntryFile(targetFolder, entry.name)
                            // Parents are created for file entries because an archive need not
                            // list directory entries before the files inside them.
                            if (!(entryFile.parentFile?.exists() == true))
                                entryFile.parentFile?.mkdirs()
                            entryFile.outputStream().use { output ->
                                input.copyTo(output)
                            }
                        }
                    }
                }
            }
            return targetFolder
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
     * Both paths are canonical, so ".." parts and symbolic links are resolved before the check.
     * The separator suffix stops a sibling such as /out/theme2 from passing as inside /out/theme.
     * An entry like "../x" throws; an entry that resolves to the base itself is allowed.
     */
    private fun resolveEntryFile(targetFolder: File, entryName: String): File {
        val base = targetFolder.canonicalFile
        val file = File(base, entryName).canonicalFile
        if (file != base && !file.path.startsWith(base.path + File.separator)) {
            throw IOException("Zip entry is outside the target folder: $entryName")
        }
        return file
    }

    /**
     * Offline or a non-positive size returns an empty string, not null. For example, a size of
     * 1536 gives log10(1536)/log10(1024) ≈ 1.06, so digitGroups is 1 and the result is "1.50 KB".
     * String.format uses the default locale, so the decimal separator can differ.
     */
    override suspend fun getDownloadSize(context: Context, item: T): String? {
        if (!context.isNetworkAvailable())
            return ""
        // A null download URL is passed on as an empty string.
        val size = DyApiService.findFileSize(getDownloadUrlOnly(item) ?: "")
        if (size <= 0)
            return ""
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        val digitGroups = (log10(size.toDouble()) / log10(1024.0)).toInt()
        return String.format("%.2f %s", size / 1024.0.pow(digitGroups.toDouble()), units[digitGroups])
    }

    /**
     * topItems, baseStorageUrl and localLatestItemTime are kept, so the next loadItems seeds
     * allItems from the kept top items.
     */
    override fun dispose() {
        page = 0
        observers.clear()
        allItems.clear()
        categoryList.clear()
        loading = false
        canLoadMore = true
    }

    /*
     * Clears the loading flag, then tells every observer that loading has ended.
     */
    private fun finishLoadingAndNotify() {
        // Because the flag is cleared first, every observer receives false.
        loading = false
        for (observer in observers) {
            observer.value.onUpdate(loading)
        }
    }

    /*
     * Fills the repository in three steps: local items first, then top items when online, then remote
     * pages. When offline, it stops paging and sends what it already holds to the UI.
     */
    private suspend fun loadItems(scope: CoroutineScope, context: Context) {
        // The scope is used only to name the log line.
        getLocalItems(context).also {
            // An empty local result leaves the existing allItems untouched.
            if (it.isNotEmpty()) {
                withContext(Dispatchers.Main) {
                    allItems.clear()
                    allItems.addAll(it)
                }
            }
        }
        if (context.isNetworkAvailable()) {
            getTopItems(context).also {
                logMessage("Top Items ${scope::class.java.simpleName} => ${it.size}")
                // An empty top result keeps the previous top items.
                if (it.isNotEmpty()) {
                    withContext(Dispatchers.Main) {
                        topItems.clear()
                        topItems.addAll(it)
                    }
                }
            }
        }
        // Network state is checked again because it may have changed during the local and top
        // fetches.
        if (context.isNetworkAvailable()) {
            loadRemote(context)
        } else {
            canLoadMore = false
            sendToUI()
        }
    }

    /*
     * A suspending shortcut that runs loadRemote with the given context.
     */
    private suspend fun loadRemoteItems(context: Context) {
        loadRemote(context)
    }

    /*
     * Appends a fetched page, decides whether more pages may follow, and always ends by sending the
     * state to the UI.
     */
    private suspend fun handleRemoteResult(result: List<T>, errorMessage: String?) {
        // An error stops further paging, but a non-empty result that arrives with it is still
        // appended below.
        errorMessage?.let {
            logMessage("error-> $it", true)
            canLoadMore = false
        }
        if (result.isEmpty()) {
            canLoadMore = false
            sendToUI()
            return
        }
        // appendItems runs after the new page is already in allItems, on the main dispatcher.
        withContext(Dispatchers.Main) {
            allItems.addAll(result)
            appendItems()
        }
        // A page of fewer than 10 items is taken as the last one.
        if (result.size < 10) {
            canLoadMore = false
            sendToUI()
            return
        }
        // Full pages leave the paging decision to the subclass before observers are notified.
        checkShouldLoadMore(result)
        sendToUI()
    }

    /*
     * Pushes the current loading flag to every registered observer's onUpdate callback.
     */
    private fun notifyLoadingObservers() {
        for (observer in observers) {
            observer.value.onUpdate(loading)
        }
    }
}
