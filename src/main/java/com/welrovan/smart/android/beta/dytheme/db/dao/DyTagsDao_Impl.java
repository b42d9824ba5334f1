/*
 * Stores and reads tag rows of dy_tags_table through a Room database, each row holding a local id,
 * a uuid, a name, a time, a tag type kept as a string and a package count. Every method hands a
 * Callable to CoroutinesRoom.execute and returns its suspend result through the Continuation.
 * Reads bind their arguments into a pooled RoomSQLiteQuery and map the cursor rows to
 * DyTagsEntity. Writes run between beginTransaction and endTransaction. The constructor builds
 * three entity adapters and two shared statements once, and every method reuses them along with
 * one DyConverters that turns TagType into the stored string and back.
 */
package com.welrovan.smart.android.beta.dytheme.db.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.welrovan.smart.android.beta.dytheme.db.DyConverters;
import com.welrovan.smart.android.beta.dytheme.db.TagType;
import com.welrovan.smart.android.beta.dytheme.db.entity.DyTagsEntity;

import java.lang.StringBuilder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Holds the database, the converter and the prepared writers for the object's lifetime; every
 * query and write goes through db and the adapters set in the constructor.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DyTagsDao_Impl implements DyTagsDao {
    // The Room database that all cursors and transactions run on.
    private final RoomDatabase db;

    // fromName turns a TagType into the string bound into the tagType column, and toName turns
    // that string back; a NULL tagType column reaches toName as null.
    private final DyConverters dyConverters = new DyConverters();

    // Writer for insertTag and insertTags: a row that clashes with an existing key or unique
    // constraint is skipped without error, so the stored row keeps its values.
    private final EntityInsertionAdapter<DyTagsEntity> insertionIgnoreAdapter;

    // Writer for insertOrUpdateTags: on a clash the existing row is removed and the new one
    // stored, which is how that method overwrites rows.
    private final EntityInsertionAdapter<DyTagsEntity> insertionAdapter;

    // Writer for updateTag, which finds the target row by its localId.
    private final EntityDeletionOrUpdateAdapter<DyTagsEntity> updateAdapter;

    // One compiled statement reused by updateCount; each call must pair acquire with release.
    private final SharedSQLiteStatement preparedStmtOfUpdateCount;

    // One compiled statement reused by deleteAllByType, with the same acquire and release pairing.
    private final SharedSQLiteStatement preparedStmtOfDeleteAllByType;

    public DyTagsDao_Impl(final RoomDatabase db) {
        this.db = db;
        // Each adapter takes its SQL from createQuery and fills it per entity through bind; the
        // three differ only in conflict handling and, for the update, in the extra WHERE argument.
        this.insertionIgnoreAdapter = new EntityInsertionAdapter<DyTagsEntity>(db) {
            @Override
            protected String createQuery() {
                // nullif turns a bound local id of 0 into NULL, so an entity with no local id yet
                // is inserted without an explicit key value; any other id is stored as given.
                return "INSERT OR IGNORE INTO `dy_tags_table` (`localId`,`uuid`,`name`,`time`,`tagType`,`packageCount`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, DyTagsEntity value) {
                // The bind order must follow the column list in the query: 1 localId, 2 uuid from
                // getId, 3 name, 4 time, 5 tagType as its converted string, 6 packageCount from
                // getCount.
                statement.bindLong(1, value.getLocalId());
                statement.bindLong(2, value.getId());
                statement.bindString(3, value.getName());
                statement.bindLong(4, value.getTime());
                statement.bindString(5, dyConverters.fromName(value.getType()));
                statement.bindLong(6, value.getCount());
            }
        };
        this.insertionAdapter = new EntityInsertionAdapter<DyTagsEntity>(db) {
            @Override
            protected String createQuery() {
                // Same columns and nullif rule as the ignoring insert, but OR REPLACE makes a
                // conflicting row give way to the new one instead of keeping the old one.
                return "INSERT OR REPLACE INTO `dy_tags_table` (`localId`,`uuid`,`name`,`time`,`tagType`,`packageCount`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, DyTagsEntity value) {
                statement.bindLong(1, value.getLocalId());
                statement.bindLong(2, value.getId());
                statement.bindString(3, value.getName());
                statement.bindLong(4, value.getTime());
                statement.bindString(5, dyConverters.fromName(value.getType()));
                statement.bindLong(6, value.getCount());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<DyTagsEntity>(db) {
            @Override
            protected String createQuery() {
                // OR IGNORE means an update that would break a constraint leaves that row
                // unchanged rather than failing the call.
                return "UPDATE OR IGNORE `dy_tags_table` SET `localId` = ?,`uuid` = ?,`name` = ?,`time` = ?,`tagType` = ?,`packageCount` = ? WHERE `localId` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, DyTagsEntity value) {
                // localId is bound twice, at 1 for SET and at 7 for WHERE, so the row is found by
                // its own localId and that id is written back unchanged; a localId with no
                // matching row updates nothing.
                statement.bindLong(1, value.getLocalId());
                statement.bindLong(2, value.getId());
                statement.bindString(3, value.getName());
                statement.bindLong(4, value.getTime());
                statement.bindString(5, dyConverters.fromName(value.getType()));
                statement.bindLong(6, value.getCount());
                statement.bindLong(7, value.getLocalId());
            }
        };
        this.preparedStmtOfUpdateCount = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                // Numbered parameters fix which bind index feeds which column: ?1 is uuid, ?2 is
                // packageCount and ?3 is tagType. For example, updateCount(7, 12, type) binds 7 to
                // 1, 12 to 2 and the type to 3, setting packageCount to 12 on rows with uuid 7 of
                // that type.
                final String _query = "UPDATE dy_tags_table SET packageCount = ?2 WHERE uuid = ?1 AND tagType = ?3";
                return _query;
            }
        };
        this.preparedStmtOfDeleteAllByType = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                // Removes every row of one tag type; rows of other types stay.
                final String _query = "DELETE FROM dy_tags_table WHERE tagType = ?";
                return _query;
            }
        };
    }

    // Suspends until up to 5 rows of the given tag type with a positive packageCount are read,
    // largest count first. Rows with a count of 0 or less are left out, and fewer than 5 matches
    // give a shorter list, possibly an empty one.
    @Override
    public Object getTags(final TagType pTag, Continuation<? super List<DyTagsEntity>> continuation) {
        final String _sql = "SELECT * FROM dy_tags_table WHERE tagType = ? AND packageCount > 0 ORDER BY packageCount DESC LIMIT 5";
        // The query is taken from Room's pool with room for one argument and must be released
        // once, which the finally block does after the cursor closes.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindString(_argIndex, dyConverters.fromName(pTag));
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        // false passed to execute means this read runs without a transaction of its own.
        return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<DyTagsEntity>>() {
            @Override
            public List<DyTagsEntity> call() throws Exception {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    // Columns are looked up by name once, before the loop, so SELECT * may return
                    // them in any order; a missing column throws here instead of yielding
                    // misplaced data.
                    final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
                    final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
                    final int _cursorIndexOfTagType = CursorUtil.getColumnIndexOrThrow(_cursor, "tagType");
                    final int _cursorIndexOfPackageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "packageCount");
                    // Sized to the row count, which LIMIT 5 keeps at 5 or fewer.
                    final List<DyTagsEntity> _result = new ArrayList<DyTagsEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final DyTagsEntity _item;
                        final int _tmpLocalId;
                        // Each row is rebuilt field by field and passed to the DyTagsEntity
                        // constructor in the order localId, uuid, name, time, tag type, count.
                        _tmpLocalId = _cursor.getInt(_cursorIndexOfLocalId);
                        final int _tmpUuid;
                        _tmpUuid = _cursor.getInt(_cursorIndexOfUuid);
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        final long _tmpTime;
                        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                        final TagType _tmpTagType;
                        final String _tmp;
                        // A NULL tagType is not read with getString but passed on as null, leaving
                        // toName to decide which TagType such a row gets.
                        if (_cursor.isNull(_cursorIndexOfTagType)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfTagType);
                        }
                        _tmpTagType = dyConverters.toName(_tmp);
                        final int _tmpPackageCount;
                        _tmpPackageCount = _cursor.getInt(_cursorIndexOfPackageCount);
                        _item = new DyTagsEntity(_tmpLocalId,_tmpUuid,_tmpName,_tmpTime,_tmpTagType,_tmpPackageCount);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closing the cursor and returning the query to the pool happen in finally, so
                    // both run even when mapping a row throws.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    // Same filter and order as getTags but capped at 3 rows. With counts 9, 5, 5 and 2 for a type,
    // the result holds the row with 9 and the two rows with 5, and SQLite decides the order
    // between the equal counts.
    @Override
    public Object getTopTags(final TagType pTag, Continuation<? super List<DyTagsEntity>> continuation) {
        final String _sql = "SELECT * FROM dy_tags_table WHERE packageCount > 0 AND tagType = ? ORDER BY packageCount DESC LIMIT 3";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindString(_argIndex, dyConverters.fromName(pTag));
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<DyTagsEntity>>() {
            @Override
            public List<DyTagsEntity> call() throws Exception {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
                    final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
                    final int _cursorIndexOfTagType = CursorUtil.getColumnIndexOrThrow(_cursor, "tagType");
                    final int _cursorIndexOfPackageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "packageCount");
                    final List<DyTagsEntity> _result = new ArrayList<DyTagsEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final DyTagsEntity _item;
                        final int _tmpLocalId;
                        _tmpLocalId = _cursor.getInt(_cursorIndexOfLocalId);
                        final int _tmpUuid;
                        _tmpUuid = _cursor.getInt(_cursorIndexOfUuid);
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        final long _tmpTime;
                        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                        final TagType _tmpTagType;
                        final String _tmp;
                        if (_cursor.isNull(_cursorIndexOfTagType)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfTagType);
                        }
                        _tmpTagType = dyConverters.toName(_tmp);
                        final int _tmpPackageCount;
                        _tmpPackageCount = _cursor.getInt(_cursorIndexOfPackageCount);
                        _item = new DyTagsEntity(_tmpLocalId,_tmpUuid,_tmpName,_tmpTime,_tmpTagType,_tmpPackageCount);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    // Returns the packageCount of the first row matching both uuid and tag type, or 0 when none
    // matches, so a missing row and a row with count 0 look the same to the caller.
    @Override
    public Object getCount(final int pId, final TagType pType, Continuation<? super Integer> continuation) {
        final String _sql = "SELECT packageCount FROM dy_tags_table WHERE uuid = ? AND tagType = ? LIMIT 1";
        // Two arguments, matching the placeholders in order: uuid at 1 and the converted tag type
        // at 2.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, pId);
        _argIndex = 2;
        _statement.bindString(_argIndex, dyConverters.fromName(pType));
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    final Integer _result;
                    // moveToFirst is false on an empty result, which is where the 0 default comes
                    // from.
                    if (_cursor.moveToFirst()) {
                        _result = _cursor.getInt(0);
                    } else {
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

    // Counts the rows of one tag type whatever their packageCount. count(*) without GROUP BY
    // yields exactly one row, so the 0 branch below is only a fallback.
    @Override
    public Object getTagsCount(final TagType pTag, Continuation<? super Integer> continuation) {
        final String _sql = "SELECT count(*) FROM dy_tags_table WHERE tagType = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindString(_argIndex, dyConverters.fromName(pTag));
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    final Integer _result;
                    if (_cursor.moveToFirst()) {
                        _result = _cursor.getInt(0);
                    } else {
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

    // Builds the IN list at call time because its length depends on pIds. For pIds [4, 9, 12] the
    // SQL becomes uuid IN (?,?,?) AND tagType = ? LIMIT 15 with 4 arguments: the ids at 1 to 3 and
    // the tag type at 4.
    @Override
    public Object getTagsList(final List<Integer> pIds, final TagType pType, Continuation<? super List<DyTagsEntity>> continuation) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM dy_tags_table WHERE uuid IN (");
        final int _inputSize = pIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        // LIMIT 15 without ORDER BY caps the result at 15 rows but leaves the choice of rows to
        // SQLite when more match.
        _stringBuilder.append(") AND tagType = ? LIMIT 15");
        final String _sql = _stringBuilder.toString();
        // One slot per id plus one for the tag type; this must equal the number of placeholders
        // appended above.
        final int _argCount = 1 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (Integer _item : pIds) {
            // A null id is bound as NULL, and since a comparison with NULL is never true, that
            // entry matches no row by itself.
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        // After the loop _argIndex points just past the last id, which is the slot of the trailing
        // tagType placeholder.
        _statement.bindString(_argIndex, dyConverters.fromName(pType));
        _argIndex++;
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<DyTagsEntity>>() {
            @Override
            public List<DyTagsEntity> call() throws Exception {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
                    final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
                    final int _cursorIndexOfTagType = CursorUtil.getColumnIndexOrThrow(_cursor, "tagType");
                    final int _cursorIndexOfPackageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "packageCount");
                    final List<DyTagsEntity> _result = new ArrayList<DyTagsEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final DyTagsEntity _item;
                        final int _tmpLocalId;
                        _tmpLocalId = _cursor.getInt(_cursorIndexOfLocalId);
                        final int _tmpUuid;
                        _tmpUuid = _cursor.getInt(_cursorIndexOfUuid);
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        final long _tmpTime;
                        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                        final TagType _tmpTagType;
                        final String _tmp;
                        if (_cursor.isNull(_cursorIndexOfTagType)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfTagType);
                        }
                        _tmpTagType = dyConverters.toName(_tmp);
                        final int _tmpPackageCount;
                        _tmpPackageCount = _cursor.getInt(_cursorIndexOfPackageCount);
                        _item = new DyTagsEntity(_tmpLocalId,_tmpUuid,_tmpName,_tmpTime,_tmpTagType,_tmpPackageCount);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    // Writes one tag inside a transaction. If the row clashes with a stored one, the insert is
    // skipped and the stored row stays as it was.
    @Override
    public Object insertTag(final DyTagsEntity pTag, Continuation<? super Unit> continuation) {
        // true marks the block as a transaction for Room's coroutine dispatch; the explicit begin
        // and end calls below still wrap the write.
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // If the insert throws, setTransactionSuccessful is skipped and endTransaction
                // rolls the transaction back before the exception reaches the caller.
                db.beginTransaction();
                try {
                    insertionIgnoreAdapter.insert(pTag);
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }
            }
        }, continuation);
    }

    // Inserts the whole list in one transaction, so an exception on any entry also rolls back the
    // entries inserted before it; entries that clash with stored rows are skipped, not treated as
    // errors.
    @Override
    public Object insertTags(final List<DyTagsEntity> pTags, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                db.beginTransaction();
                try {
                    insertionIgnoreAdapter.insert(pTags);
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }
            }
        }, continuation);
    }

    // Like insertTags, but an entry that clashes replaces the stored row. When two entries in the
    // list clash with each other, the later one wins.
    @Override
    public Object insertOrUpdateTags(final List<DyTagsEntity> pTags, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                db.beginTransaction();
                try {
                    insertionAdapter.insert(pTags);
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }
            }
        }, continuation);
    }

    // Rewrites every column of the row whose localId equals the entity's. The entity must carry
    // the local id it was stored under, or nothing changes.
    @Override
    public Object updateTag(final DyTagsEntity pTag, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                db.beginTransaction();
                try {
                    updateAdapter.handle(pTag);
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }
            }
        }, continuation);
    }

    // Sets packageCount on the rows matching both uuid and tag type; when nothing matches, nothing
    // changes and no error is raised.
    @Override
    public Object updateCount(final int pId, final int pCount, final TagType pType, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Bindings are set before the transaction starts. The statement is shared, so the
                // finally block returns it through release after endTransaction, even when the
                // update throws.
                final SupportSQLiteStatement _stmt = preparedStmtOfUpdateCount.acquire();
                _stmt.bindLong(1, pId);
                _stmt.bindLong(2, pCount);
                _stmt.bindString(3, dyConverters.fromName(pType));
                db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                    preparedStmtOfUpdateCount.release(_stmt);
                }
            }
        }, continuation);
    }

    // Returns up to 30 rows of any type, sorted descending by the stored tagType string. The order
    // among types therefore follows the strings fromName produces, and the order within one type
    // is left to SQLite.
    @Override
    public Object getAllTags(Continuation<? super List<DyTagsEntity>> continuation) {
        final String _sql = "SELECT * FROM dy_tags_table ORDER BY tagType DESC LIMIT 30";
        // Zero arguments, but the query still comes from the pool and is released in finally like
        // the others.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<DyTagsEntity>>() {
            @Override
            public List<DyTagsEntity> call() throws Exception {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
                    final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
                    final int _cursorIndexOfTagType = CursorUtil.getColumnIndexOrThrow(_cursor, "tagType");
                    final int _cursorIndexOfPackageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "packageCount");
                    final List<DyTagsEntity> _result = new ArrayList<DyTagsEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final DyTagsEntity _item;
                        final int _tmpLocalId;
                        _tmpLocalId = _cursor.getInt(_cursorIndexOfLocalId);
                        final int _tmpUuid;
                        _tmpUuid = _cursor.getInt(_cursorIndexOfUuid);
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        final long _tmpTime;
                        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                        final TagType _tmpTagType;
                        final String _tmp;
                        if (_cursor.isNull(_cursorIndexOfTagType)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfTagType);
                        }
                        _tmpTagType = dyConverters.toName(_tmp);
                        final int _tmpPackageCount;
                        _tmpPackageCount = _cursor.getInt(_cursorIndexOfPackageCount);
                        _item = new DyTagsEntity(_tmpLocalId,_tmpUuid,_tmpName,_tmpTime,_tmpTagType,_tmpPackageCount);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    // Deletes every row of the given tag type in one transaction; a type with no rows changes
    // nothing.
    @Override
    public Object deleteAllByType(final TagType pType, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Acquire, bind, run and release follow the same order as in updateCount, with the
                // release in finally so the shared statement is always returned.
                final SupportSQLiteStatement _stmt = preparedStmtOfDeleteAllByType.acquire();
                _stmt.bindString(1, dyConverters.fromName(pType));
                db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                    preparedStmtOfDeleteAllByType.release(_stmt);
                }
            }
        }, continuation);
    }

    // Reports no converter classes for Room to supply at runtime, because this class creates its
    // own DyConverters in a field.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
