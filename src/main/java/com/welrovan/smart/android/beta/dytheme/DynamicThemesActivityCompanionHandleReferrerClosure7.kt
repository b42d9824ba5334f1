package com.welrovan.smart.android.beta.dytheme

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity
import com.welrovan.smart.android.beta.dytheme.utils.ApplyWallpaper
import java.io.File
import kotlinx.coroutines.launch

class DynamicThemesActivityCompanionHandleReferrerClosure7(
    private val activity: FragmentActivity,
    private val campaign: String,
    private val item: DyWallpaperEntity,
    private val content: String,
    private val source: String
) : (Boolean, File?) -> Unit {

    override fun invoke(done: Boolean, file: File?) {
        if (done) {
            if (!activity.isDestroyed && !activity.isFinishing) {
                activity.lifecycleScope.launch {
                    if (campaign == "apply") {
                        ApplyWallpaper.setWallpaper(activity, item) { }
                    } else {
                        DyWallpaperDetailActivity.start(activity, content, source)
                    }
                }
            }
        }
    }
}
