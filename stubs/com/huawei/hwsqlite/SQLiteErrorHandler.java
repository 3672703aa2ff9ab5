/*
 * Stand-in for the device platform's com.huawei.hwsqlite.SQLiteErrorHandler: handed on to
 * android.database.DatabaseErrorHandler.
 */
package com.huawei.hwsqlite;

/**
 * Called when the database is found to be corrupt.
 */
public interface SQLiteErrorHandler {
    void onCorruption(SQLiteDatabase db);
}
