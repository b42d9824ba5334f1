package com.welrovan.smart.androidx.widget

/**
 * A custom widget placed on a workspace page, knowing the screen it sits on.
 */
interface CustomWidgetInterface {
    fun setScreenId(screenId: Long)
    fun getScreenId(): Long
}
