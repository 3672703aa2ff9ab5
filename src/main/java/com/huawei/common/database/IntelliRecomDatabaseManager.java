package com.huawei.common.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.huawei.hwsqlite.SQLiteDatabase;
import com.huawei.hwsqlite.SQLiteOpenHelper;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;
import com.huawei.recsys.HwRecSysApp;

import java.util.function.Supplier;

/**
 * The estimator's database: the estimators and their stored models. SQL errors are raised as
 * IntelligenceRuntimeException.
 */
public class IntelliRecomDatabaseManager implements IDatabaseManager {
    private static final String DATABASE_NAME = "intelli_recom.db";

    private static final int DATABASE_VERSION = 1;

    private volatile SQLiteDatabase database;

    private SQLiteDatabase getDatabase() {
        if (database == null) {
            synchronized (this) {
                if (database == null) {
                    database = new Helper().getWritableDatabase();
                }
            }
        }
        return database;
    }

    @Override
    public int delete(String table, String whereClause, String[] whereArgs) {
        try {
            return getDatabase().delete(table, whereClause, whereArgs);
        } catch (SQLException e) {
            throw new IntelligenceRuntimeException(e, "delete from %s failed", table);
        }
    }

    @Override
    public void insertOrUpdate(String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            if (getDatabase().update(table, values, whereClause, whereArgs) <= 0) {
                getDatabase().insert(table, null, values);
            }
        } catch (SQLException e) {
            throw new IntelligenceRuntimeException(e, "insert or update %s failed", table);
        }
    }

    @Override
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
        String having, String orderBy, String limit) {
        try {
            return getDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        } catch (SQLException e) {
            throw new IntelligenceRuntimeException(e, "query %s failed", table);
        }
    }

    @Override
    public <T> T transactionBatch(Supplier<T> batch) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            T result = batch.get();
            db.setTransactionSuccessful();
            return result;
        } catch (SQLException e) {
            throw new IntelligenceRuntimeException("transaction failed", e);
        } finally {
            db.endTransaction();
        }
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper() {
            super(HwRecSysApp.getInstance(), DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS estimatorTable (estimatorId TEXT PRIMARY KEY, resourceId TEXT, "
                + "version INTEGER, activeModelId TEXT, newModelId TEXT, compactModelId TEXT, topK INTEGER, "
                + "evaluateConfigs TEXT, isResident TEXT, lastTrainTime INTEGER, warmUpDays INTEGER, "
                + "featureType TEXT, targetType TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS estimatorModelTable (estimatorId TEXT, modelId TEXT, "
                + "version INTEGER, timestamp INTEGER, content BLOB, modelConfig TEXT, "
                + "PRIMARY KEY (estimatorId, modelId))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
