/*
 * Reads per-rule settings from the RULE table of the local data_service.db SQLite database through
 * a single shared helper. The first getInstance call builds the instance, which opens a writable
 * database once and keeps it in mSQLiteDatabase for all later queries. Each getter looks up the
 * row whose NAME equals the given name and reads one column from the first matching row. It falls
 * back to a fixed default when the name is empty, no row matches or the query throws SQLException.
 * onCreate and onUpgrade do nothing, so the helper neither creates nor migrates the table.
 */
package com.huawei.recsys.data.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.huawei.common.util.CloseUtils;
import com.huawei.common.util.Logger;
import com.huawei.hwsqlite.SQLiteDatabase;
import com.huawei.hwsqlite.SQLiteOpenHelper;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.recsys.HwRecSysApp;
import com.huawei.recsys.data.db.table.DataServiceTables;

/**
 * <规则本地缓存表，保存规则信息>
 *
 */
@DecisionflowImportable
public class DataServiceHelper extends SQLiteOpenHelper {
    private static final String TAG = "DataServiceHelper";
    private static final String DB_NAME = "data_service.db";
    /**
     * Schema version passed to SQLiteOpenHelper; raising it runs only the empty onUpgrade, so
     * stored tables are left as they are.
     */
    private static final int DB_VERSION = 303;

    /**
     * Placeholder clause that is filled with the name argument, so the name is passed as a bind
     * value rather than spliced into the SQL.
     */
    private static final String WHERE_NAME_CLAUSE = " NAME =? ";

    /**
     * Opened once in the constructor and shared by every query; it is never closed in this class.
     */
    private SQLiteDatabase mSQLiteDatabase = null;

    /**
     * The holder class delays building the singleton until getInstance first touches it, and JVM
     * class initialisation makes that creation happen once even with concurrent callers.
     */
    private static class InstanceHolder {
        private static final DataServiceHelper INSTANCE = new DataServiceHelper(HwRecSysApp.getInstance()
                .getApplicationContext());
    }
    @DecisionflowImportable
    public static DataServiceHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private DataServiceHelper(Context context) {
        this(context, DB_NAME, null, DB_VERSION);
    }

    private DataServiceHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        // Opening the database here means the first getInstance call does the disk work, and a
        // failure to open surfaces from that call.
        mSQLiteDatabase = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * <是否生效>
     */
    public int getIsEnableByName(String name) {
        // An empty or null name skips the query and reports the rule as enabled (1), the same
        // value returned when no row matches.
        if (TextUtils.isEmpty(name)) {
            return 1;
        }
        int isEnabled = 1;
        Cursor cursor = null;
        String[] bindArgs = {name};
        try {
            cursor = mSQLiteDatabase.query(DataServiceTables.Table.RULE, null,
                    DataServiceHelper.WHERE_NAME_CLAUSE, bindArgs, null, null, null);
            if (isNullOrEmptyCursor(cursor)) {
                return 1;
            }

            // Only the first matching row is read; further rows with the same NAME are ignored.
            cursor.moveToFirst();
            isEnabled = cursor.getInt(cursor.getColumnIndex(DataServiceTables.Column.LIFECYCLESTATE));
        } catch (SQLException e) {
            Logger.warn(TAG, "query exception!!");
        } finally {
            CloseUtils.closeCursor(cursor);
        }
        return isEnabled;
    }

    /**
     * <下一次触发时间>
     */
    @DecisionflowImportable
    public long getNextTimesByName(String name) {
        // An empty name, a missing row and a query failure all give 0 here.
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        long nextTimes = 0;
        Cursor cursor = null;
        String[] bindArgs = {name};
        try {
            cursor = mSQLiteDatabase.query(DataServiceTables.Table.RULE, null,
                    DataServiceHelper.WHERE_NAME_CLAUSE, bindArgs, null, null, null);
            if (isNullOrEmptyCursor(cursor)) {
                return 0;
            }

            cursor.moveToFirst();
            nextTimes = cursor.getLong(cursor.getColumnIndex(DataServiceTables.Column.NEXTTRIGGERTIME));
        } catch (SQLException e) {
            Logger.warn(TAG, "query exception!!");
        } finally {
            CloseUtils.closeCursor(cursor);
        }
        return nextTimes;
    }

    /**
     * <允许推荐次数>
     */
    public int getRecommendCountByName(String name) {
        // An empty name, a missing row and a query failure all give a count of 0.
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        int count = 0;
        Cursor cursor = null;
        String[] bindArgs = {name};
        try {
            cursor = mSQLiteDatabase.query(DataServiceTables.Table.RULE, null,
                    DataServiceHelper.WHERE_NAME_CLAUSE, bindArgs, null, null, null);
            if (isNullOrEmptyCursor(cursor)) {
                return 0;
            }

            cursor.moveToFirst();
            count = cursor.getInt(cursor.getColumnIndex(DataServiceTables.Column.RECOMMENDCOUNT));
        } catch (SQLException e) {
            Logger.warn(TAG, "query exception!!");
        } finally {
            CloseUtils.closeCursor(cursor);
        }
        return count;
    }

    /**
     * <剩余延迟次数>
     */
    public int getRemainingDelayTimesByName(String name, int delayTimes) {
        // delayTimes is the caller's default. With delayTimes 3, an empty name or no matching row
        // returns 3, while a row holding 1 in REMAININGDELAYTIMES returns 1. A query failure also
        // returns 3, because the parameter is overwritten only after a successful read.
        if (TextUtils.isEmpty(name)) {
            return delayTimes;
        }
        Cursor cursor = null;
        String[] bindArgs = {name};
        try {
            cursor = mSQLiteDatabase.query(DataServiceTables.Table.RULE, null,
                    DataServiceHelper.WHERE_NAME_CLAUSE, bindArgs, null, null, null);
            if (isNullOrEmptyCursor(cursor)) {
                return delayTimes;
            }

            cursor.moveToFirst();
            delayTimes = cursor.getInt(cursor.getColumnIndex(DataServiceTables.Column.REMAININGDELAYTIMES));
        } catch (SQLException e) {
            Logger.warn(TAG, "query exception!!");
        } finally {
            CloseUtils.closeCursor(cursor);
        }
        return delayTimes;
    }

    /**
     * Returns true for a null cursor or one with no rows, and closes the empty one before the
     * callers return their default.
     */
    private static boolean isNullOrEmptyCursor(Cursor cursor) {
        if (cursor == null) {
            return true;
        }

        if (cursor.getCount() <= 0) {
            cursor.close();
            return true;
        }

        return false;
    }
}
