package com.welrovan.smart.android.beta.dytheme.db.entity

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey

@Keep
@Entity(tableName = "DyThemeEntity")
data class DyThemeEntity(
    @PrimaryKey val id: Int,

    val uuid: String,
    val version: Int,
    val name: String,
    val packageName: String,
    val creator: String,
    val thumb: String,
    var downloads: Int = 0,
    var views: Int = 0,
    var likes: Int = 0,
    var status: Int = 1,
    val screens: List<String> = emptyList(),
    val tags: List<Int> = emptyList(),
    val categories: List<Int> = emptyList(),
    val colors: List<Int> = emptyList(),
    val locality : List<String> = emptyList(),
    val isPro: Int = 0,
    val icon: String,
    val promo: String,
    val filePath : String,
    val rating: Float,
    var time: Long,
    var isTop: Int = 0
) {
    /**
     * The properties declared in the class body are left out of the data class's equals, hashCode,
     * copy and toString, so two themes that differ only in these properties compare equal.
     */
    var isDownloaded: Boolean = false
    var isLiked: Boolean = false
    var isViewed: Boolean = false
    var categoriesList: List<DyCategoryEntity> = listOf()
    var colorsList: List<DyColorsEntity> = listOf()
    var tagsList: List<DyTagsEntity> = listOf()
    var fileSizeFormatted: String = ""
}
