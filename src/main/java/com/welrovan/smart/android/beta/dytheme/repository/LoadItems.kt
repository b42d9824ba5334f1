/*
 * Fills the repository in three steps: local items first, then top items when online, then remote
 * pages. When offline, it stops paging and sends what it already holds to the UI.
 */
package com.welrovan.smart.android.beta.dytheme.repository

import android.content.Context
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import kotlinx.coroutines.CoroutineScope

internal suspend fun <T> DyRepository<T>.loadItems(scope: CoroutineScope, context: Context) {
    getLocalItems(context).also {
        // An empty local result leaves the existing allItems untouched.
        if (it.isNotEmpty()) {
            allItems.clear()
            allItems.addAll(it)
        }
    }
    if (isNetworkAvailable(context)) {
        getTopItems(context).also {
            DyRepository.logMessage("Top Items ${scope::class.java.simpleName} => ${it.size}")
            if (it.isNotEmpty()) {
                topItems.clear()
                topItems.addAll(it)
            }
        }
    }
    if (isNetworkAvailable(context)) {
        loadRemote(context)
    } else {
        canLoadMore = false
        sendToUI()
    }
}
