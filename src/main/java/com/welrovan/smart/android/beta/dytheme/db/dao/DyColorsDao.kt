/*
 * Color rows for every content kind live in dy_colors_table, separated by tagType. Plain inserts
 * skip rows whose key already exists, while insertOrUpdateColors replaces them, so it is the batch
 * path that refreshes stored data.
 */
package com.welrovan.smart.android.beta.dytheme.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyColorsEntity

@Dao
interface DyColorsDao {

    /**
     * getColors and getTopColors share the filter and ordering and differ only in limit, five
     * versus three.
     */
    @Query("SELECT * FROM dy_colors_table where tagType = :tag and packageCount > 0 order by packageCount desc limit 5")
    suspend fun getColors(tag: TagType): List<DyColorsEntity>

    @Query("SELECT COUNT(*) FROM dy_colors_table where tagType = :tag")
    suspend fun getColorsCount(tag: TagType): Int

    /**
     * Yields 0 when no row has this uuid and kind, so callers can test for a value above 0 to
     * check presence.
     */
    @Query("SELECT COUNT(*) FROM dy_colors_table where uuid = :id and tagType = :type limit 1")
    suspend fun getCount(id: Int, type: TagType): Int

    @Query("SELECT * FROM dy_colors_table where packageCount > 0 and tagType = :tag order by packageCount desc limit 3")
    suspend fun getTopColors(tag: TagType): List<DyColorsEntity>

    @Query("SELECT * FROM dy_colors_table where idList in (:ids) and tagType = :type limit 15")
    suspend fun getColorsList(ids: List<Int>, type: TagType): List<DyColorsEntity>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertColor(entity: DyColorsEntity)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertColors(entities: List<DyColorsEntity>)

    /**
     * REPLACE deletes the conflicting row and inserts the new one, so the old row's values are not
     * merged in.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdateColors(entities: List<DyColorsEntity>)

    @Update
    suspend fun updateColor(entity: DyColorsEntity)

    @Query("UPDATE dy_colors_table SET packageCount = :count where uuid = :id and tagType = :type")
    suspend fun updateCount(id: Int, count: Int, type: TagType)

    /**
     * Up to 35 rows across all kinds, with Wallpaper names sorting first in descending order.
     */
    @Query("SELECT * FROM dy_colors_table order by tagType desc limit 35")
    suspend fun getAllColors(): List<DyColorsEntity>

    @Query("DELETE FROM dy_colors_table where tagType = :type")
    suspend fun deleteAllByType(type: TagType)
}
