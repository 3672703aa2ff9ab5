/*
 * Provides single shared access to the device Database component for suggestion data, plus a
 * one-off move of a legacy suggestion.db into cache components. The instance is built lazily on
 * the first getInstance call. Building it creates SuggestionDbHelper, which already runs the asset
 * preset import, and then fetches Database from Container; every later delete, insert, update and
 * SQL call uses that Database. migrateOldSuggestionDb copies three legacy tables and then deletes
 * the old file. refreshAssetsPresentRec reruns the import only when a system data version changes.
 */
package com.huawei.atom.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.huawei.atom.decisionflow.keyvalue.ParameterUpdateHelper;
import com.huawei.common.awareness.SystemSettings;
import com.huawei.common.util.Logger;
import com.huawei.decision.AppWrapper;
import com.huawei.hwsqlite.SQLiteDatabase;
import com.huawei.hwsqlite.SQLiteOpenHelper;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.intelligence.hibrain.devicedb.AndroidColumnValues;
import com.huawei.intelligence.hibrain.devicedb.Database;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;
import com.huawei.recsys.HwRecSysApp;

import java.io.File;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Manager of the suggestion database
 */
@DecisionflowImportable
public class SuggestionDbManager {
    private static final String TAG = "SuggestionDbManager";

    /**
     * Returned by bulkSqlRun on success; failures return -1.
     */
    private static final int RESULT_DEFAULT = 0;
    private final SuggestionDbHelper dbHelper;
    private final Database database;

    /**
     * Holder class: INSTANCE is built on the first getInstance call, and the JVM's class
     * initialization makes that creation happen once even with concurrent callers.
     */
    private static class InstanceHolder {
        private static final SuggestionDbManager INSTANCE = new SuggestionDbManager();
    }

    /**
     * Key under which ParameterUpdateHelper keeps the data version that last triggered an asset
     * refresh.
     */
    private static final String SUGGESTION_DB_RESOURCE_UPDATE_VERSION = "suggestionDbResourceUpdateVersion";

    @DecisionflowImportable
    public static SuggestionDbManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private SuggestionDbManager() {
        // The helper is created first, so the asset import runs through the cache components
        // before the database field is set.
        dbHelper = new SuggestionDbHelper(AppWrapper.getApplication());
        database = Container.getInstance().getComponentByClass(Database.class);
        // This runs inside the holder's static initializer, so the exception surfaces from
        // getInstance as an initialization error and the holder stays unusable for later calls.
        if (database == null) {
            throw new NullPointerException("dbHelper create Failed !!");
        }
        // Sets SQLite's default page cache size to 128 pages.
        database.execSql("PRAGMA default_cache_size=" + 128);
    }

    /**
     * 判断数据库是否需要迁移
     *
     * @return 需要迁移返回true，否则返回false
     */
    private boolean isNeedMigrate() {
        // The existence of the legacy file is the only migration flag; deleting it afterwards
        // makes later calls return early.
        File dbFile = HwRecSysApp.getInstance().getDatabasePath(OldSuggestionDbHelper.DB_NAME);
        return dbFile != null && dbFile.exists();
    }

    /**
     * 将旧的suggestion数据库中数据迁移到新数据库中
     */
    public void migrateOldSuggestionDb() {
        if (!isNeedMigrate()) {
            Logger.info(TAG, "suggestion db already migrated");
            return;
        }
        OldSuggestionDbHelper oldSuggestionDbHelper = new OldSuggestionDbHelper();
        // Tables are copied in this order: event register, scene register, scene time. A
        // RuntimeException in any of them skips the rest, yet finally still deletes the old
        // database, so rows not yet copied are not kept.
        try {
            // A null readable database skips the copying but still reaches the deletion in
            // finally.
            Optional.ofNullable(oldSuggestionDbHelper.getReadableDatabase()).ifPresent(oldSuggestionDb -> {
                migrateEventRegisterTable(oldSuggestionDb);
                migrateSceneRegisterTable(oldSuggestionDb);
                migrateSceneTimeTable(oldSuggestionDb);
            });
        } catch (RuntimeException e) {
            Logger.warn(TAG, "migrate failed, still remove");
        } finally {
            Logger.info(TAG, "start to remove");
            oldSuggestionDbHelper.deleteOldSuggestionDb();
        }
    }

    /**
     * 辅助类，用于旧版应用数据库的迁移
     */
    static class OldSuggestionDbHelper extends SQLiteOpenHelper {
        private static final String DB_NAME = "suggestion.db";
        /**
         * The file is opened with version 3, and onCreate and onUpgrade are empty, so these
         * callbacks never change its schema.
         */
        private static final int OLD_SUGGESTION_DB_VERSION = 3;

        OldSuggestionDbHelper() {
            super(HwRecSysApp.getInstance(), DB_NAME, null, OLD_SUGGESTION_DB_VERSION);
        }

        void deleteOldSuggestionDb() {
            try {
                // The helper is closed before the file is deleted. An IllegalStateException from
                // close is only logged, so the deletion still runs.
                close();
            } catch (IllegalStateException e) {
                Logger.info(TAG, "closed during initialization");
            }
            boolean isSuccess = HwRecSysApp.getInstance().deleteDatabase(DB_NAME);
            Logger.info(TAG, "delete suggestion database :%b.", isSuccess);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // 旧数据库只用于迁移，无需创建
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            // 旧数据库只用于迁移，无需升级
        }
    }

    /**
     * 迁移事件注册数据
     *
     * @param oldSuggestionDb 老的场景数据库
     */
    private void migrateEventRegisterTable(SQLiteDatabase oldSuggestionDb) {
        Logger.info(TAG, "start to migrate event register data");
        String tableName = "tbl_data_event_register";
        // A null column list with the where clause 1=1 selects every column of every row.
        try (Cursor cursor = oldSuggestionDb.query(tableName, null, "1=1", null, null,
                null, null)) {
            if (cursor == null) {
                Logger.error(TAG, "query event register from suggestion db failed");
                return;
            }
            EventRegisterCache eventRegisterCache = Container.getInstance().getComponentByClass(EventRegisterCache.class);
            // Each row is copied column by column as strings into a new ContentValues and inserted
            // one at a time. Insert results are not checked, so a rejected row does not stop the
            // loop.
            while (cursor.moveToNext()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("event_name",
                        cursor.getString(cursor.getColumnIndex("event_name")));
                contentValues.put("business_id",
                        cursor.getString(cursor.getColumnIndex("business_id")));
                contentValues.put("notify_params",
                        cursor.getString(cursor.getColumnIndex("notify_params")));
                contentValues.put("event_extras",
                        cursor.getString(cursor.getColumnIndex("event_extras")));
                eventRegisterCache.insert(contentValues);
            }
        }
    }

    /**
     * 迁移场景注册数据
     *
     * @param oldSuggestionDb 老的场景数据库
     */
    private void migrateSceneRegisterTable(SQLiteDatabase oldSuggestionDb) {
        Logger.info(TAG, "start to migrate scene register data");
        String tableName = "tbl_sys_scene_register";
        try (Cursor cursor = oldSuggestionDb.query(tableName, null, "1=1", null, null,
                null, null)) {
            if (cursor == null) {
                Logger.error(TAG, "query scene register from suggestion db failed");
                return;
            }
            SceneRegisterCache sceneRegisterCache = Container.getInstance().getComponentByClass(SceneRegisterCache.class);
            // Same row-by-row copy as the event table, using the scene register columns and
            // SceneRegisterCache.
            while (cursor.moveToNext()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("scene_id",
                        cursor.getString(cursor.getColumnIndex("scene_id")));
                contentValues.put("business_id",
                        cursor.getString(cursor.getColumnIndex("business_id")));
                contentValues.put("notify_params",
                        cursor.getString(cursor.getColumnIndex("notify_params")));
                contentValues.put("reg_type",
                        cursor.getString(cursor.getColumnIndex("reg_type")));
                sceneRegisterCache.insert(contentValues);
            }
        }
    }

    /**
     * 迁移场景时间数据
     *
     * @param oldSuggestionDb 老的场景数据库
     */
    private void migrateSceneTimeTable(SQLiteDatabase oldSuggestionDb) {
        Logger.info(TAG, "start to scene time register data");
        String tableName = "sceneTimeTable";
        try (Cursor cursor = oldSuggestionDb.query(tableName, null, "1=1", null, null,
                null, null)) {
            if (cursor == null) {
                Logger.error(TAG, "query scene time from suggestion db failed");
                return;
            }
            SceneTimeCache sceneTimeCache = Container.getInstance().getComponentByClass(SceneTimeCache.class);
            // Same row-by-row copy again, with scene_id, insert_time and extras written through
            // SceneTimeCache.
            while (cursor.moveToNext()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("scene_id",
                        cursor.getString(cursor.getColumnIndex("scene_id")));
                contentValues.put("insert_time",
                        cursor.getString(cursor.getColumnIndex("insert_time")));
                contentValues.put("extras",
                        cursor.getString(cursor.getColumnIndex("extras")));
                sceneTimeCache.insert(contentValues);
            }
        }
    }

    /**
     * refreshAssetsPresentRec
     */
    @DecisionflowImportable
    public void refreshAssetsPresentRec() {
        // Refreshes when the system data version is Long.MIN_VALUE or differs from the saved one,
        // then saves it. Example: saved 100 with current 100 skips the refresh; current 101
        // refreshes and saves 101; Long.MIN_VALUE refreshes on every call.
        long dsVersion = SystemSettings.getDsVersion();
        if (dsVersion == Long.MIN_VALUE ||
                ParameterUpdateHelper.isValueChanged(SUGGESTION_DB_RESOURCE_UPDATE_VERSION,
                        String.valueOf(dsVersion))) {
            dbHelper.refreshAssetsSqlStatements();
            ParameterUpdateHelper.saveValue(SUGGESTION_DB_RESOURCE_UPDATE_VERSION, String.valueOf(dsVersion));
        }
    }

    /**
     * 提供直接执行sql语句的接口
     *
     * @param statements statements
     * @return the result of running
     */
    public synchronized int bulkSqlRun(Set<List<String>> statements) {
        // Returns -1 for a null or empty set and RESULT_DEFAULT when every statement ran.
        // Statements that already ran before an IntelligenceRuntimeException are not undone here.
        if (statements == null || statements.size() == 0) {
            Logger.warn(TAG, "sql values is null!!");
            return -1;
        }
        try {
            execSql(statements);
            return RESULT_DEFAULT;
        } catch (IntelligenceRuntimeException e) {
            Logger.error(TAG, "bulkSqlRun Error.");
            return -1;
        }
    }

    private void execSql(Set<List<String>> statements) {
        // The order of the lists follows the Set's iteration order, while the statements inside
        // each list run in list order; empty strings are skipped.
        for (List<String> sqlList : statements) {
            for (String sql : sqlList) {
                if (TextUtils.isEmpty(sql)) {
                    continue;
                }
                database.execSql(sql);
            }
        }
    }

    /**
     * delete
     *
     * @param table       Table
     * @param whereClause whereClause
     * @param whereArgs   whereArgs
     * @return the result of running
     */
    public synchronized long delete(String table, String whereClause, String[] whereArgs) {
        // Synchronized like bulkSqlRun, whereas insert and update are not.
        try {
            long deleteResult = database.delete(table, whereClause, whereArgs);
            Logger.debug(TAG, "deleteScene deleteResult %s", deleteResult);
            return deleteResult;
        } catch (IntelligenceRuntimeException e) {
            Logger.error(TAG, "delete Error.");
            return -1;
        }
    }

    /**
     * insert
     *
     * @param table  table
     * @param values contentValues
     * @return the result of running
     */
    public long insert(String table, ContentValues values) {
        // Null values return -1 without touching the database.
        if (values == null) {
            Logger.warn(TAG, "values is null!!");
            return -1;
        }
        try {
            // ContentValues are wrapped in AndroidColumnValues, the column type that
            // Database.insert takes.
            AndroidColumnValues cv = new AndroidColumnValues(values);
            long insertResult = database.insert(table, cv);
            Logger.debug(TAG, "insert insertResult %s", insertResult);
            return insertResult;
        } catch (IntelligenceRuntimeException e) {
            Logger.error(TAG, "insert Error.");
            return -1;
        }
    }

    /**
     * update
     *
     * @param table       table
     * @param values      values
     * @param where       where
     * @param whereValues whereValues
     * @return the result of running
     */
    public long update(String table, ContentValues values, String where, String[] whereValues) {
        // As in insert, null values return -1 before any database call, but without a log entry.
        if (values == null) {
            return -1;
        }
        try {
            AndroidColumnValues cv = new AndroidColumnValues(values);
            long updateResult = database.update(table, cv, where, whereValues);
            Logger.debug(TAG, "update updateResult %s", updateResult);
            return updateResult;
        } catch (IntelligenceRuntimeException e) {
            Logger.error(TAG, "update Error.");
            return -1;
        }
    }

    /**
     * 将list中的数据插入对应的表
     *
     * @param tableName         表名
     * @param beforeInsertSql   执行插入之前需要执行的sql
     * @param afterInsertSql    执行插入之后需要执行的sql
     * @param finishInsertSql   执行完所有插入操作以后需要执行的sql
     * @param values            插入数据
     * @return the result of running
     */
    public long insertListToTable(String tableName, String beforeInsertSql, String afterInsertSql,
                                  String finishInsertSql, List<ContentValues> values) {
        // Runs beforeInsertSql, then one insert per element, then afterInsertSql and
        // finishInsertSql. All three SQL strings must be non-empty and the list non-null,
        // otherwise -1 is returned before anything runs.
        if (TextUtils.isEmpty(tableName) || values == null) {
            Logger.warn(TAG, "table name or entities is null");
            return -1;
        }
        if (TextUtils.isEmpty(beforeInsertSql) || TextUtils.isEmpty(afterInsertSql)
                || TextUtils.isEmpty(finishInsertSql)) {
            Logger.warn(TAG, "sql statement is null");
            return -1;
        }
        try {
            database.execSql(beforeInsertSql);
            // The result is the sum of each insert's return value; for example, three inserts that
            // each return 1 give 3.
            long insertResult = 0;
            for (ContentValues value : values) {
                AndroidColumnValues cv = new AndroidColumnValues(value);
                insertResult += database.insert(tableName, cv);
            }
            database.execSql(afterInsertSql);
            database.execSql(finishInsertSql);
            return insertResult;
        } catch (IntelligenceRuntimeException e) {
            // Any IntelligenceRuntimeException returns -1, even when beforeInsertSql and some
            // inserts have already run.
            Logger.error(TAG, "insertListToTable Error.");
            return -1;
        }
    }
}
