/*
 * Five possible outcome values: one success and four distinct failure kinds.
 */
package com.welrovan.smart.android.beta.dytheme.db

enum class InitResult {
    SUCCESS,
    FAILED,
    ATTEMPT_FAILED,
    FAILED_NO_NETWORK,
    FAILED_NO_TOKEN
}
