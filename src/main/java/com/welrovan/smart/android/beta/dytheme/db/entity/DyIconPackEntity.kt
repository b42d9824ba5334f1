/*
 * Describes an icon pack: constructor fields carry the stored data, including id lists for tags,
 * categories and colours, while body properties start at defaults and are set after construction.
 */
package com.welrovan.smart.android.beta.dytheme.db.entity

data class DyIconPackEntity(
    val id: Int,
    val uuid: String,
    val version: Int = 1,
    val name: String,
    val creator: String,
    val thumb: String,
    var downloads: Int = 0,
    var views: Int = 0,
    var likes: Int = 0,
    val status: Int = 1,
    val screens: List<String> = emptyList(),
    val tags: List<Int> = emptyList(),
    val categories: List<Int> = emptyList(),
    val colors: List<Int> = emptyList(),
    val locality: List<String> = emptyList(),
    val isPro: Int = 0,
    val filePath: String,
    var time: Long = 0L,
    var isTop: Int = 0
) {

    var isDownloaded: Boolean = false

    var fileSizeFormatted: String = ""

    var isLiked: Boolean = false

    var isViewed: Boolean = false

    /**
     * The body properties, this one included, sit outside the constructor, so equals, hashCode,
     * toString and copy ignore them, and a copy gets the defaults.
     */
    var categoriesList: List<DyCategoryEntity> = emptyList()

    var colorsList: List<DyColorsEntity> = emptyList()

    var tagsList: List<DyTagsEntity> = emptyList()

}
