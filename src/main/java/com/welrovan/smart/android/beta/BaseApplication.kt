package com.welrovan.smart.android.beta

import com.akexorcist.localizationactivity.ui.LocalizationApplication

/**
 * Base application that declares the Mobile Ads SDK initialization.
 * */
abstract class BaseApplication : LocalizationApplication() {

    abstract fun initializeMobileAdsSdk(status: Int)
}
