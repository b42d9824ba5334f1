package com.welrovan.smart.android.beta.dytheme

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.welrovan.smart.android.beta.dytheme.db.entity.DyIconPackEntity
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils
import java.io.File
import kotlinx.coroutines.launch

class DynamicThemesActivityCompanionHandleReferrerClosure9(
    private val activity: FragmentActivity,
    private val campaign: String,
    private val item: DyIconPackEntity,
    private val content: String,
    private val source: String
) : (Boolean, File?) -> Unit {

    override fun invoke(done: Boolean, file: File?) {
        if (!activity.isDestroyed && !activity.isFinishing) {
            activity.lifecycleScope.launch {
                if (done) {
                    if (campaign == "apply") {
                        ThemeUtils.applyDIYIconPack(activity, item.uuid)
                    } else {
                        DyIconPackDetailActivity.start(activity, content, source)
                    }
                }
            }
        }
    }
}
