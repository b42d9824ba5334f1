/*
 * Wallpaper rows in dy_wallpaper_table, fetched by seeds ranking, uuid or id, with counts, the
 * latest utc, and inserts that either skip or replace existing keys.
 */
package com.welrovan.smart.android.beta.dytheme.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity

@Dao
interface DyWallpapersDao {

    /**
     * Fifteen wallpapers, with the highest seeds first.
     */
    @Query("SELECT * FROM dy_wallpaper_table order by seeds desc limit 15")
    suspend fun getAllWallpapers(): List<DyWallpaperEntity>

    @Query("SELECT * FROM dy_wallpaper_table where uuid = :uuid limit 1")
    suspend fun getWallpaper(uuid: String): DyWallpaperEntity?

    @Query("SELECT * FROM dy_wallpaper_table where id = :id limit 1")
    suspend fun getWallpaperId(id: String): DyWallpaperEntity?

    @Query("SELECT Count(*) FROM dy_wallpaper_table")
    suspend fun getWallpaperCount(): Int

    /**
     * Selects the id column, not uuid, unlike the theme and icon pack index queries; there is no
     * ordering, so which 15 come back is unspecified.
     */
    @Query("SELECT id FROM dy_wallpaper_table where id is not null limit 15")
    suspend fun getWallpaperIndexes(): List<Int>

    /**
     * Latest utc among the stored wallpapers.
     */
    @Query("SELECT utc FROM dy_wallpaper_table order by utc desc limit 1")
    suspend fun getLastWallpaperTime(): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertWallpaper(entity: DyWallpaperEntity)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertWallpapers(entities: List<DyWallpaperEntity>)

    /**
     * Replacing deletes the old row and writes the new one in full.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdateWallpapers(entities: List<DyWallpaperEntity>)

    @Update
    suspend fun updateWallpaper(entity: DyWallpaperEntity)

}
