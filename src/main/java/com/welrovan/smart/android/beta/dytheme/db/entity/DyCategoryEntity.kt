/*
 * Plain data holder for a category: id, name, image path, tag type, and a mutable count.
 */
package com.welrovan.smart.android.beta.dytheme.db.entity

import com.welrovan.smart.android.beta.dytheme.db.TagType

data class DyCategoryEntity(
    val localId: Int = 0,
    val id: Int,
    val name: String,
    val imagePath: String,
    val time: Long = 0L,
    val type: TagType = TagType.Theme,
    var count: Int = 0
)
