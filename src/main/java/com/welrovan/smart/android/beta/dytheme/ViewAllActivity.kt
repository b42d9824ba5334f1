/*
 * Shows downloads, wishlist and liked items in three swipeable tabs, either for wallpapers or for
 * themes, chosen by the boolean extra that openViewAll sets. onCreate styles the tab strip, fills
 * the pager adapter with one of two fragment sets and listens for page changes, so each newly
 * selected tab gets onVisible and a screen-view log. A fresh launch logs the first tab in
 * onPostCreate, and a result for request code 11 asks every tab to refresh.
 */
package com.welrovan.smart.android.beta.dytheme

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerTabStrip
import androidx.viewpager.widget.ViewPager
import com.akexorcist.localizationactivity.ui.LocalizationFragmentActivity
import com.welrovan.smart.android.beta.common.Crash
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.fragment.IFragmentCallback
import com.welrovan.smart.android.beta.dytheme.fragmentx.ThemeDownloadsTab
import com.welrovan.smart.android.beta.dytheme.fragmentx.ThemeLikedTab
import com.welrovan.smart.android.beta.dytheme.fragmentx.ThemeWishlistTab
import com.welrovan.smart.android.beta.dytheme.fragmentx.WallDownloadsTab
import com.welrovan.smart.android.beta.dytheme.fragmentx.WallLikedTab
import com.welrovan.smart.android.beta.dytheme.fragmentx.WallWishlistTab
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils

class ViewAllActivity:LocalizationFragmentActivity() {

    public companion object {
        fun openViewAll(activity: Activity, type: TagType) {
            // The extra is true only for TagType.Wallpaper, so every other tag type opens the
            // theme tabs.
            activity.startActivity(Intent(activity, ViewAllActivity::class.java).putExtra("wallpaper", type==TagType.Wallpaper))
        }
    }

    private val mViewPager: ViewPager by lazy {
        findViewById<ViewPager>(R.id.view_pager)
    }
    private val mPagerAdapter: ViewPagerAdapter by lazy {
        ViewPagerAdapter(this@ViewAllActivity.supportFragmentManager)
    }
    private val tvName: TextView by lazy {
        findViewById<TextView>(R.id.title_detail)
    }
    /**
     * Titles are looked up by page position, so this list needs one entry per fragment added in
     * onCreate; a fourth fragment would make getPageTitle index past its end.
     */
    private val titleList = listOf(R.string.dy_tab_dl,R.string.dy_tab_wishlist,R.string.dy_tab_liked)

    override fun onCreate(savedInstanceState: Bundle?) {
        // setTheme runs before super.onCreate and setContentView so the inflated views take this
        // style.
        setTheme(if (ThemeUtils.isDark) com.welrovan.smart.android.beta.theme.R.style.ThemeListThemeFixedLightStatus else com.welrovan.smart.android.beta.theme.R.style.ThemeListThemeFixedLightStatus_Light)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dy_viewall)

        findViewById<View>(R.id.btn_back).setOnClickListener {
            onBackPressed()
        }

        val myPagerStrip = findViewById<PagerTabStrip>(R.id.tab_layout)
        val iColor = if (ThemeUtils.isDark) com.welrovan.smart.android.beta.theme.R.color.themeDark else com.welrovan.smart.android.beta.theme.R.color.theme
        myPagerStrip.setTabIndicatorColor(
            resources.getColor(iColor)
        )

        // semi-transparent version of the primary dark color
        val color=getAttrColor(com.welrovan.smart.android.beta.theme.R.attr.app_colorPrimaryDark)
        // Takes red, green and blue from the packed int and sets alpha 177 of 255. Example:
        // 0xFF123456 becomes 0xB1123456, and an unset attribute gives 0, which yields
        // semi-transparent black.
        myPagerStrip.setBackgroundColor(Color.argb(177,(color shr 16) and 0xFF,(color shr 8) and 0xFF,(color and 0xFF)))

        myPagerStrip.setDrawFullUnderline(true)


        if (intent.hasExtra("wallpaper") && intent.getBooleanExtra("wallpaper", false)) {
            tvName.text = getString(R.string.dy_nav_wall)
            mPagerAdapter.addFragment(WallDownloadsTab.newInstance())
            mPagerAdapter.addFragment(WallWishlistTab.newInstance())
            mPagerAdapter.addFragment(WallLikedTab.newInstance())
        } else {
            tvName.text = getString(R.string.dy_nav_theme)
            mPagerAdapter.addFragment(ThemeDownloadsTab.newInstance())
            mPagerAdapter.addFragment(ThemeWishlistTab.newInstance())
            mPagerAdapter.addFragment(ThemeLikedTab.newInstance())
        }
        // A limit equal to the page count keeps all three tabs attached while swiping, so
        // returning to a tab does not rebuild it.
        mViewPager.offscreenPageLimit = mPagerAdapter.count
        mViewPager.adapter = mPagerAdapter
        mViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                try {
                    // instantiateItem returns the fragment already held for this position, or
                    // builds one through getItem; an IllegalStateException here is caught and
                    // ignored so the page change continues.
                    val frag = mPagerAdapter.instantiateItem(mViewPager, position)
                    if (frag is IFragmentCallback) {
                        frag.onVisible()
                        Crash.logScreenView(
                            frag.getScreenName(),
                            "ThemesTabChange",
                            frag::class.java
                        )
                    }
                } catch (e: IllegalStateException) {
                }
            }
        })
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Only a fresh launch logs the first tab; an activity recreated with saved state skips it.
        if (savedInstanceState != null) return
        try {
            val frag = mPagerAdapter.getItem(0)
            if (frag is IFragmentCallback) {
                Crash.logScreenView(
                    frag.getScreenName(),
                    "ViewAllTheme",
                    frag::class.java
                )
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    /**
     * Only the current page's fragment is resumed; the other tabs stay started.
     */
    private inner class ViewPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        private val fragmentList: MutableList<Fragment> = java.util.ArrayList()

        fun addFragment(fragment: Fragment) {
            fragmentList.add(fragment)
        }

        override fun getItem(position: Int): Fragment {
            return fragmentList[position]
        }

        override fun getCount(): Int {
            return fragmentList.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return applicationContext.resources.getString(titleList[position])
        }
        fun onVisible(pos:Int) {
            // Calls onVisible on every fragment that implements IFragmentCallback, so all tabs
            // refresh, not just the current one.
            for (i in fragmentList.indices) { val frag = instantiateItem(mViewPager, i); if (frag is IFragmentCallback) frag.onVisible() }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 11 triggers the refresh; resultCode and data are not inspected.
        if (requestCode == 11) {
            val pos: Int = mViewPager.currentItem
            if (pos >= 0) {
                mPagerAdapter.onVisible(pos)
            }
        }
    }

    fun getAttrColor(id:Int): Int {
        // Resolves this one attribute against the activity's current theme, so index 0 of the
        // array holds its value.
        val typedValue = obtainStyledAttributes(
                intArrayOf(
                        id
                )
        )
        val color = typedValue.getColor(0, 0)
        // The TypedArray is recycled once read, so the colour is copied to a local first.
        typedValue.recycle()
        return color
    }

}
