package com.welrovan.smart.android.beta.dytheme

import androidx.lifecycle.lifecycleScope

import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.utils.UIHelper

import kotlinx.coroutines.launch

class CreateDyThemeActivityThemeAdapterClosure2x1(private val activity: CreateDyThemeActivity) : (DyThemeEntity?) -> Unit {
    override fun invoke(theme: DyThemeEntity?) {
        if (theme != null) {
            activity.selectedWall = null
            if (theme.id == 0) {
                activity.selectedTheme = null
                activity.lifecycleScope.launch {
                    UIHelper.load(this@CreateDyThemeActivityThemeAdapterClosure2x1.activity.applicationContext,
                        this@CreateDyThemeActivityThemeAdapterClosure2x1.activity.applicationContext.packageName, Runnable {
                            activity.homeScreen.setTheme()
                        })
                }
            } else {
                activity.selectedTheme = theme
                activity.lifecycleScope.launch {
                    UIHelper.loadTheme(activity.applicationContext, theme, Runnable {
                        activity.homeScreen.setTheme()
                    })
                }
            }
        }
    }
}
