package com.welrovan.smart.android.beta.dytheme.vm

import android.content.Context
import android.util.Log

import com.welrovan.smart.android.beta.dytheme.db.entity.DyTagsEntity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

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
        withContext(Dispatchers.Main) {

            viewModel.items.postValue(itemLoader)
            callback(itemLoader.isNotEmpty())
            viewModel.loadingState.postValue(false)
        }
    }
}
