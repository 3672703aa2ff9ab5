/*
 * Wraps one writable database, opened when the singleton is first requested, and runs every
 * insert, update and delete inside its own transaction. A transaction is begun through
 * beginTransactionWithRetry, which waits out a locked database; the write is marked successful
 * only after it returns, and endTransactionQuietly closes the transaction in finally. Queries run
 * outside a transaction with the same lock retry. Failures are logged and turned into -1, or null
 * for queries, rather than thrown.
 */
package com.huawei.decision.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.os.SystemClock;

import com.huawei.common.database.CommonDbHelper;
import com.huawei.common.util.Logger;
import com.huawei.decision.AppWrapper;
import com.huawei.hwsqlite.SQLiteDatabase;
import com.huawei.hwsqlite.SQLiteDatabaseLockedException;
import com.huawei.hwsqlite.SQLiteFullException;
import com.huawei.hwsqlite.SQLiteOpenHelper;

import java.util.Objects;

/**
 * Singleton access to the common database, retrying while the database is locked
 */
public class CommonDBManager implements CommonDB {
    private static final String TAG = "CommonDBManager";

    /**
     * With RETRY_SLEEP_MS, a locked database is retried for about 5 × 100 ms = 500 ms before
     * giving up.
     */
    private static final int MAX_QUERY_RETRIES = 5;

    private static final int RETRY_SLEEP_MS = 100;

    private static final int MAX_TRANSACTION_RETRIES = 5;

    private SQLiteDatabase database;

    /**
     * Created from the application as a field initializer, so it exists before the constructor
     * body opens the database.
     */
    private CommonDbHelper dbHelper = new CommonDbHelper(AppWrapper.getApplication());

    private CommonDBManager() {
        super();

        // requireNonNull throws if no database is returned; since this runs while InstanceHolder
        // is initialised, the failure surfaces from the first getInstance call.
        database = ((SQLiteOpenHelper) dbHelper).getWritableDatabase();
        Objects.requireNonNull(database, "dbHelper create Failed");
        database.execSQL("PRAGMA default_cache_size=128");
    }

    private boolean beginTransactionWithRetry() {
        for (int i = 0; i < MAX_TRANSACTION_RETRIES; i++) {
            try {
                // Returns at the first successful begin; a lock is caught before the general
                // SQLException so it is retried, while any other SQL error stops at once.
                database.beginTransaction();
                return true;
            } catch (SQLiteDatabaseLockedException e) {
                Logger.warn(TAG, "SQLiteDatabaseLockedException ,will try again," + i);
                SystemClock.sleep(RETRY_SLEEP_MS);
            } catch (SQLException e) {
                Logger.error(TAG, "Get SQLException in beginTransaction().");
                return false;
            }
        }

        return false;
    }

    /**
     * Called from each finally block so the transaction opened by beginTransactionWithRetry is
     * closed on both the success and the exception path.
     */
    private void endTransactionQuietly() {
        try {
            database.endTransaction();
        } catch (SQLException e) {
            Logger.error(TAG, "Get SQLException in endTransaction.");
        }
    }

    /**
     * 获取单例对象
     *
     * @return CommonDBManager
     */
    public static CommonDBManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public long bulkInsert(String tableName, ContentValues[] values) {
        if (values == null || values.length == 0) {
            Logger.warn(TAG, "values is null!!");
            return -1;
        }

        if (!beginTransactionWithRetry()) {
            Logger.warn(TAG, "beginTransaction Failed!!");
            return -1;
        }

        try {
            for (ContentValues value : values) {
                database.insert(tableName, null, value);
            }

            // Marked successful only after the loop finishes, so an exception on any row leaves
            // the whole batch unmarked when it is ended.
            database.setTransactionSuccessful();
            // Returns the number of rows passed in; the row ids returned by each insert are not
            // checked.
            return values.length;
        } catch (SQLException e) {
            Logger.error(TAG, "Get SQLException in bulkInsert.");
        } finally {
            endTransactionQuietly();
        }
        return -1;
    }

    /**
     * Does nothing for any input and always returns -1.
     */
    @Override
    public long insertNotSupported(String tableName, ContentValues contentValues) {
        Logger.info(TAG, "not support here.");
        return -1;
    }

    @Override
    public int delete(String tableName, String selection, String[] selectionArg) {
        if (!beginTransactionWithRetry()) {
            return -1;
        }

        int num;
        try {
            num = database.delete(tableName, selection, selectionArg);
            database.setTransactionSuccessful();
            return num;
        } catch (SQLiteFullException e) {
            Logger.error(TAG, "Get SQLiteFullException in delete.");
        } catch (SQLException e) {
            Logger.error(TAG, "Get SQLException in delete.");
        } finally {
            endTransactionQuietly();
        }
        return -1;
    }

    @Override
    public long insert(String tableName, ContentValues values) {
        if (values == null) {
            Logger.warn(TAG, "values is null!!");
            return -1;
        }

        if (!beginTransactionWithRetry()) {
            Logger.warn(TAG, "beginTransaction Failed!!");
            return -1;
        }

        long num;
        try {
            num = database.insert(tableName, null, values);
            database.setTransactionSuccessful();
            return num;
        } catch (SQLException e) {
            Logger.error(TAG, "Get SQLException in insert().");
        } finally {
            endTransactionQuietly();
        }
        return -1;
    }

    @Override
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
            String having, String orderBy, String limit) {
        Cursor cursor;
        // No transaction is used; up to five attempts are made on a locked database, and null is
        // returned after the last one or on any other SQL error, so callers must check for null
        // and close a returned cursor.
        for (int i = 0; i < MAX_QUERY_RETRIES; i++) {
            try {
                cursor = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
                return cursor;
            } catch (SQLiteDatabaseLockedException e) {
                Logger.error(TAG, "SQLiteDatabaseLockedException ,will try again," + i);
                SystemClock.sleep(RETRY_SLEEP_MS);
            } catch (SQLException e) {
                Logger.error(TAG, "Get SQLException in query.");
                return null;
            }
        }
        return null;
    }

    @Override
    public int update(String tableName, ContentValues values, String selection, String[] selectionArgs) {
        int num;
        if (values == null) {
            return -1;
        }

        if (!beginTransactionWithRetry()) {
            return -1;
        }

        try {
            num = database.update(tableName, values, selection, selectionArgs);
            database.setTransactionSuccessful();

            return num;
        } catch (SQLException e) {
            Logger.error(TAG, "Get SQLException in update.");
        } finally {
            endTransactionQuietly();
        }
        return -1;
    }

    /**
     * Use SingletonHolder to delay CommonDBManager loading
     *
     */
    private static class InstanceHolder {
        private static final CommonDBManager INSTANCE = new CommonDBManager();
    }
}
