/*
 * SQLiteOpenHelper for decision.db at version 1. It creates three tables on the first open, and
 * the decision flow's database later copies their rows into its own store.
 */
package com.huawei.common.database;

import android.content.Context;

import com.huawei.hwsqlite.SQLiteDatabase;
import com.huawei.hwsqlite.SQLiteOpenHelper;

/**
 * Opens the old decision database, whose FactData, HiplaySelectFeedback and UserAction tables are
 * migrated into the decision flow's database.
 */
public class CommonDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "decision.db";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing files; onCreate runs
     * only when the file is new.
     */
    private static final int DATABASE_VERSION = 1;

    public CommonDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes onCreate harmless when a table is already there. FactData has no
        // key, so rows with the same category and id can coexist.
        db.execSQL("CREATE TABLE IF NOT EXISTS FactData (category TEXT, id TEXT, data TEXT, updateTime INTEGER, "
            + "expireTime INTEGER, needClone INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS HiplaySelectFeedback (id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "scene TEXT, subScene TEXT, deviceId TEXT, deviceType TEXT, timestamp INTEGER)");
        // UserAction has no key either, so the schema allows several rows for one deviceId.
        db.execSQL("CREATE TABLE IF NOT EXISTS UserAction (deviceId TEXT, count INTEGER, updateTime INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
