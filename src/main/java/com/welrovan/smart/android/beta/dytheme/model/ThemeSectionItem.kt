/*
 * Holds theme entities under a header; the section is hidden whenever the list is empty.
 */
package com.welrovan.smart.android.beta.dytheme.model

import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity

data class ThemeSectionItem(
    override val header: String,
    override val items: List<DyThemeEntity>,

    ) : SectionItem<DyThemeEntity> {
    /**
     * Declared outside the constructor, so equals ignores it and a copy starts at false.
     */
    private var isAll = false
    override fun isVisible() = items.isNotEmpty()
    override fun showAll(all: Boolean) {
        isAll = all
    }

    override fun isAllVisible() = isAll
}
