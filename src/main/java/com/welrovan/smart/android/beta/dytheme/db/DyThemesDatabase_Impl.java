/*
 * Implements the Room database for six tables of themes, wallpapers, categories, icon packs,
 * colours and tags at schema version 1. createOpenHelper wires a RoomOpenHelper delegate that
 * creates, drops and checks these tables and writes the identity row compared on open. The
 * invalidation tracker watches the same tables, and each DAO getter builds its implementation
 * lazily, once per database object. TABLES is walked by dropping, validation, tracking and
 * clearing, and CREATE_TABLES holds the matching statements in the same order.
 */
package com.welrovan.smart.android.beta.dytheme.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.welrovan.smart.android.beta.dytheme.db.dao.DyCategoriesDao;
import com.welrovan.smart.android.beta.dytheme.db.dao.DyCategoriesDao_Impl;
import com.welrovan.smart.android.beta.dytheme.db.dao.DyColorsDao;
import com.welrovan.smart.android.beta.dytheme.db.dao.DyColorsDao_Impl;
import com.welrovan.smart.android.beta.dytheme.db.dao.DyIconPacksDao;
import com.welrovan.smart.android.beta.dytheme.db.dao.DyIconPacksDao_Impl;
import com.welrovan.smart.android.beta.dytheme.db.dao.DyTagsDao;
import com.welrovan.smart.android.beta.dytheme.db.dao.DyTagsDao_Impl;
import com.welrovan.smart.android.beta.dytheme.db.dao.DyThemesDao;
import com.welrovan.smart.android.beta.dytheme.db.dao.DyThemesDao_Impl;
import com.welrovan.smart.android.beta.dytheme.db.dao.DyWallpapersDao;
import com.welrovan.smart.android.beta.dytheme.db.dao.DyWallpapersDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DyThemesDatabase_Impl extends DyThemesDatabase {
    // Each DAO field is volatile, so a DAO published by one thread under the lock is seen fully
    // built by threads that read it without the lock.
    private volatile DyThemesDao _dyThemesDao;

    private volatile DyWallpapersDao _dyWallpapersDao;

    private volatile DyCategoriesDao _dyCategoriesDao;

    private volatile DyIconPacksDao _dyIconPacksDao;

    private volatile DyColorsDao _dyColorsDao;

    private volatile DyTagsDao _dyTagsDao;

    // Table names are in the same order as CREATE_TABLES; adding a table means adding it to both
    // arrays.
    private static final String[] TABLES = {"dyThemes", "dy_wallpaper_table", "dy_category_table", "dy_icon_packs_table", "dy_colors_table", "dy_tags_table"};

    // Themes, wallpapers and icon packs take a caller-supplied `_id` as primary key. Category,
    // colour and tag rows get localId from SQLite AUTOINCREMENT, so their integer uuid column is
    // neither key nor unique and may repeat.
    private static final String[] CREATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS `dyThemes` (`_id` INTEGER NOT NULL, `uuid` TEXT NOT NULL, `version` INTEGER NOT NULL, `name` TEXT NOT NULL, `packageName` TEXT NOT NULL, `creator` TEXT NOT NULL, `thumb` TEXT NOT NULL, `downloads` INTEGER NOT NULL, `views` INTEGER NOT NULL, `likes` INTEGER NOT NULL, `status` INTEGER NOT NULL, `screens` TEXT, `tags` TEXT, `categories` TEXT, `colors` TEXT, `locality` TEXT, `isPro` INTEGER NOT NULL, `icon` TEXT NOT NULL, `promo` TEXT NOT NULL, `filePath` TEXT NOT NULL, `rating` REAL NOT NULL, `time` INTEGER NOT NULL, `isTop` INTEGER NOT NULL, PRIMARY KEY(`_id`))",
            "CREATE TABLE IF NOT EXISTS `dy_wallpaper_table` (`_id` INTEGER NOT NULL, `uuid` TEXT NOT NULL, `version` INTEGER NOT NULL, `name` TEXT NOT NULL, `creator` TEXT NOT NULL, `thumb` TEXT NOT NULL, `downloads` INTEGER NOT NULL, `views` INTEGER NOT NULL, `likes` INTEGER NOT NULL, `status` INTEGER NOT NULL, `tags` TEXT, `categories` TEXT, `colors` TEXT, `locality` TEXT, `isPro` INTEGER NOT NULL, `filePath` TEXT NOT NULL, `time` INTEGER NOT NULL, `isTop` INTEGER NOT NULL, PRIMARY KEY(`_id`))",
            "CREATE TABLE IF NOT EXISTS `dy_category_table` (`localId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uuid` INTEGER NOT NULL, `name` TEXT NOT NULL, `imagePath` TEXT NOT NULL, `time` INTEGER NOT NULL, `tagType` TEXT NOT NULL, `packageCount` INTEGER NOT NULL)",
            "CREATE TABLE IF NOT EXISTS `dy_icon_packs_table` (`_id` INTEGER NOT NULL, `uuid` TEXT NOT NULL, `version` INTEGER NOT NULL, `name` TEXT NOT NULL, `creator` TEXT NOT NULL, `thumb` TEXT NOT NULL, `downloads` INTEGER NOT NULL, `views` INTEGER NOT NULL, `likes` INTEGER NOT NULL, `status` INTEGER NOT NULL, `screens` TEXT, `tags` TEXT, `categories` TEXT, `colors` TEXT, `locality` TEXT, `isPro` INTEGER NOT NULL, `filePath` TEXT NOT NULL, `time` INTEGER NOT NULL, `isTop` INTEGER NOT NULL, PRIMARY KEY(`_id`))",
            "CREATE TABLE IF NOT EXISTS `dy_colors_table` (`localId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uuid` INTEGER NOT NULL, `name` TEXT NOT NULL, `hexCode` TEXT NOT NULL, `time` INTEGER NOT NULL, `tagType` TEXT NOT NULL, `packageCount` INTEGER NOT NULL)",
            "CREATE TABLE IF NOT EXISTS `dy_tags_table` (`localId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uuid` INTEGER NOT NULL, `name` TEXT NOT NULL, `time` INTEGER NOT NULL, `tagType` TEXT NOT NULL, `packageCount` INTEGER NOT NULL)"
    };

    @Override
    @NonNull
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
        // Delegate(1) fixes the schema version at 1. This class declares no automatic migrations
        // for a file at another version.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
                for (String _sql : CREATE_TABLES) {
                    // Runs the statements in array order; IF NOT EXISTS leaves an existing table
                    // and its rows untouched.
                    db.execSQL(_sql);
                }
                // Creates Room's bookkeeping table and stores one row holding the identity hash.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'dy_apps_1')");
            }

            @Override
            public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
                // Drops only the six listed tables. room_master_table stays, and createAllTables
                // later overwrites its row with INSERT OR REPLACE.
                for (String _table : TABLES) {
                    db.execSQL("DROP TABLE IF EXISTS `" + _table + "`");
                }
            }

            @Override
            public void onCreate(@NonNull final SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(@NonNull final SupportSQLiteDatabase db) {
                // Hooks the open database into the invalidation tracker so observers of these
                // tables learn of writes.
                internalInitInvalidationTracker(db);
            }

            @Override
            public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
            }

            @Override
            public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
            }

            @Override
            @NonNull
            public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
                // Checks existence only: TableInfo.read yields no columns for an absent table, and
                // the first such table fails validation with its name in the message.
                for (String _table : TABLES) {
                    final TableInfo _existing = TableInfo.read(db, _table);
                    if (_existing.columns.isEmpty()) {
                        return new RoomOpenHelper.ValidationResult(false, _table + ": table missing");
                    }
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "dy_apps_1", "dy_apps_1");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
        // The file name and the helper factory both come from the builder's DatabaseConfiguration;
        // a null name gives an in-memory database.
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    @NonNull
    protected InvalidationTracker createInvalidationTracker() {
        // The maps are empty because there are no FTS shadow tables and no views, so only the six
        // base tables are tracked.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, TABLES);
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // All deletes run in one transaction, so a failure partway through leaves every table
            // as it was.
            for (String _table : TABLES) {
                _db.execSQL("DELETE FROM `" + _table + "`");
            }
            // Marks success so endTransaction commits; without this call the deletes would roll
            // back.
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, a full WAL checkpoint and VACUUM return the freed pages.
            // VACUUM runs only outside an enclosing transaction because SQLite rejects it inside
            // one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    @NonNull
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Each DAO interface maps to the converter classes its implementation reports.
        _typeConvertersMap.put(DyThemesDao.class, DyThemesDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(DyWallpapersDao.class, DyWallpapersDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(DyCategoriesDao.class, DyCategoriesDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(DyIconPacksDao.class, DyIconPacksDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(DyColorsDao.class, DyColorsDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(DyTagsDao.class, DyTagsDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    @NonNull
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No auto-migration specs and no automatic migrations are declared.
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    @NonNull
    public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        final List<Migration> _autoMigrations = new ArrayList<Migration>();
        return _autoMigrations;
    }

    @Override
    public DyThemesDao dyThemesDao() {
        // Double-checked lazy creation: the unlocked read serves every call after the first, and
        // the second check under the lock keeps two racing threads from building two DAOs. The
        // other five getters follow the same pattern.
        if (_dyThemesDao != null) {
            return _dyThemesDao;
        } else {
            synchronized (this) {
                if (_dyThemesDao == null) {
                    _dyThemesDao = new DyThemesDao_Impl(this);
                }
                return _dyThemesDao;
            }
        }
    }

    @Override
    public DyWallpapersDao dyWallpapersDao() {
        if (_dyWallpapersDao != null) {
            return _dyWallpapersDao;
        } else {
            synchronized (this) {
                if (_dyWallpapersDao == null) {
                    _dyWallpapersDao = new DyWallpapersDao_Impl(this);
                }
                return _dyWallpapersDao;
            }
        }
    }

    @Override
    public DyCategoriesDao dyCategoriesDao() {
        if (_dyCategoriesDao != null) {
            return _dyCategoriesDao;
        } else {
            synchronized (this) {
                if (_dyCategoriesDao == null) {
                    _dyCategoriesDao = new DyCategoriesDao_Impl(this);
                }
                return _dyCategoriesDao;
            }
        }
    }

    @Override
    public DyIconPacksDao dyIconPacksDao() {
        if (_dyIconPacksDao != null) {
            return _dyIconPacksDao;
        } else {
            synchronized (this) {
                if (_dyIconPacksDao == null) {
                    _dyIconPacksDao = new DyIconPacksDao_Impl(this);
                }
                return _dyIconPacksDao;
            }
        }
    }

    @Override
    public DyColorsDao dyColorsDao() {
        if (_dyColorsDao != null) {
            return _dyColorsDao;
        } else {
            synchronized (this) {
                if (_dyColorsDao == null) {
                    _dyColorsDao = new DyColorsDao_Impl(this);
                }
                return _dyColorsDao;
            }
        }
    }

    @Override
    public DyTagsDao dyTagsDao() {
        if (_dyTagsDao != null) {
            return _dyTagsDao;
        } else {
            synchronized (this) {
                if (_dyTagsDao == null) {
                    _dyTagsDao = new DyTagsDao_Impl(this);
                }
                return _dyTagsDao;
            }
        }
    }
}
