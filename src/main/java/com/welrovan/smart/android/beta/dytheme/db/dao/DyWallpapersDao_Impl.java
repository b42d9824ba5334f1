/*
 * Stores wallpaper records in the `dy_wallpaper_table` SQLite table through Room, and reads them
 * back, all as Kotlin suspend calls. Each read builds a pooled query, runs it through
 * CoroutinesRoom.execute, maps cursor rows into DyWallpaperEntity objects, and returns the query
 * to the pool afterwards. Each write runs inside a transaction and hands the entity to one of
 * three prebuilt adapters: insert-or-ignore, insert-or-replace, or update-or-ignore. The three
 * adapters bind the same 18 columns in the same order. The shared DyConverters instance turns the
 * list fields into single text cells and back.
 */
package com.welrovan.smart.android.beta.dytheme.db.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.welrovan.smart.android.beta.dytheme.db.DyConverters;
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implements the DyWallpapersDao contract. The warnings are suppressed because Room's adapter and
 * query helpers are used with raw or deprecated signatures. Every public method takes a
 * Continuation and returns Object: the suspend-function form Kotlin expects, where the result is
 * either the value or the coroutine suspension marker.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DyWallpapersDao_Impl implements DyWallpapersDao {
    // Database every query and transaction runs against; the adapters are bound to it as well.
    private final RoomDatabase db;

    // One converter instance serves both directions: the adapters' bind methods call
    // saveIntList/saveList, and the readers call restoreIntList/restoreList. A change to the text
    // format therefore has to stay readable by both sides.
    private final DyConverters dyConverters = new DyConverters();

    // Used by insertWallpaper and insertWallpapers, so a record whose key already exists is left
    // as it was rather than overwritten.
    private final EntityInsertionAdapter<DyWallpaperEntity> insertionIgnoreAdapter;

    // Used only by insertOrUpdateWallpapers, where an incoming record with an existing key must
    // replace the stored row.
    private final EntityInsertionAdapter<DyWallpaperEntity> insertionAdapter;

    // Used only by updateWallpaper; it rewrites a row matched by `_id`.
    private final EntityDeletionOrUpdateAdapter<DyWallpaperEntity> updateAdapter;

    // Builds the three statement adapters once per DAO instance, so each write call only binds
    // values and executes. Every adapter's bind method captures the dyConverters field.
    public DyWallpapersDao_Impl(final RoomDatabase db) {
        this.db = db;
        this.insertionIgnoreAdapter = new EntityInsertionAdapter<DyWallpaperEntity>(db) {
            @Override
            protected String createQuery() {
                // The column list and the 18 placeholders must stay in the exact order used by
                // bind below. Adding a column means changing this string, the bind indices and the
                // cursor mapping in the readers together. With OR IGNORE, a row that breaks a
                // uniqueness or primary-key constraint is skipped silently, with no error.
                return "INSERT OR IGNORE INTO `dy_wallpaper_table` (`_id`,`uuid`,`version`,`name`,`creator`,`thumb`,`downloads`,`views`,`likes`,`status`,`tags`,`categories`,`colors`,`locality`,`isPro`,`filePath`,`time`,`isTop`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, DyWallpaperEntity value) {
                // Placeholder positions are 1-based, following SQLite, so `_id` is position 1 and
                // `isTop` is position 18.
                statement.bindLong(1, value.getId());
                // Plain text columns are bound with bindString and have no null branch, so the
                // entity must supply non-null strings for uuid, name, creator, thumb and filePath.
                statement.bindString(2, value.getUuid());
                statement.bindLong(3, value.getVersion());
                statement.bindString(4, value.getName());
                statement.bindString(5, value.getCreator());
                statement.bindString(6, value.getThumb());
                statement.bindLong(7, value.getDownloads());
                statement.bindLong(8, value.getViews());
                statement.bindLong(9, value.getLikes());
                statement.bindLong(10, value.getStatus());
                // List fields become one text cell each. A null from the converter is bound as SQL
                // NULL, because bindString cannot take null. The same pattern repeats for
                // categories, colors (int lists) and locality (string list).
                final String _tmp = dyConverters.saveIntList(value.getTags());
                if (_tmp == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, _tmp);
                }
                final String _tmp_1 = dyConverters.saveIntList(value.getCategories());
                if (_tmp_1 == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, _tmp_1);
                }
                final String _tmp_2 = dyConverters.saveIntList(value.getColors());
                if (_tmp_2 == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, _tmp_2);
                }
                final String _tmp_3 = dyConverters.saveList(value.getLocality());
                if (_tmp_3 == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, _tmp_3);
                }
                // isPro and isTop are stored as integers through bindLong, and the readers get
                // them back with getInt.
                statement.bindLong(15, value.isPro());
                statement.bindString(16, value.getFilePath());
                statement.bindLong(17, value.getTime());
                statement.bindLong(18, value.isTop());
            }
        };
        // Same columns and binding as the ignore adapter; only the conflict clause differs.
        this.insertionAdapter = new EntityInsertionAdapter<DyWallpaperEntity>(db) {
            @Override
            protected String createQuery() {
                // With OR REPLACE, SQLite deletes any row that conflicts on a key and then inserts
                // the new one. A stored wallpaper with the same `_id` is therefore fully replaced
                // by the incoming values.
                return "INSERT OR REPLACE INTO `dy_wallpaper_table` (`_id`,`uuid`,`version`,`name`,`creator`,`thumb`,`downloads`,`views`,`likes`,`status`,`tags`,`categories`,`colors`,`locality`,`isPro`,`filePath`,`time`,`isTop`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, DyWallpaperEntity value) {
                statement.bindLong(1, value.getId());
                statement.bindString(2, value.getUuid());
                statement.bindLong(3, value.getVersion());
                statement.bindString(4, value.getName());
                statement.bindString(5, value.getCreator());
                statement.bindString(6, value.getThumb());
                statement.bindLong(7, value.getDownloads());
                statement.bindLong(8, value.getViews());
                statement.bindLong(9, value.getLikes());
                statement.bindLong(10, value.getStatus());
                final String _tmp = dyConverters.saveIntList(value.getTags());
                if (_tmp == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, _tmp);
                }
                final String _tmp_1 = dyConverters.saveIntList(value.getCategories());
                if (_tmp_1 == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, _tmp_1);
                }
                final String _tmp_2 = dyConverters.saveIntList(value.getColors());
                if (_tmp_2 == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, _tmp_2);
                }
                final String _tmp_3 = dyConverters.saveList(value.getLocality());
                if (_tmp_3 == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, _tmp_3);
                }
                statement.bindLong(15, value.isPro());
                statement.bindString(16, value.getFilePath());
                statement.bindLong(17, value.getTime());
                statement.bindLong(18, value.isTop());
            }
        };
        // Binds 19 values: the 18 SET columns followed by the key for the WHERE clause.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<DyWallpaperEntity>(db) {
            @Override
            protected String createQuery() {
                // Sets every column, including `_id`, to the entity's values, and matches the row
                // by `_id`. If no row has that id, nothing changes. OR IGNORE makes SQLite skip an
                // update that would break a constraint, instead of failing the statement.
                return "UPDATE OR IGNORE `dy_wallpaper_table` SET `_id` = ?,`uuid` = ?,`version` = ?,`name` = ?,`creator` = ?,`thumb` = ?,`downloads` = ?,`views` = ?,`likes` = ?,`status` = ?,`tags` = ?,`categories` = ?,`colors` = ?,`locality` = ?,`isPro` = ?,`filePath` = ?,`time` = ?,`isTop` = ? WHERE `_id` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, DyWallpaperEntity value) {
                // Positions 1 to 18 repeat the insert adapters' order exactly, so the SET list and
                // the binding stay aligned.
                statement.bindLong(1, value.getId());
                statement.bindString(2, value.getUuid());
                statement.bindLong(3, value.getVersion());
                statement.bindString(4, value.getName());
                statement.bindString(5, value.getCreator());
                statement.bindString(6, value.getThumb());
                statement.bindLong(7, value.getDownloads());
                statement.bindLong(8, value.getViews());
                statement.bindLong(9, value.getLikes());
                statement.bindLong(10, value.getStatus());
                final String _tmp = dyConverters.saveIntList(value.getTags());
                if (_tmp == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, _tmp);
                }
                final String _tmp_1 = dyConverters.saveIntList(value.getCategories());
                if (_tmp_1 == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, _tmp_1);
                }
                final String _tmp_2 = dyConverters.saveIntList(value.getColors());
                if (_tmp_2 == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, _tmp_2);
                }
                final String _tmp_3 = dyConverters.saveList(value.getLocality());
                if (_tmp_3 == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, _tmp_3);
                }
                statement.bindLong(15, value.isPro());
                statement.bindString(16, value.getFilePath());
                statement.bindLong(17, value.getTime());
                statement.bindLong(18, value.isTop());
                // Position 19 fills the WHERE placeholder. It is the same id as position 1, so the
                // row is rewritten in place under its own key.
                statement.bindLong(19, value.getId());
            }
        };
    }

    @Override
    public Object getAllWallpapers(Continuation<? super List<DyWallpaperEntity>> continuation) {
        // Only rows with status 1 are returned: newest time first, and rows with equal time
        // ordered by fewer downloads. For example, rows (time 200, 5 downloads), (time 200, 2
        // downloads) and (time 100, 0 downloads) come back as 200/2, 200/5, 100/0.
        final String _sql = "SELECT * FROM dy_wallpaper_table WHERE status = 1 ORDER BY time DESC, downloads ASC";
        // acquire takes a query object from Room's shared pool, sized for zero bind arguments
        // here. It must be handed back with release, which the finally block below does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The signal is given to CoroutinesRoom.execute together with the callable, which lets the
        // call take part in coroutine cancellation.
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        // The false argument means the read is not wrapped in a transaction. Room runs the
        // callable off the calling thread and resumes the continuation with the list.
        return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<DyWallpaperEntity>>() {
            @Override
            public List<DyWallpaperEntity> call() throws Exception {
                // The false argument asks for the live cursor rather than an in-memory copy. That
                // is why the cursor has to be closed in finally.
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    // Column positions are looked up by name once, before the loop, so the layout
                    // of SELECT * does not matter. A missing column throws here instead of
                    // returning bad data.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
                    final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "creator");
                    final int _cursorIndexOfThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb");
                    final int _cursorIndexOfDownloads = CursorUtil.getColumnIndexOrThrow(_cursor, "downloads");
                    final int _cursorIndexOfViews = CursorUtil.getColumnIndexOrThrow(_cursor, "views");
                    final int _cursorIndexOfLikes = CursorUtil.getColumnIndexOrThrow(_cursor, "likes");
                    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
                    final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
                    final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
                    final int _cursorIndexOfColors = CursorUtil.getColumnIndexOrThrow(_cursor, "colors");
                    final int _cursorIndexOfLocality = CursorUtil.getColumnIndexOrThrow(_cursor, "locality");
                    final int _cursorIndexOfIsPro = CursorUtil.getColumnIndexOrThrow(_cursor, "isPro");
                    final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
                    final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
                    final int _cursorIndexOfIsTop = CursorUtil.getColumnIndexOrThrow(_cursor, "isTop");
                    // Pre-sized to the row count; with no matching rows the loop never runs and an
                    // empty list is returned, never null.
                    final List<DyWallpaperEntity> _result = new ArrayList<DyWallpaperEntity>(_cursor.getCount());
                    // moveToNext starts before the first row, so every row is visited exactly once
                    // in the query's sort order.
                    while (_cursor.moveToNext()) {
                        final DyWallpaperEntity _item;
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpUuid;
                        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                        final int _tmpVersion;
                        _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        final String _tmpCreator;
                        _tmpCreator = _cursor.getString(_cursorIndexOfCreator);
                        final String _tmpThumb;
                        _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
                        final int _tmpDownloads;
                        _tmpDownloads = _cursor.getInt(_cursorIndexOfDownloads);
                        final int _tmpViews;
                        _tmpViews = _cursor.getInt(_cursorIndexOfViews);
                        final int _tmpLikes;
                        _tmpLikes = _cursor.getInt(_cursorIndexOfLikes);
                        final int _tmpStatus;
                        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                        final List<Integer> _tmpTags;
                        final String _tmp;
                        // A NULL cell is passed on as a null string instead of being read with
                        // getString, leaving DyConverters to decide what list a null cell becomes.
                        // The same check guards categories, colors and locality.
                        if (_cursor.isNull(_cursorIndexOfTags)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfTags);
                        }
                        // Converts the stored text back into integers with the same converter that
                        // wrote it in bind.
                        _tmpTags = dyConverters.restoreIntList(_tmp);
                        final List<Integer> _tmpCategories;
                        final String _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfCategories)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getString(_cursorIndexOfCategories);
                        }
                        _tmpCategories = dyConverters.restoreIntList(_tmp_1);
                        final List<Integer> _tmpColors;
                        final String _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfColors)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getString(_cursorIndexOfColors);
                        }
                        _tmpColors = dyConverters.restoreIntList(_tmp_2);
                        final List<String> _tmpLocality;
                        final String _tmp_3;
                        if (_cursor.isNull(_cursorIndexOfLocality)) {
                            _tmp_3 = null;
                        } else {
                            _tmp_3 = _cursor.getString(_cursorIndexOfLocality);
                        }
                        _tmpLocality = dyConverters.restoreList(_tmp_3);
                        final int _tmpIsPro;
                        _tmpIsPro = _cursor.getInt(_cursorIndexOfIsPro);
                        final String _tmpFilePath;
                        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                        final long _tmpTime;
                        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                        final int _tmpIsTop;
                        _tmpIsTop = _cursor.getInt(_cursorIndexOfIsTop);
                        // Arguments follow the entity constructor's parameter order, which matches
                        // the column order used by the adapters.
                        _item = new DyWallpaperEntity(_tmpId,_tmpUuid,_tmpVersion,_tmpName,_tmpCreator,_tmpThumb,_tmpDownloads,_tmpViews,_tmpLikes,_tmpStatus,_tmpTags,_tmpCategories,_tmpColors,_tmpLocality,_tmpIsPro,_tmpFilePath,_tmpTime,_tmpIsTop);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Close first, then release. The cursor is closed and the pooled query
                    // returned even when a read or a conversion throws.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object getWallpaper(final String pUuid, Continuation<? super DyWallpaperEntity> continuation) {
        // Looks up one wallpaper by uuid; LIMIT 1 means that if several rows shared a uuid, only
        // the first one SQLite returns is used.
        final String _sql = "SELECT * FROM dy_wallpaper_table WHERE uuid = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // acquire was sized for one argument, so only position 1 is bound.
        _statement.bindString(_argIndex, pUuid);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<DyWallpaperEntity>() {
            @Override
            public DyWallpaperEntity call() throws Exception {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
                    final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "creator");
                    final int _cursorIndexOfThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb");
                    final int _cursorIndexOfDownloads = CursorUtil.getColumnIndexOrThrow(_cursor, "downloads");
                    final int _cursorIndexOfViews = CursorUtil.getColumnIndexOrThrow(_cursor, "views");
                    final int _cursorIndexOfLikes = CursorUtil.getColumnIndexOrThrow(_cursor, "likes");
                    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
                    final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
                    final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
                    final int _cursorIndexOfColors = CursorUtil.getColumnIndexOrThrow(_cursor, "colors");
                    final int _cursorIndexOfLocality = CursorUtil.getColumnIndexOrThrow(_cursor, "locality");
                    final int _cursorIndexOfIsPro = CursorUtil.getColumnIndexOrThrow(_cursor, "isPro");
                    final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
                    final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
                    final int _cursorIndexOfIsTop = CursorUtil.getColumnIndexOrThrow(_cursor, "isTop");
                    final DyWallpaperEntity _result;
                    // moveToFirst is false when no row matches, which leads to the null result
                    // below rather than an exception.
                    if (_cursor.moveToFirst()) {
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpUuid;
                        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                        final int _tmpVersion;
                        _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        final String _tmpCreator;
                        _tmpCreator = _cursor.getString(_cursorIndexOfCreator);
                        final String _tmpThumb;
                        _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
                        final int _tmpDownloads;
                        _tmpDownloads = _cursor.getInt(_cursorIndexOfDownloads);
                        final int _tmpViews;
                        _tmpViews = _cursor.getInt(_cursorIndexOfViews);
                        final int _tmpLikes;
                        _tmpLikes = _cursor.getInt(_cursorIndexOfLikes);
                        final int _tmpStatus;
                        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                        final List<Integer> _tmpTags;
                        final String _tmp;
                        if (_cursor.isNull(_cursorIndexOfTags)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfTags);
                        }
                        _tmpTags = dyConverters.restoreIntList(_tmp);
                        final List<Integer> _tmpCategories;
                        final String _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfCategories)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getString(_cursorIndexOfCategories);
                        }
                        _tmpCategories = dyConverters.restoreIntList(_tmp_1);
                        final List<Integer> _tmpColors;
                        final String _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfColors)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getString(_cursorIndexOfColors);
                        }
                        _tmpColors = dyConverters.restoreIntList(_tmp_2);
                        final List<String> _tmpLocality;
                        final String _tmp_3;
                        if (_cursor.isNull(_cursorIndexOfLocality)) {
                            _tmp_3 = null;
                        } else {
                            _tmp_3 = _cursor.getString(_cursorIndexOfLocality);
                        }
                        _tmpLocality = dyConverters.restoreList(_tmp_3);
                        final int _tmpIsPro;
                        _tmpIsPro = _cursor.getInt(_cursorIndexOfIsPro);
                        final String _tmpFilePath;
                        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                        final long _tmpTime;
                        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                        final int _tmpIsTop;
                        _tmpIsTop = _cursor.getInt(_cursorIndexOfIsTop);
                        _result = new DyWallpaperEntity(_tmpId,_tmpUuid,_tmpVersion,_tmpName,_tmpCreator,_tmpThumb,_tmpDownloads,_tmpViews,_tmpLikes,_tmpStatus,_tmpTags,_tmpCategories,_tmpColors,_tmpLocality,_tmpIsPro,_tmpFilePath,_tmpTime,_tmpIsTop);
                    } else {
                        // No row with that uuid: the suspend call resumes with null, so callers
                        // have to handle a missing wallpaper.
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object getWallpaperId(final String pId, Continuation<? super DyWallpaperEntity> continuation) {
        // Same mapping as getWallpaper, but the single row is selected by the `_id` key instead of
        // uuid.
        final String _sql = "SELECT * FROM dy_wallpaper_table WHERE _id = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The id arrives as a String and is bound as text into the `_id` comparison.
        _statement.bindString(_argIndex, pId);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<DyWallpaperEntity>() {
            @Override
            public DyWallpaperEntity call() throws Exception {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
                    final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "creator");
                    final int _cursorIndexOfThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb");
                    final int _cursorIndexOfDownloads = CursorUtil.getColumnIndexOrThrow(_cursor, "downloads");
                    final int _cursorIndexOfViews = CursorUtil.getColumnIndexOrThrow(_cursor, "views");
                    final int _cursorIndexOfLikes = CursorUtil.getColumnIndexOrThrow(_cursor, "likes");
                    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
                    final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
                    final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
                    final int _cursorIndexOfColors = CursorUtil.getColumnIndexOrThrow(_cursor, "colors");
                    final int _cursorIndexOfLocality = CursorUtil.getColumnIndexOrThrow(_cursor, "locality");
                    final int _cursorIndexOfIsPro = CursorUtil.getColumnIndexOrThrow(_cursor, "isPro");
                    final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
                    final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
                    final int _cursorIndexOfIsTop = CursorUtil.getColumnIndexOrThrow(_cursor, "isTop");
                    final DyWallpaperEntity _result;
                    // Only the first row is mapped; an id that matches no row yields null.
                    if (_cursor.moveToFirst()) {
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpUuid;
                        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                        final int _tmpVersion;
                        _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        final String _tmpCreator;
                        _tmpCreator = _cursor.getString(_cursorIndexOfCreator);
                        final String _tmpThumb;
                        _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
                        final int _tmpDownloads;
                        _tmpDownloads = _cursor.getInt(_cursorIndexOfDownloads);
                        final int _tmpViews;
                        _tmpViews = _cursor.getInt(_cursorIndexOfViews);
                        final int _tmpLikes;
                        _tmpLikes = _cursor.getInt(_cursorIndexOfLikes);
                        final int _tmpStatus;
                        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                        final List<Integer> _tmpTags;
                        final String _tmp;
                        if (_cursor.isNull(_cursorIndexOfTags)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfTags);
                        }
                        _tmpTags = dyConverters.restoreIntList(_tmp);
                        final List<Integer> _tmpCategories;
                        final String _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfCategories)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getString(_cursorIndexOfCategories);
                        }
                        _tmpCategories = dyConverters.restoreIntList(_tmp_1);
                        final List<Integer> _tmpColors;
                        final String _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfColors)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getString(_cursorIndexOfColors);
                        }
                        _tmpColors = dyConverters.restoreIntList(_tmp_2);
                        final List<String> _tmpLocality;
                        final String _tmp_3;
                        if (_cursor.isNull(_cursorIndexOfLocality)) {
                            _tmp_3 = null;
                        } else {
                            _tmp_3 = _cursor.getString(_cursorIndexOfLocality);
                        }
                        _tmpLocality = dyConverters.restoreList(_tmp_3);
                        final int _tmpIsPro;
                        _tmpIsPro = _cursor.getInt(_cursorIndexOfIsPro);
                        final String _tmpFilePath;
                        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                        final long _tmpTime;
                        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                        final int _tmpIsTop;
                        _tmpIsTop = _cursor.getInt(_cursorIndexOfIsTop);
                        _result = new DyWallpaperEntity(_tmpId,_tmpUuid,_tmpVersion,_tmpName,_tmpCreator,_tmpThumb,_tmpDownloads,_tmpViews,_tmpLikes,_tmpStatus,_tmpTags,_tmpCategories,_tmpColors,_tmpLocality,_tmpIsPro,_tmpFilePath,_tmpTime,_tmpIsTop);
                    } else {
                        // Not-found case for the id lookup; the caller receives null, the same as
                        // in getWallpaper.
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object getWallpaperCount(Continuation<? super Integer> continuation) {
        // Counts every row whatever its status, unlike getAllWallpapers, which returns only status
        // 1. A table holding three rows with status 1 and two with status 0 gives 5 here but 3
        // items there.
        final String _sql = "SELECT count(_id) FROM dy_wallpaper_table";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    final Integer _result;
                    // An aggregate query without GROUP BY always yields one row, so this branch
                    // runs even on an empty table and reads 0 from it.
                    if (_cursor.moveToFirst()) {
                        _result = _cursor.getInt(0);
                    } else {
                        // Fallback that keeps the result non-null if the cursor reports no row.
                        _result = 0;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object getWallpaperIndexes(Continuation<? super List<Integer>> continuation) {
        // Returns every `_id` in ascending order, regardless of status; for stored ids 12, 3 and 7
        // the result is [3, 7, 12].
        final String _sql = "SELECT _id FROM dy_wallpaper_table ORDER BY _id ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<Integer>>() {
            @Override
            public List<Integer> call() throws Exception {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    // Each row holds one column, so index 0 is read directly without a name
                    // lookup.
                    final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        _result.add(_cursor.getInt(0));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object getLastWallpaperTime(Continuation<? super Long> continuation) {
        // The greatest time across all rows, whatever their status, because of the descending sort
        // and LIMIT 1.
        final String _sql = "SELECT time FROM dy_wallpaper_table ORDER BY time DESC LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    final Long _result;
                    if (_cursor.moveToFirst()) {
                        // A row whose time cell is NULL maps to null instead of 0, which getLong
                        // would return.
                        if (_cursor.isNull(0)) {
                            _result = null;
                        } else {
                            _result = _cursor.getLong(0);
                        }
                    } else {
                        // An empty table gives no row, so the result is null. Callers cannot tell
                        // this from a NULL time without checking the table size.
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object insertWallpaper(final DyWallpaperEntity pWallpaper, Continuation<? super Unit> continuation) {
        // The true argument marks this as a transactional write, so Room runs it through its
        // transaction path rather than the plain query path.
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Begin, mark successful, end in finally: if insert throws,
                // setTransactionSuccessful is skipped and endTransaction rolls the work back.
                db.beginTransaction();
                try {
                    // A wallpaper whose key already exists is dropped without error, and the
                    // stored row stays unchanged.
                    insertionIgnoreAdapter.insert(pWallpaper);
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    // Runs on success and on failure, so the transaction is never left open.
                    db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object insertWallpapers(final List<DyWallpaperEntity> pWallpapers, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                db.beginTransaction();
                try {
                    // The whole list goes in one transaction. Rows with conflicting keys are
                    // skipped, but any other failure rolls back every row inserted so far, so the
                    // list is saved all or nothing.
                    insertionIgnoreAdapter.insert(pWallpapers);
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object insertOrUpdateWallpapers(final List<DyWallpaperEntity> pWallpapers, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                db.beginTransaction();
                try {
                    // Each conflicting row is replaced. With one transaction around the loop, a
                    // failure part-way leaves none of the list applied.
                    insertionAdapter.insert(pWallpapers);
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object updateWallpaper(final DyWallpaperEntity pWallpaper, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                db.beginTransaction();
                try {
                    // handle binds and executes the update for this single entity and returns the
                    // count of changed rows. The count is not used, so a missing id finishes
                    // quietly.
                    updateAdapter.handle(pWallpaper);
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }
            }
        }, continuation);
    }

    // Room calls this to learn which type converters must be supplied from outside. The list is
    // empty because this DAO creates its own DyConverters instance.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
