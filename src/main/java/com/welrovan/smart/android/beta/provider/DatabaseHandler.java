/*
 * Keeps one SQLite database whose single table records which package is current and when it was
 * set. One process-wide instance opens the file, built lazily from the application context.
 * setCurrentPackage always writes row id 1, so the table holds at most one row and each call
 * overwrites it.
 */
package com.welrovan.smart.android.beta.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHandler extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "provider.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_CURRENT = "current_package";
    private static final String KEY_ID = "_id";
    private static final String KEY_PACKAGE = "package";
    private static final String KEY_TIME = "time";

    /**
     * Shared instance, created on the first getInstance call; the synchronized method keeps two
     * threads from building two helpers.
     */
    private static DatabaseHandler sInstance;

    public static synchronized DatabaseHandler getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DatabaseHandler(context.getApplicationContext());
        }
        return sInstance;
    }

    private DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_CURRENT + " (" + KEY_ID + " INTEGER PRIMARY KEY, "
                + KEY_PACKAGE + " TEXT, " + KEY_TIME + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards the stored row and rebuilds the table empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CURRENT);
        onCreate(db);
    }

    public void setCurrentPackage(String packageName) {
        ContentValues values = new ContentValues();
        values.put(KEY_ID, 1);
        values.put(KEY_PACKAGE, packageName);
        values.put(KEY_TIME, System.currentTimeMillis());
        // The id is fixed at 1 and the conflict mode is CONFLICT_REPLACE, so a second call
        // replaces the earlier row instead of failing on the primary key.
        getWritableDatabase().insertWithOnConflict(TABLE_CURRENT, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
