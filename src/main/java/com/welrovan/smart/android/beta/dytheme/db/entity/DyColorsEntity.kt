/*
 * Holds a colour record keyed by id with a hex code string; time has no default.
 */
package com.welrovan.smart.android.beta.dytheme.db.entity

import com.welrovan.smart.android.beta.dytheme.db.TagType

data class DyColorsEntity(
    val localId: Int = 0,
    val id: Int,
    val name: String,
    val hexCode: String,
    val time: Long,
    val type: TagType = TagType.Theme,
    var count: Int = 0
)
