/*
 * Clears the loading flag, then tells every observer that loading has ended.
 */
package com.welrovan.smart.android.beta.dytheme.repository

internal fun DyRepository<*>.finishLoadingAndNotify() {
    loading = false
    for (observer in observers) {
        observer.value.onUpdate(loading)
    }
}
