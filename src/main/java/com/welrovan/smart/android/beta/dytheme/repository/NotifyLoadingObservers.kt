/*
 * Pushes the current loading flag to every registered observer's onUpdate callback.
 */
package com.welrovan.smart.android.beta.dytheme.repository

internal fun DyRepository<*>.notifyLoadingObservers() {
    for (observer in observers) {
        observer.value.onUpdate(loading)
    }
}
