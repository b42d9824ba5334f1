/*
 * A suspending shortcut that runs loadRemote with the given context.
 */
package com.welrovan.smart.android.beta.dytheme.repository

import android.content.Context

internal suspend fun DyRepository<*>.loadRemoteItems(context: Context) {
    loadRemote(context)
}
