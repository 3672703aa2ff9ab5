/*
 * Low-level calls on an opened database in the terms of Android's SQLiteDatabase, using
 * ContentValues and Cursor, including its begin, mark-successful and end transaction sequence.
 */
package com.huawei.intelligence.hibrain.devicedb;

import android.content.ContentValues;
import android.database.Cursor;

public interface DatabaseOperation {
    void beginTransaction();

    int delete(String table, String whereClause, String[] whereArgs);

    void endTransaction();

    void execSql(String sql);

    void execSql(String sql, Object[] bindArgs);

    long insert(String table, String nullColumnHack, ContentValues values);

    long insertWithOnConflict(String table, String nullColumnHack, ContentValues initialValues, int conflictAlgorithm);

    Cursor rawQuery(String sql, String[] selectionArgs);

    void setTransactionSuccessful();

    int update(String table, ContentValues values, String whereClause, String[] whereArgs);
}
