/*
 * Implements Database on Android by wrapping a DatabaseOperation that doInit builds once from the
 * container's DatabaseOperationBuilderFactory. Every public operation goes through call or run.
 * These require init to have happened and turn plain runtime exceptions into
 * IntelligenceRuntimeException. Column values must be the AndroidColumnValues from
 * newColumnValues, because they are unwrapped to ContentValues. When the builder's error handler
 * reports corruption, the file is deleted and the optional RecoveryHandler is notified.
 */
package com.huawei.intelligence.hibrain.devicedb;

import android.content.Context;
import android.database.Cursor;

import com.huawei.intelligence.component.AbstractInitializableComponent;
import com.huawei.intelligence.utils.exception.Assert;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;
import com.huawei.intelligence.utils.log.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import lombok.NonNull;

/**
 * The device database on Android: opened on first use through the DatabaseOperationBuilderFactory
 * in the container, at the path and with the key that the DatabaseSettings give.
 */
public class AndroidDatabase extends AbstractInitializableComponent implements Database {
    private static final String TAG = "AndroidDatabase";

    private static final int VERSION = 1;

    private final DatabaseSettings settings;

    private final RecoveryHandler recoveryHandler;

    /**
     * Null until doInit runs; the assertHasInited check in call stops operations from reaching it
     * before then.
     */
    private DatabaseOperation operation;

    public AndroidDatabase(DatabaseSettings settings, RecoveryHandler recoveryHandler) {
        this.settings = settings;
        this.recoveryHandler = recoveryHandler;
    }

    /**
     * The AndroidDatabase of the container, as the Database component.
     *
     * @return the database
     */
    public static Database asComponent() {
        return getComponent(AndroidDatabase.class);
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        // Names the builder factory as a component needed at init, because doInit fetches it.
        return asKeys(DatabaseOperationBuilderFactory.class);
    }

    @Override
    protected void doInit() {
        Context context = settings.getApplicationContext();
        File dbFile = new File(settings.getDecisonflowDbPath(), settings.getDatabaseName());
        File dir = dbFile.getParentFile();
        // A directory that can't be created is only logged, and init goes on to build the
        // operation anyway.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            Logger.warn(TAG, "can't create database directory");
        }
        // The error handler ignores the database passed to it and works on the dbFile captured
        // here. When the settings hold no encryption key, null is passed to the builder.
        operation = getComponent(DatabaseOperationBuilderFactory.class).getBuilder()
                .context(context)
                .path(dbFile.getPath())
                .version(VERSION)
                .encryptKey(settings.getEncryptKey().orElse(null))
                .errorHandler(db -> onCorruption(dbFile))
                .build();
        settings.addPolicySecurityLabel(context);
    }

    private void onCorruption(File dbFile) {
        Logger.warn(TAG, "database is corrupted, delete it");
        if (!dbFile.delete()) {
            Logger.warn(TAG, "can't delete the corrupted database");
        }
        // With no RecoveryHandler, only the delete happens.
        if (recoveryHandler != null) {
            recoveryHandler.afterRecovery();
        }
    }

    private <T> T call(Supplier<T> supplier) {
        assertHasInited();
        try {
            return supplier.get();
        } catch (IntelligenceRuntimeException e) {
            throw e;
        } catch (RuntimeException e) {
            // Any other runtime exception, such as one from the SQLite layer, is wrapped with its
            // cause.
            throw new IntelligenceRuntimeException("database operation failed", e);
        }
    }

    private void run(Runnable runnable) {
        // Adapts a Runnable to call by returning null, so it gets the same init check and
        // exception handling.
        call(() -> {
            runnable.run();
            return null;
        });
    }

    private static android.content.ContentValues contentOf(ColumnValues values) {
        // Rejects ColumnValues that did not come from newColumnValues.
        Assert.assertTrue(values instanceof AndroidColumnValues, "The column values must be Android");
        return ((AndroidColumnValues) values).getValues();
    }

    @Override
    public void createTableIfAbsent(Schema schema) {
        // Checks sqlite_master first, so a table that already exists is left as it is even if
        // schema.asSql describes other columns.
        if (!isTableExisted(schema.getTableName())) {
            execSql(schema.asSql());
        }
    }

    @Override
    public long delete(String table, String whereClause, String[] whereArgs) {
        return call(() -> (long) operation.delete(table, whereClause, whereArgs));
    }

    @Override
    public void deleteAllFrom(String table) {
        // A null clause with null arguments leaves the delete unrestricted, so every row is
        // removed.
        delete(table, null, null);
    }

    @Override
    public void execSql(@NonNull String sql) {
        run(() -> operation.execSql(sql));
    }

    @Override
    public void execSql(@NonNull String sql, Object[] bindArgs) {
        run(() -> operation.execSql(sql, bindArgs));
    }

    @Override
    public long insert(@NonNull String table, @NonNull ColumnValues values) {
        return call(() -> operation.insert(table, null, contentOf(values)));
    }

    @Override
    public void insertOrUpdate(String table, ColumnValues values, String whereClause, String[] whereArgs) {
        // Updates first and inserts only when no row matched, inside one transaction so the two
        // steps commit together.
        runWithinTransaction(() -> {
            if (operation.update(table, contentOf(values), whereClause, whereArgs) == 0) {
                operation.insert(table, null, contentOf(values));
            }
        });
    }

    /**
     * Whether the query finds a row.
     *
     * @param sql query
     * @param values its arguments
     * @return true when a row is found
     */
    public boolean isPresent(String sql, String[] values) {
        return call(() -> {
            try (Cursor cursor = operation.rawQuery(sql, values)) {
                // Only whether a first row exists matters; the cursor is closed either way, and a
                // null cursor counts as not found.
                return cursor != null && cursor.moveToFirst();
            }
        });
    }

    @Override
    public boolean isTableExisted(String table) {
        return isPresent("select name from sqlite_master where type = 'table' and name = ?", new String[] {table});
    }

    @Override
    public ColumnValues newColumnValues() {
        return new AndroidColumnValues();
    }

    @Override
    public <T> Map<String, T> rowQuery(@NonNull String sql, String[] selectionArgs, @NonNull RowMapper<T> rowMapper) {
        return call(() -> {
            Map<String, T> rows = new HashMap<>();
            try (Cursor cursor = operation.rawQuery(sql, selectionArgs)) {
                if (cursor == null) {
                    return rows;
                }
                AndroidRowValues rowValues = new AndroidRowValues(cursor);
                // init runs once on the row view before the loop, and mapRow then gets each row
                // along with the shared result map, so the mapper decides the keys.
                rowMapper.init(rowValues);
                while (cursor.moveToNext()) {
                    rowMapper.mapRow(rowValues, rows);
                }
            }
            return rows;
        });
    }

    @Override
    public void runWithinTransaction(@NonNull Runnable runnable) {
        run(() -> {
            // If the runnable throws, setTransactionSuccessful is skipped but finally still ends
            // the transaction, so its changes are not committed; the exception then passes on
            // through call.
            operation.beginTransaction();
            try {
                runnable.run();
                operation.setTransactionSuccessful();
            } finally {
                operation.endTransaction();
            }
        });
    }

    /**
     * Runs the query; the caller closes the cursor.
     *
     * @param sql query
     * @param values its arguments
     * @return the cursor
     */
    public Cursor tryQuery(String sql, String[] values) {
        // Unlike rowQuery and isPresent, this leaves the cursor open.
        return call(() -> operation.rawQuery(sql, values));
    }

    @Override
    public long update(String table, ColumnValues values, String whereClause, String[] whereArgs) {
        return call(() -> (long) operation.update(table, contentOf(values), whereClause, whereArgs));
    }
}
