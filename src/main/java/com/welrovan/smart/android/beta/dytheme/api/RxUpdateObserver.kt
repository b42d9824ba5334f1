/*
 * Callback that receives a loading flag each time an update is reported.
 */
package com.welrovan.smart.android.beta.dytheme.api

public interface RxUpdateObserver {
    fun onUpdate(loading: Boolean)
}
