/*
 * Holds one launcher activity for a user profile, with its icon and label set after construction;
 * equality uses only the component and user, and intent builds a fresh launch Intent for it.
 */
package com.welrovan.smart.android.beta.settings.ui

import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.UserHandle

data class LocalAppInfo(
    val componentName: ComponentName,
    val user: UserHandle?) {

    var icon: Drawable? = null
    var title: CharSequence = ""

    val intent: Intent
        get() = Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER)
            .setComponent(componentName)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)

}
