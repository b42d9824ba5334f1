/*
 * Collects the action strings sent through LocalBroadcastManager, plus a plain factory. The icon
 * pack, theme and wallpaper list fragments import these strings to choose which broadcasts refresh
 * their lists.
 */
package com.welrovan.smart.android.beta.dytheme.fragment

class DyDownloadsFragment {

    companion object {
        fun newInstance(): DyDownloadsFragment {
            return DyDownloadsFragment()
        }
        const val EXTRA_ID = "extra_id"
        /**
         * Receivers match on these exact strings through their IntentFilter, so renaming one here
         * changes it for every importer at once.
         */
        const val ACTION_WALLPAPER_DOWNLOAD = "com.dy.theme.action.ACTION_WALLPAPER_DOWNLOAD"
        const val ACTION_WALLPAPER_UPDATE = "com.dy.theme.action.ACTION_WALLPAPER_UPDATE"
        const val ACTION_WALLPAPER_DELETE = "com.dy.theme.action.ACTION_WALLPAPER_DELETE"
        const val ACTION_ICON_DOWNLOAD = "com.dy.theme.action.ACTION_ICON_DOWNLOAD"
        const val ACTION_ICON_DELETE = "com.dy.theme.action.ACTION_ICON_DELETE"
        const val ACTION_THEME_DOWNLOAD = "com.dy.theme.action.ACTION_THEME_DOWNLOAD"
        const val ACTION_THEME_UPDATE = "com.dy.theme.action.ACTION_THEME_UPDATE"
        const val ACTION_THEME_DELETE = "com.dy.theme.action.ACTION_THEME_DELETE"
        const val ACTION_RESET_LAUNCHER = "com.dy.theme.action.ACTION_RESET_LAUNCHER"
    }
}
