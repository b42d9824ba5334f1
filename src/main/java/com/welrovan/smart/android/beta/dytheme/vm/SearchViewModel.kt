/*
 * Drives a search screen by loading master data through a repository, publishing items, tags,
 * categories, colors and search entries as LiveData, and reloading the item list filtered by a
 * tag, color or category. init waits for loadMasters to call back, then updateSearchModels builds
 * the search list. Each of init and the three update methods posts true to loadingState first and
 * false once its work ends. The closure classes at the end pass results on to callers. The tag
 * reload runs its repository call on the IO dispatcher, then switches to Main to publish.
 */
package com.welrovan.smart.android.beta.dytheme.vm

import android.content.Context
import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.google.gson.Gson
import com.welrovan.smart.android.beta.dytheme.db.QueryType
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyCategoryEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyColorsEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyIconPackEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyTagsEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity
import com.welrovan.smart.android.beta.dytheme.model.SearchModel
import com.welrovan.smart.android.beta.dytheme.repository.IDyRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class SearchViewModel<T : Any>(val repository: IDyRepository<T>) : ViewModel() {
    val categories = MutableLiveData<List<DyCategoryEntity>>()
    val items = MutableLiveData<List<T>>()
    val tags = MutableLiveData<List<DyTagsEntity>>()
    val colors = MutableLiveData<List<DyColorsEntity>>()
    val searchModels = MutableLiveData<List<SearchModel>>()
    val loadingState = MutableLiveData<Boolean>(false)
    fun init(context: Context, tagType: TagType, callbackInit: (Boolean) -> Unit) {
        viewModelScope.launch {
            loadingState.postValue(true)
            val appContext = context.applicationContext
            // loadMasters receives the application context, while updateSearchModels below gets
            // the caller's original context. The completion lambda is not a suspend block, so a
            // new coroutine is launched in viewModelScope to call the suspend function.
            repository.loadMasters(appContext) {
                viewModelScope.launch {
                    val result = updateSearchModels(context, tagType)
                    loadingState.postValue(false)
                    callbackInit(result)
                }
            }
        }
    }

    // Returns true when any tags or colors were loaded.
    internal suspend fun updateSearchModels(context: Context, tagType: TagType): Boolean {
        val listItems = repository.getItems()
        val tagList = repository.getTags(context)
        val categoryList = repository.getCategories()
        val colorList = repository.getColors(context)
        // postValue hands each list to the main thread, so this suspend function can publish from
        // any dispatcher; if several posts arrive before dispatch, observers see only the last.
        tags.postValue(tagList)
        categories.postValue(categoryList)
        colors.postValue(colorList)
        tagList.forEach {
            Log.e("TAG:" + it.type, "${it.id}, ${it.localId}, ${it.name}")
        }
        val searchList = arrayListOf<SearchModel>()
        listItems.forEach {
            // Items of any other type are skipped. Example: two themes, one wallpaper and three
            // tags give six entries, with the three tags last.
            when (it) {
                is DyThemeEntity -> {
                    searchList.add(SearchModel(it.name, TagType.Theme, it))
                }

                is DyWallpaperEntity -> {
                    searchList.add(SearchModel(it.name, TagType.Wallpaper, it))
                }

                is DyIconPackEntity -> {
                    searchList.add(SearchModel(it.name, TagType.IconPack, it))
                }
            }
        }
        // Tag entries follow all item entries and are labelled with the caller's tagType, not
        // their own type, with the flag set to true.
        tagList.forEach {
            searchList.add(SearchModel(it.name, tagType, it, true))
        }
        searchModels.postValue(searchList)
        // Items do not count here: five items with no tags and no colors return false.
        return tagList.isNotEmpty() || colorList.isNotEmpty()
    }

    private fun initTags(
        context: Context, query: String, qType: QueryType, callbackInit: (Boolean) -> Unit
    ) {
        // The query is JSON for the entity that matches qType. Each branch passes the parsed
        // entity to the matching update method, with callbackInit wrapped in a forwarding closure.
        // Any other type reports true and posts false to loadingState without loading anything.
        when (qType) {
            QueryType.TAG -> {
                Gson().fromJson(query, DyTagsEntity::class.java).apply {
                    updateByTag(context, this, SearchViewModelInitTagsClosure2(callbackInit))
                }
            }

            QueryType.COLOR -> {
                Gson().fromJson(query, DyColorsEntity::class.java).apply {
                    updateByColor(context, this, SearchViewModelInitTagsClosure(callbackInit))
                }
            }

            QueryType.CATEGORY -> {
                Gson().fromJson(query, DyCategoryEntity::class.java).apply {
                    updateByCategory(context, this, SearchViewModelInitTagsClosure3(callbackInit))
                }
            }

            else -> {
                callbackInit(true)
                loadingState.postValue(false)
            }
        }
    }

    fun updateByTag(context: Context, tag: DyTagsEntity, callback: (Boolean) -> Unit) {
        viewModelScope.launch {
            loadingState.postValue(true)
            // The repository call, the posting of items, the callback and the clearing of
            // loadingState all happen inside the closure, not after this call returns.
            withContext(
                Dispatchers.IO,
                SearchViewModelUpdateByTagClosure1x1(this@SearchViewModel, context, tag, callback)
            )
        }
    }

    fun updateByColor(context: Context, color: DyColorsEntity, callback: (Boolean) -> Unit) {
        viewModelScope.launch {
            loadingState.postValue(true)
            val listTmp = repository.loadRelatedByColor(context, color)
            items.postValue(listTmp)
            // The callback reports whether any related items were found, and loadingState is
            // posted false only after the callback returns.
            callback(listTmp.isNotEmpty())
            loadingState.postValue(false)
        }
    }

    fun updateByCategory(context: Context, category: DyCategoryEntity, callback: (Boolean) -> Unit) {
        viewModelScope.launch {
            loadingState.postValue(true)
            val lstTmp = repository.loadItemsByCategory(context, category)
            items.postValue(lstTmp)
            callback(lstTmp.isNotEmpty())
            loadingState.postValue(false)
        }
    }
}

/**
 * Passes the result through unchanged; the three InitTags closures differ only in which branch of
 * initTags creates them.
 */
internal class SearchViewModelInitTagsClosure(private val callbackInit: (Boolean) -> Unit) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        callbackInit.invoke(p1)
    }
}

internal class SearchViewModelInitTagsClosure2(private val callbackInit: (Boolean) -> Unit) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        callbackInit.invoke(p1)
    }
}

internal class SearchViewModelInitTagsClosure3(private val callbackInit: (Boolean) -> Unit) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        callbackInit.invoke(p1)
    }
}

/** Loads the items related to [tag] and publishes them on the main thread. */
internal class SearchViewModelUpdateByTagClosure1x1<T : Any>(
        private val viewModel: SearchViewModel<T>,
        private val context: Context,
        private val tag: DyTagsEntity,
        private val callback: (Boolean) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        val itemLoader = viewModel.repository.loadRelatedByTag(context, tag)
        Log.e(tag.toString(), "items by tags  : ${itemLoader.size}")
        // The callback runs on the main thread here, though postValue still queues the items
        // instead of setting them directly.
        withContext(Dispatchers.Main) {

            viewModel.items.postValue(itemLoader)
            callback(itemLoader.isNotEmpty())
            viewModel.loadingState.postValue(false)
        }
    }
}
