/*
 * An overlay that closes on tap by calling the host activity's onBackPressed, and shows an ad in
 * its ad_parent_menu container while visible. The owner calls onVisible and onHidden as a pair:
 * isVisible turns repeat onVisible calls into no-ops until onHidden clears it. onVisible tries a
 * native ad through AdMobNativeHelper and falls back to CleanWizard's ad both when the helper
 * returns false and when its callback delivers null; onHidden tears down both sources and empties
 * the container.
 */
package com.welrovan.smart.androidx.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout
import com.android.launcher3.R
import com.welrovan.smart.android.beta.SharedValues
import com.welrovan.smart.android.beta.widget.AdMobNativeLayout
import com.welrovan.smart.android.beta.wizard.CleanWizard
import com.welrovan.smart.androidx.utils.AdMobNativeHelper

class MenuOverviewLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private var mAdMobNativeLayout: AdMobNativeLayout? = null
    private var isVisible: Boolean = false
    private var mAdParentLayout: FrameLayout? = null

    override fun onFinishInflate() {
        super.onFinishInflate()

        setClickable(true)
        setFocusable(true)

        // If the inflated layout has no ad_parent_menu view, this stays null and onVisible loads
        // no ad.
        mAdParentLayout = findViewById(R.id.ad_parent_menu)
        setOnClickListener {
            if (context is Activity) {
                (context as Activity).onBackPressed()
            }
        }

    }

    fun onVisible() {
        Log.e("Option Layout", "Visible:$isVisible")
        if (isVisible)return

        isVisible = true
        if (context is Activity && SharedValues.LAUNCHER_SHOW_ADS() && mAdParentLayout != null) {
            val activity = context as Activity

            // Falls back to the wizard's ad when no native ad layout was delivered
            val callBack = { nativeAdLayout: AdMobNativeLayout? ->
                if(nativeAdLayout != null) {
                    mAdMobNativeLayout = nativeAdLayout

                } else {
                    CleanWizard.loadAdnShow(activity, mAdParentLayout)
                }
            }
            // A false return is handled the same way as a null callback result: the wizard's ad is
            // shown in the container instead.
            if(!AdMobNativeHelper.loadAdMobNative(activity, mAdParentLayout!!, "ca-app-pub-0000000000000000/0000000000", callBack)) {
                CleanWizard.loadAdnShow(activity, mAdParentLayout)
            }
        }
    }

    fun onHidden() {
        Log.e("Option Layout", "onHidden:$isVisible")

        isVisible = false

        // Both sources are released because either one may have been used; removing the views
        // leaves the container empty for the next onVisible.
        mAdMobNativeLayout?.destroyNativeAd()
        CleanWizard.releaseAd()
        mAdParentLayout?.removeAllViews()

        mAdMobNativeLayout = null

    }
}
