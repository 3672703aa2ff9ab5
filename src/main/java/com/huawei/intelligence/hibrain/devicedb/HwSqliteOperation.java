/*
 * Adapts the hwsqlite SQLiteDatabase to DatabaseOperation by forwarding each call unchanged to the
 * method of the same name, with execSql mapping to execSQL. It adds no checks, locking or
 * exception handling, so errors reach AndroidDatabase.call exactly as the database throws them.
 */
package com.huawei.intelligence.hibrain.devicedb;

import android.content.ContentValues;
import android.database.Cursor;

import com.huawei.hwsqlite.SQLiteDatabase;

/**
 * DatabaseOperation over an open hwsqlite database.
 */
public class HwSqliteOperation implements DatabaseOperation {
    /**
     * The database comes in already open from whoever built this object; this class never opens or
     * closes it.
     */
    private final SQLiteDatabase db;

    public HwSqliteOperation(SQLiteDatabase db) {
        this.db = db;
    }

    @Override
    public void beginTransaction() {
        db.beginTransaction();
    }

    @Override
    public int delete(String table, String whereClause, String[] whereArgs) {
        // Returns the number of rows removed, which AndroidDatabase widens to long.
        return db.delete(table, whereClause, whereArgs);
    }

    @Override
    public void endTransaction() {
        db.endTransaction();
    }

    @Override
    public void execSql(String sql) {
        db.execSQL(sql);
    }

    @Override
    public void execSql(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    @Override
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    @Override
    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues initialValues,
            int conflictAlgorithm) {
        return db.insertWithOnConflict(table, nullColumnHack, initialValues, conflictAlgorithm);
    }

    @Override
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    @Override
    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    @Override
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        // insertOrUpdate tests this row count against zero to decide whether to insert.
        return db.update(table, values, whereClause, whereArgs);
    }
}
