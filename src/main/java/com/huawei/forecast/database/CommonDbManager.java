/*
 * Routes all access to forecast.db through one lazily created instance that holds a single
 * writable database handle opened by CommonDbHelper. Each write (insert, bulkInsert, delete) runs
 * in its own transaction, opened with beginTransactionWithRetry and ended in a finally block, so a
 * write that throws is rolled back. Reads go through query with no transaction. A locked database
 * is retried up to five times, 100 ms apart. Any other SQLException is logged and turned into -1
 * or null, so callers see failure as a return value.
 */
package com.huawei.forecast.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.huawei.common.util.Logger;
import com.huawei.forecast.InstanceWrapper;
import com.huawei.hwsqlite.SQLiteDatabase;
import com.huawei.hwsqlite.SQLiteDatabaseLockedException;
import com.huawei.hwsqlite.SQLiteFullException;

import java.util.Objects;

/**
 * get writable database for forecast.db and operate it
 */
public class CommonDbManager {
    private static final String logTag = "CommonDbManager";
    private static final int MAX_RETRY_COUNT = 5;
    private static final int RETRY_INTERVAL_MS = 100;
    /**
     * Returned by bulkInsert and delete when the transaction cannot start or an SQLException
     * aborts it; insert uses the same value as a literal.
     */
    private static final int INVALID_RESULT = -1;
    private static final Object LOCK = new Object();
    private static CommonDbManager instance;
    private CommonDbHelper dbHelper;
    /**
     * Opened once in the constructor and reused by every method of the singleton.
     */
    private SQLiteDatabase database;

    private CommonDbManager() {
        // Opening the writable database here runs CommonDbHelper's onCreate, onUpgrade or
        // onDowngrade as needed, so both tables exist before any DAO call reaches this class.
        dbHelper = new CommonDbHelper(InstanceWrapper.getApplication());
        database = dbHelper.getWritableDatabase();
        // A null handle makes construction throw a NullPointerException, so getInstance never
        // stores a manager without a database.
        Objects.requireNonNull(database, "dbHelper create Failed");
    }

    /**
     * try to begin transaction, may retry for MAX_RETRY_COUNT times
     * @return result
     */
    private boolean beginTransactionWithRetry() {
        int failedCount = 0;
        // Worked count: five locked attempts in a row give five 100 ms sleeps, about half a
        // second, before false is returned. A success on any attempt breaks out and returns true
        // with a transaction open, which the caller must end.
        while (failedCount < MAX_RETRY_COUNT) {
            try {
                database.beginTransaction();
                break;
            } catch (SQLiteDatabaseLockedException e) {
                Logger.error(logTag, "SQLiteDatabaseLockedException ,will try again," + failedCount);
                SystemClock.sleep(RETRY_INTERVAL_MS);
                failedCount++;
                if (failedCount >= MAX_RETRY_COUNT) {
                    return false;
                }
            } catch (SQLException exp) {
                // Errors other than a lock are not retried.
                Logger.error(logTag, "beginTransaction exception!!");
                return false;
            }
        }
        return true;
    }

    /**
     * Function to get instance of CommonDbManager
     */
    public static CommonDbManager getInstance() {
        // Creation happens inside the lock, so two threads racing on the first call still share
        // one instance and one database handle; the first caller pays for opening the database.
        synchronized (LOCK) {
            if (null == instance) {
                instance = new CommonDbManager();
            }
            return instance;
        }
    }

    /**
     * Add rows in batch all at once
     *
     * @param table  database table
     * @param values rows to insert
     * @return total insert result
     */
    public int bulkInsert(String table, ContentValues[] values) {
        // A null or empty array is rejected before any transaction is opened, so nothing needs
        // ending on this path.
        if ((null == values) || (values.length < 1)) {
            Logger.error(logTag, "values is null!!");
            return INVALID_RESULT;
        }
        if (!beginTransactionWithRetry()) {
            Logger.error(logTag, "beginTransaction Failed!!");
            return INVALID_RESULT;
        }
        int result = 0;
        try {
            for (ContentValues contentValues : values) {
                // A failed row makes insert return -1 instead of throwing, so such rows are left
                // out of the count while the rest still commit; for example three rows with one
                // rejected give 2.
                if (database.insert(table, null, contentValues) != -1) {
                    result += 1;
                }
            }
            // Marked successful only after the whole loop, so an SQLException mid-batch leaves the
            // transaction unmarked and endTransaction rolls back every row of the batch.
            database.setTransactionSuccessful();
        } catch (SQLException exp) {
            Logger.error(logTag, "catch SQLException!!");
            return INVALID_RESULT;
        } finally {
            try {
                // Runs on every path after a successful begin, including the early return in the
                // catch, so the transaction is always ended; a failure here is only logged.
                database.endTransaction();
            } catch (SQLException exp) {
                Logger.error(logTag, "endTransaction catch SQLException!!");
            }
        }
        return result;
    }

    /**
     * Delete all value pair in table based on where clause
     *
     * @param table       database table
     * @param whereClause where caluse
     * @param whereArgs   conditions
     * @return result
     */
    public int delete(String table, String whereClause, String[] whereArgs) {
        if (!beginTransactionWithRetry()) {
            return INVALID_RESULT;
        }
        int result = -1;
        try {
            // The number of rows removed, which is 0 when nothing matches and is still committed.
            result = database.delete(table, whereClause, whereArgs);
            database.setTransactionSuccessful();
        } catch (SQLiteFullException exp) {
            Logger.error(logTag, "delete get SQLiteFullException!");
            return INVALID_RESULT;
        } catch (SQLException exp) {
            Logger.error(logTag, "delete get SQLException!");
            return INVALID_RESULT;
        } finally {
            try {
                database.endTransaction();
            } catch (SQLException exp) {
                Logger.error(logTag, "endTransaction get SQLException when delete!");
            }
        }
        return result;
    }

    /**
     * Add value pair in database table
     *
     * @param table  table name
     * @param values value pair
     * @return result
     */
    public long insert(String table, ContentValues values) {
        if (null == values) {
            Logger.warn(logTag, "Insert values is null!");
            return -1;
        }
        if (!beginTransactionWithRetry()) {
            Logger.warn(logTag, "Insert beginTransaction Failed!");
            return -1;
        }
        long status = -1;
        try {
            // The new row id, or -1 if the row was rejected without an exception; that -1 is
            // passed through after an empty commit.
            status = database.insert(table, null, values);
            database.setTransactionSuccessful();
        } catch (SQLException exp) {
            Logger.error(logTag, "Insert catch SQLException!");
            return -1;
        } finally {
            try {
                database.endTransaction();
            } catch (SQLException exp) {
                Logger.error(logTag, "endTransaction catch SQLException!");
            }
        }
        return status;
    }

    /**
     * Query value pair from database table
     *
     * @param table         table name
     * @param columns       column name
     * @param selection     selected item
     * @param selectionArgs condition values
     * @param groupBy       group item
     * @param having        constraint item
     * @param orderBy       order item
     * @param limit         limit count
     * @return return cursor
     */
    @Nullable
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        int failedCount = 0;
        // A read opens no transaction. After five locked attempts, about 500 ms of sleeping, the
        // loop exits and null is returned, and any other SQLException returns null at once, so
        // callers must null-check and close the cursor.
        while (true) {
            if (failedCount >= MAX_RETRY_COUNT) {
                break;
            }
            try {
                return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            } catch (SQLiteDatabaseLockedException exp) {
                Logger.error(logTag, "SQLiteDatabaseLockedException ,will try again," + failedCount);
                SystemClock.sleep(RETRY_INTERVAL_MS);
                failedCount++;
            } catch (SQLException exp) {
                Logger.error(logTag, "Query get SQLException.");
                return null;
            }
        }
        return null;
    }
}
