/*
 * Holds repository-backed loading state, top categories and items as LiveData for the UI, for any
 * item type. init must run first: it stores the tag, arms a 30-second fallback, registers an
 * update observer under that tag, then loads masters and, on success, categories and the first
 * page of items. An update with loading false cancels the fallback and publishes items. onCleared
 * cancels the fallback and detaches the observer by the same tag.
 */
package com.welrovan.smart.android.beta.dytheme.vm

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.welrovan.smart.android.beta.dytheme.api.RxUpdateObserver
import com.welrovan.smart.android.beta.dytheme.db.entity.DyCategoryEntity
import com.welrovan.smart.android.beta.dytheme.repository.IDyRepository

import kotlinx.coroutines.launch

open class DyViewModel<T>(val repository: IDyRepository<T>) : ViewModel() {

    /**
     * Starts true so the UI shows loading before init; the timeout or an observer update sets it
     * false.
     */
    val loadingState = MutableLiveData(true)
    val categories = MutableLiveData<List<DyCategoryEntity>>()
    val items = MutableLiveData<List<T>?>()

    private var _tag = "dummy"
    /**
     * Bound to the main looper, so the timeout runnable runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val timeoutRunnable = Runnable {
        // timeout: stop loading and emit whatever items are available
        val i = repository.getItems()
        loadingState.postValue(false)
        items.postValue(i)
    }

    fun init(context: Context, tag: String, callbackInit: (Boolean) -> Unit) {
        _tag = tag
        // 30000 ms. If no update with loading false arrives within 30 seconds, the runnable still
        // publishes items and ends loading.
        handler.postDelayed(timeoutRunnable, 30000)
        repository.attachObserver(_tag, object : RxUpdateObserver {
            override fun onUpdate(loading: Boolean) {
                Log.e("DyViewModel", "loading:${loading}")
                if (!loading) {
                    handler.removeCallbacks(timeoutRunnable)
                    items.postValue(repository.getItems())
                }
                loadingState.postValue(loading)
            }
        })
        viewModelScope.launch {
            try {
                // Categories are read and items loaded only on success; on failure the callback
                // only reports false.
                repository.loadMasters(context) { success ->
                    if (success) {
                        val listCat = repository.getTopCategories()
                        categories.postValue(listCat)
                        repository.loadItems(context)
                    }
                    // report the result from a separate coroutine
                    viewModelScope.launch { callbackInit.invoke(success) }
                }
            } catch (e: Exception) {
                // Exceptions thrown out of loadMasters end up here and are reported as a failed
                // init.
                e.printStackTrace()
                callbackInit.invoke(false)
            }
        }
    }

    fun updateDownloadStatus(uuid: String) {
        Log.e("updateDownloadStatus", "initialized")
        // Rereads the repository's full item list and republishes it.
        viewModelScope.launch {
            val list = repository.getItems()
            Log.e("updateDownloadStatus", "finished : ${list.size}" )
            items.postValue(list)
        }

    }

    fun canLoadMore(): Boolean {
        // True only when the repository has more items and no load is running.
        return repository.canLoadMoreItem() && !repository.isLoading()
    }

    fun loadMore(context: Context) {
        viewModelScope.launch {
            // Rechecks inside the coroutine, so a load that started after canLoadMore returned is
            // not duplicated.
            if (repository.canLoadMoreItem() && !repository.isLoading())
                repository.loadItems(context)
        }
    }

    override fun onCleared() {
        handler.removeCallbacks(timeoutRunnable)
        // Uses the tag stored by init, or "dummy" if init never ran.
        repository.deAttachObserver(_tag)
        super.onCleared()
    }

}
