/*
 * Defines the Room table row for a tag, holding its name, time, type and a count.
 */
package com.welrovan.smart.android.beta.dytheme.db.entity

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.welrovan.smart.android.beta.dytheme.db.TagType

/**
 * Room generates localId on insert while it is 0, so the separate id field can repeat across rows.
 */
@Keep
@Entity(tableName = "DyTagsEntity")
data class DyTagsEntity(
    @PrimaryKey(autoGenerate = true) val localId: Int = 0,
    val id: Int,
    val name: String,
    val time: Long,
    val type: TagType = TagType.Theme,
    var count: Int = 0
)
