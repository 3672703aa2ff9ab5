/*
 * Stand-in for the device platform's com.huawei.hwsqlite.SQLiteDatabase: hands each call on to
 * android.database.sqlite.SQLiteDatabase, turning its locked and full exceptions into this
 * package's ones.
 */
package com.huawei.hwsqlite;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * An open database.
 */
public final class SQLiteDatabase {
    public static final int CONFLICT_ROLLBACK = android.database.sqlite.SQLiteDatabase.CONFLICT_ROLLBACK;
    public static final int CONFLICT_ABORT = android.database.sqlite.SQLiteDatabase.CONFLICT_ABORT;
    public static final int CONFLICT_FAIL = android.database.sqlite.SQLiteDatabase.CONFLICT_FAIL;
    public static final int CONFLICT_IGNORE = android.database.sqlite.SQLiteDatabase.CONFLICT_IGNORE;
    public static final int CONFLICT_REPLACE = android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;
    public static final int CONFLICT_NONE = android.database.sqlite.SQLiteDatabase.CONFLICT_NONE;

    private final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Makes the cursors of queries.
     */
    public interface CursorFactory extends android.database.sqlite.SQLiteDatabase.CursorFactory {
    }

    public void beginTransaction() {
        try {
            db.beginTransaction();
        } catch (RuntimeException e) {
            throw translate(e);
        }
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        try {
            db.endTransaction();
        } catch (RuntimeException e) {
            throw translate(e);
        }
    }

    public boolean inTransaction() {
        return db.inTransaction();
    }

    public void execSQL(String sql) {
        try {
            db.execSQL(sql);
        } catch (RuntimeException e) {
            throw translate(e);
        }
    }

    public void execSQL(String sql, Object[] bindArgs) {
        try {
            db.execSQL(sql, bindArgs);
        } catch (RuntimeException e) {
            throw translate(e);
        }
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        try {
            return db.insert(table, nullColumnHack, values);
        } catch (RuntimeException e) {
            throw translate(e);
        }
    }

    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values,
        int conflictAlgorithm) {
        try {
            return db.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
        } catch (RuntimeException e) {
            throw translate(e);
        }
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            return db.update(table, values, whereClause, whereArgs);
        } catch (RuntimeException e) {
            throw translate(e);
        }
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        try {
            return db.delete(table, whereClause, whereArgs);
        } catch (RuntimeException e) {
            throw translate(e);
        }
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
        String groupBy, String having, String orderBy) {
        try {
            return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        } catch (RuntimeException e) {
            throw translate(e);
        }
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
        String groupBy, String having, String orderBy, String limit) {
        try {
            return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        } catch (RuntimeException e) {
            throw translate(e);
        }
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        try {
            return db.rawQuery(sql, selectionArgs);
        } catch (RuntimeException e) {
            throw translate(e);
        }
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public String getPath() {
        return db.getPath();
    }

    public int getVersion() {
        return db.getVersion();
    }

    public void close() {
        db.close();
    }

    static RuntimeException translate(RuntimeException e) {
        if (e instanceof android.database.sqlite.SQLiteDatabaseLockedException) {
            return new SQLiteDatabaseLockedException(e.getMessage(), e);
        }
        if (e instanceof android.database.sqlite.SQLiteFullException) {
            return new SQLiteFullException(e.getMessage(), e);
        }
        return e;
    }
}
