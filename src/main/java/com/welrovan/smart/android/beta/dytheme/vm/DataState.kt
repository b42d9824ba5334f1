/*
 * Represents a load as loading, as success carrying data, or as failure carrying an exception.
 */
package com.welrovan.smart.android.beta.dytheme.vm

sealed class DataState<out T> {


    data object Loading : DataState<Nothing>()
    data class Success<out T>(val data: T) : DataState<T>()
    data class Error(val exception: Exception) : DataState<Nothing>()

}
