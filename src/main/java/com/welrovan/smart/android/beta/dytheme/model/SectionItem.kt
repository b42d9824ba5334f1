/*
 * Contract for a headed list section with visibility and show-all state.
 */
package com.welrovan.smart.android.beta.dytheme.model

interface SectionItem<T> {
    fun isVisible(): Boolean
    fun showAll(all: Boolean)
    fun isAllVisible(): Boolean
    val header: String
    val items: List<T>
}
