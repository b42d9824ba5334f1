/*
 * Declares the Room database over the six dy_ entity tables, using DyConverters for enum and list
 * columns, and hands out one shared instance through getDatabase. The DAO accessors are
 * implemented by Room's generated subclass, so callers get the database first and then ask it for
 * the DAO they need.
 */
package com.welrovan.smart.android.beta.dytheme.db

import android.content.Context
import android.util.Log
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.welrovan.smart.android.beta.dytheme.db.dao.DyCategoriesDao
import com.welrovan.smart.android.beta.dytheme.db.dao.DyColorsDao
import com.welrovan.smart.android.beta.dytheme.db.dao.DyIconPacksDao
import com.welrovan.smart.android.beta.dytheme.db.dao.DyTagsDao
import com.welrovan.smart.android.beta.dytheme.db.dao.DyThemesDao
import com.welrovan.smart.android.beta.dytheme.db.dao.DyWallpapersDao
import com.welrovan.smart.android.beta.dytheme.db.entity.DyCategoryEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyColorsEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyIconPackEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyTagsEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity

// This creates the room database object for us to access
@Database(
    entities = [DyThemeEntity::class, DyWallpaperEntity::class,DyCategoryEntity::class, DyIconPackEntity::class, DyColorsEntity::class, DyTagsEntity::class],
    version = 1
)
@TypeConverters(DyConverters::class)
abstract class DyThemesDatabase : RoomDatabase() {

    abstract fun dyThemesDao(): DyThemesDao
    abstract fun dyWallpapersDao(): DyWallpapersDao
    abstract fun dyCategoriesDao(): DyCategoriesDao
    abstract fun dyIconPacksDao(): DyIconPacksDao
    abstract fun dyColorsDao(): DyColorsDao
    abstract fun dyTagsDao(): DyTagsDao

    companion object {

        /**
         * Volatile so that a reference written under the lock is visible to threads that read it
         * on the unlocked fast path.
         */
        @Volatile
        private var INSTANCE: DyThemesDatabase? = null
        private val LOG_TAG = "DyThemesDatabase"
        private const val DATABASE_NAME = "dy_apps.db"

        fun getDatabase(context: Context): DyThemesDatabase {
            Log.d(LOG_TAG, "Getting the database instance")
            return INSTANCE ?: synchronized(this) {
                // Second check inside the lock: a thread that waited while another built the
                // database returns that instance instead of building a second one.
                INSTANCE?.let { return it }
                Log.d(LOG_TAG, "Creating new database instance")
                // The application context keeps the singleton from holding an Activity alive; no
                // migrations are added, so any entity change needs a version bump and a migration.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    DyThemesDatabase::class.java,
                    DATABASE_NAME
                )
                    .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
