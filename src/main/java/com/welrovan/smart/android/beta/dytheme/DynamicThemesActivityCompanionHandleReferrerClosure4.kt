package com.welrovan.smart.android.beta.dytheme

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils
import java.io.File
import kotlinx.coroutines.launch

class DynamicThemesActivityCompanionHandleReferrerClosure4(
    private val activity: FragmentActivity,
    private val campaign: String,
    private val item: DyThemeEntity,
    private val content: String,
    private val source: String
) : (Boolean, File?) -> Unit {

    override fun invoke(done: Boolean, file: File?) {
        if (!activity.isDestroyed && !activity.isFinishing) {
            activity.lifecycleScope.launch {
                if (done) {
                    if (campaign == "apply") {
                        ThemeUtils.applyDIYTheme(activity, item.packageName)
                    } else {
                        DyThemeDetailActivity.start(activity, content, source)
                    }
                }
            }
        }
    }
}
