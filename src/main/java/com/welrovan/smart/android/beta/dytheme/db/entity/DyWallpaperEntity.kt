/*
 * Holds one wallpaper record. Constructor values carry the stored data, including counters and id
 * lists for tags, categories and colors. Body properties hold per-object state that the data
 * class's equals, hashCode, copy and toString ignore.
 */
package com.welrovan.smart.android.beta.dytheme.db.entity

data class DyWallpaperEntity (
    val id : Int,
    val uuid : String,
    val version :Int = 1,
    val name : String,
    val creator : String,
    val thumb : String,
    var downloads : Int = 0,
    var views : Int = 0,
    var likes : Int = 0,
    val status : Int = 1,
    val tags:List<Int> = listOf(),
    val categories:List<Int> = listOf(),
    val colors:List<Int> = listOf(),
    val locality:List<String> = listOf(),
    val isPro : Int = 0,
    val filePath : String,
    var time : Long = 0,
    var isTop : Int = 0,
){
    var isDownloaded = false
    var isLiked = false
    var isViwed = false
    /**
     * Not derived from the categories id list, and nothing here keeps the two in step.
     */
    var categoriesList:List<DyCategoryEntity> = listOf()
    var colorsList:List<DyColorsEntity> = listOf()
    var tagsList:List<DyTagsEntity> = listOf()
    var fileSizeFormatted = ""
}
