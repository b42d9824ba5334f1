/*
 * Theme rows in dy_themes_table, with listing, lookup, random sampling and ranking queries, plus
 * inserts that either skip or replace existing keys.
 */
package com.welrovan.smart.android.beta.dytheme.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity

@Dao
interface DyThemesDao {

    /**
     * The first fifteen themes, in alphabetical order by themeName.
     */
    @Query("SELECT * FROM dy_themes_table order by themeName limit 15")
    suspend fun getAllThemes(): List<DyThemeEntity>

    /**
     * Compares uuid to the given string; returns null when no row matches.
     */
    @Query("SELECT * FROM dy_themes_table where uuid = :pName limit 1")
    suspend fun getTheme(pName: String): DyThemeEntity?

    @Query(
        "SELECT * FROM dy_themes_table where uuid != :uuid order by " +
                "(packageCount + installCount) desc limit 5"
    )
    /**
     * Room keeps only the first row, which is the highest packageCount + installCount among the
     * other themes; totals of 3+4=7 beat 5+1=6.
     */
    suspend fun getThemeByUUID(uuid: String): DyThemeEntity?

    @Query(
        "SELECT * FROM dy_themes_table order by " +
                "RANDOM() limit 5"
    )
    /**
     * RANDOM() reorders the rows on each call, so repeated calls return different samples of five.
     */
    suspend fun getRandomThemes(): List<DyThemeEntity>

    @Query("SELECT Count(*) FROM dy_themes_table")
    suspend fun getThemeCount(): Int

    @Query("SELECT uuid FROM dy_themes_table where uuid is not null limit 15")
    suspend fun getThemeIndexes(): List<Int>

    /**
     * Newest utc value among the stored themes.
     */
    @Query("SELECT utc FROM dy_themes_table order by utc desc limit 1")
    suspend fun getLastThemeTime(): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertTheme(entity: DyThemeEntity)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertThemes(entities: List<DyThemeEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdateThemes(entities: List<DyThemeEntity>)

    @Update
    suspend fun updateTheme(entity: DyThemeEntity)

}
