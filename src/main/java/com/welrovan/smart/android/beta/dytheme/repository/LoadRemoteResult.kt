/*
 * Appends a fetched page, decides whether more pages may follow, and always ends by sending the
 * state to the UI.
 */
package com.welrovan.smart.android.beta.dytheme.repository

internal suspend fun <T> DyRepository<T>.handleRemoteResult(result: List<T>, errorMessage: String?) {
    errorMessage?.let {
        DyRepository.logMessage("error-> $it", true)
        canLoadMore = false
    }
    if (result.isEmpty()) {
        canLoadMore = false
        sendToUI()
        return
    }
    allItems.addAll(result)
    appendItems()
    // A page of fewer than 10 items is taken as the last one.
    if (result.size < 10) {
        canLoadMore = false
        sendToUI()
        return
    }
    checkShouldLoadMore(result)
    sendToUI()
}
