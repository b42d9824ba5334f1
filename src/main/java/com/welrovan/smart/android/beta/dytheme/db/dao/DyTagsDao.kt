/*
 * Tag rows of every content kind share dy_tags_table, split by tagType. The read methods mirror
 * DyColorsDao: a ranked top list, per-kind and per-id counts, lookup by idList, and a capped
 * listing across kinds; inserts either skip or replace existing keys.
 */
package com.welrovan.smart.android.beta.dytheme.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyTagsEntity

@Dao
interface DyTagsDao {

    /**
     * Five rows for getTags and three for getTopTags, with the same filter and packageCount
     * ordering otherwise.
     */
    @Query("SELECT * FROM dy_tags_table where tagType = :tag and packageCount > 0 order by packageCount desc limit 5")
    suspend fun getTags(tag: TagType): List<DyTagsEntity>

    @Query("SELECT * FROM dy_tags_table where packageCount > 0 and tagType = :tag order by packageCount desc limit 3")
    suspend fun getTopTags(tag: TagType): List<DyTagsEntity>

    @Query("SELECT COUNT(*) FROM dy_tags_table where uuid = :id and tagType = :type limit 1")
    suspend fun getCount(id: Int, type: TagType): Int

    @Query("SELECT Count(*) FROM dy_tags_table where tagType = :tag")
    suspend fun getTagsCount(tag: TagType): Int

    /**
     * Returns rows whose idList equals any given id, at most 15; an empty ids list matches
     * nothing.
     */
    @Query("SELECT * FROM dy_tags_table where idList in (:ids) and tagType = :type limit 15")
    suspend fun getTagsList(ids: List<Int>, type: TagType): List<DyTagsEntity>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertTag(entity: DyTagsEntity)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertTags(entities: List<DyTagsEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdateTags(entities: List<DyTagsEntity>)

    @Update
    suspend fun updateTag(entity: DyTagsEntity)

    /**
     * Sets only packageCount; a uuid and kind with no row changes nothing.
     */
    @Query("UPDATE dy_tags_table SET packageCount = :count where uuid = :id and tagType = :type")
    suspend fun updateCount(id: Int, count: Int, type: TagType)

    /**
     * Capped at 30 rows across all kinds.
     */
    @Query("SELECT * FROM dy_tags_table order by tagType desc limit 30")
    suspend fun getAllTags(): List<DyTagsEntity>

    @Query("DELETE FROM dy_tags_table where tagType = :type")
    suspend fun deleteAllByType(type: TagType)
}
