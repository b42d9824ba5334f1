/*
 * Icon pack rows in dy_icon_packs_table, which unlike categories, colors and tags carry no tagType
 * filter. Lookups are by packageName; insertIconPack and insertIconPacks skip existing keys, while
 * insertOrUpdateIconPacks replaces them.
 */
package com.welrovan.smart.android.beta.dytheme.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.welrovan.smart.android.beta.dytheme.db.entity.DyIconPackEntity

@Dao
interface DyIconPacksDao {


    /**
     * Fifteen packs, in reverse alphabetical order by packageName.
     */
    @Query("SELECT * FROM dy_icon_packs_table order by packageName desc limit 15")
    suspend fun getAllIconPacks(): List<DyIconPackEntity>

    @Query("SELECT Count(*) FROM dy_icon_packs_table")
    suspend fun getIconsCount(): Int

    /**
     * There is no ORDER BY, so which 15 uuids come back is left to SQLite.
     */
    @Query("SELECT uuid FROM dy_icon_packs_table where uuid is not null limit 15")
    suspend fun getIconPackIndexes(): List<Int>

    /**
     * Null when no row has this packageName.
     */
    @Query("SELECT * FROM dy_icon_packs_table where packageName = :id limit 1")
    suspend fun getIconPack(id: String): DyIconPackEntity?

    @Query("SELECT utc FROM dy_icon_packs_table order by utc desc limit 1")
    suspend fun getLastIconPackTime(): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertIconPack(entity: DyIconPackEntity)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertIconPacks(entities: List<DyIconPackEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdateIconPacks(entities: List<DyIconPackEntity>)

    /**
     * Matched by primary key; if no row has that key, nothing changes.
     */
    @Update
    suspend fun updateIconPack(entity: DyIconPackEntity)

}
