/*
 * Holds one item and its related items for a detail screen, all fetched through the repository.
 * init looks the item up by key, has the subclass attach its download size and publish it, then
 * loads related items in a separate coroutine; onError runs only when the lookup returns null.
 * onLike sends the current item to likeItem and passes the returned flag to the subclass and then
 * to the callback.
 */
package com.welrovan.smart.android.beta.dytheme.vm

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrovan.smart.android.beta.dytheme.repository.IDyRepository
import kotlinx.coroutines.launch

abstract class DyDetailViewModel<T>(
    val repository: IDyRepository<T>
) : ViewModel() {

    val itemModel = MutableLiveData<T>()
    val relatedModels = MutableLiveData<List<T>>()

    protected abstract fun updateLike(like: Boolean, data: T)
    protected abstract fun updateSize(size: String, data: T)


    fun init(context: Context, key: String, source: String?, onError: () -> Unit) {
        viewModelScope.launch {

            repository.getItem(context, key, source ?: "")?.let { item ->
                updateSize(repository.getDownloadSize(context, item) ?: "", item)
                loadRelated(context, item)

            } ?: onError()
        }
    }

    private fun loadRelated(context: Context, item: T) {
        viewModelScope.launch {
            relatedModels.postValue(repository.loadRelatedItems(context, item))
        }
    }

    fun onLike(
        context: Context,
        callback: (Boolean) -> Unit
    ) {
        // While itemModel is still empty this does nothing, so callback is never called.
        itemModel.value?.let { item ->
            viewModelScope.launch {
                val liked = repository.likeItem(context, item) ?: false

                updateLike(liked, item)

                callback(liked)
            }
        }

    }
}
