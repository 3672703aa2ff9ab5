/*
 * Opens a database file at the fixed schema version 1, with write-ahead logging turned on. Its
 * create and upgrade callbacks do nothing, so tables come only from SQL run after opening.
 */
package com.huawei.intelligence.hibrain.devicedb;

import android.content.Context;

import com.huawei.hwsqlite.SQLiteDatabase;
import com.huawei.hwsqlite.SQLiteErrorHandler;
import com.huawei.hwsqlite.SQLiteOpenHelper;

public class AndroidDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "AndroidDatabaseHelper";
    private static final int CURRENT_VERSION = 1;

    public AndroidDatabaseHelper(Context context, String name, SQLiteErrorHandler errorHandler) {
        super(context, name, null, CURRENT_VERSION, errorHandler);
        setWriteAheadLoggingEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
