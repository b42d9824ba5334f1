/*
 * Category rows for all content kinds share dy_category_table and are told apart by tagType, which
 * every filtered query binds by enum name. Both inserts skip rows whose key already exists, so
 * counts change only through updateCategoryCount.
 */
package com.welrovan.smart.android.beta.dytheme.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyCategoryEntity

@Dao
interface DyCategoriesDao {

    /**
     * Top five non-empty categories of a kind; counts 9, 0 and 4 yield the rows with 9 then 4.
     */
    @Query("SELECT * FROM dy_category_table where tagType = :tag and packageCount > 0 order by packageCount desc limit 5")
    suspend fun getCategories(tag: TagType): List<DyCategoryEntity>

    @Query("SELECT COUNT(*) FROM dy_category_table where uuid = :id and tagType = :type limit 1")
    suspend fun getCount(id: Int, type: TagType): Int

    @Query("SELECT * FROM dy_category_table where idList in (:ids) and tagType = :type limit 15")
    suspend fun getCategoriesList(ids: List<Int>, type: TagType): List<DyCategoryEntity>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertCategory(entity: DyCategoryEntity)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertCategories(entities: List<DyCategoryEntity>)

    @Query("UPDATE dy_category_table SET packageCount = :count where uuid = :id and tagType = :type")
    suspend fun updateCategoryCount(id: Int, count: Int, type: TagType)

    /**
     * This overload rewrites every column of the row matching the entity's primary key, not just
     * packageCount.
     */
    @Update
    suspend fun updateCategoryCount(entity: DyCategoryEntity)

    /**
     * Descending on enum names puts Wallpaper before Theme before IconPack.
     */
    @Query("SELECT * FROM dy_category_table order by tagType desc limit 15")
    suspend fun getAllCategories(): List<DyCategoryEntity>

    @Query("DELETE FROM dy_category_table where tagType = :type")
    suspend fun deleteAllByType(type: TagType)
}
