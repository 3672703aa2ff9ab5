/*
 * Copies the FactData, HiplaySelectFeedback and UserAction tables out of the old decision.db,
 * which is read through CommonDBManager, into the cache components that own the new tables. It
 * then deletes the old database file. migrate is the entry point: it asks CommonDBUtils whether
 * migration is due, raises the retry counter and runs the three table copies in order. It then
 * either rolls back on an IntelligenceRuntimeException or deletes decision.db on success. Each
 * copy method walks every row with a cursor, rebuilds a ContentValues with the same column names
 * and hands it to insertOrThrow, so one failed row stops the whole run.
 */
package com.huawei.decision.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.huawei.atom.decisionflow.DatabaseMigrateOperator;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SystemUtil;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;
import com.huawei.recsys.HwRecSysApp;

import java.util.function.BiFunction;

public class DecisionDbMigrateOperator implements DatabaseMigrateOperator {
    private static final String TAG = "DecisionDbMigrateOperator";

    /**
     * Runs only after every copy has finished, because once the file is gone the source rows
     * cannot be read again.
     */
    private void deleteDecisionDb() {
        HwRecSysApp.getInstance().deleteDatabase("decision.db");
    }

    /**
     * Adapts an insert method reference to the migration's failure rule. The inserter reports
     * failure as -1, and this turns that into a DecisionflowException, so the caller's loop ends
     * at the first failed row instead of skipping it.
     */
    private void insertOrThrow(String table, ContentValues values, BiFunction<String, ContentValues, Long> insert) {
        Long result = insert.apply(table, values);
        if (result.longValue() == -1L) {
            throw new DecisionflowException("insert failed");
        }
    }

    private void migrateFactDataTable() {
        Logger.info(TAG, "start to migrate FactData table");
        // The "1=1" selection matches every row, so the whole table is copied; try-with-resources
        // closes the cursor even when an insert throws.
        try (Cursor cursor = CommonDBManager.getInstance()
            .query("FactData", null, "1=1", null, null,
                null, null, "")) {
            if (cursor == null) {
                throw new DecisionflowException("query FactData from decision db failed");
            }

            DsFactDataCache dataCache = ComponentAware.getComponent(DsFactDataCache.class);
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                values.put("category",
                    cursor.getString(cursor.getColumnIndex("category")));
                values.put("id",
                    cursor.getString(cursor.getColumnIndex("id")));
                values.put("data",
                    cursor.getString(cursor.getColumnIndex("data")));
                values.put("updateTime",
                    cursor.getLong(cursor.getColumnIndex("updateTime")));
                values.put("expireTime",
                    cursor.getLong(cursor.getColumnIndex("expireTime")));
                values.put("needClone",
                    cursor.getLong(cursor.getColumnIndex("needClone")));
                // dataCache::insert is the plain DsCommonDB insert, not insertNotSupported, so
                // migrated rows are written without the one-row-per-category check.
                insertOrThrow("FactData", values, dataCache::insert);
            }
        }
        Logger.info(TAG, "migrate FactData table success");
    }

    private void migrateHiplaySelectFeedbackTable() {
        Logger.info(TAG, "start to migrate HiplaySelectFeedback table");
        try (Cursor cursor = CommonDBManager.getInstance()
            .query("HiplaySelectFeedback", null, "1=1", null,
                null, null, null, "")) {
            if (cursor == null) {
                throw new DecisionflowException("query HiplaySelectFeedback from decision db failed");
            }

            DsHiplaySelectFeedbackCache dataCache = ComponentAware.getComponent(DsHiplaySelectFeedbackCache.class);
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                // The old id is copied as well, so migrated feedback rows are inserted with their
                // original id values rather than new ones.
                values.put("id",
                    cursor.getLong(cursor.getColumnIndex("id")));
                values.put("scene",
                    cursor.getString(cursor.getColumnIndex("scene")));
                values.put("subScene",
                    cursor.getString(cursor.getColumnIndex("subScene")));
                values.put("deviceId",
                    cursor.getString(cursor.getColumnIndex("deviceId")));
                values.put("deviceType",
                    cursor.getString(cursor.getColumnIndex("deviceType")));
                values.put("timestamp",
                    cursor.getLong(cursor.getColumnIndex("timestamp")));
                insertOrThrow("HiplaySelectFeedback", values, dataCache::insert);
            }
        }
        Logger.info(TAG, "migrate HiplaySelectFeedback table success");
    }

    private void migrateUserActionTable() {
        Logger.info(TAG, "start to migrate UserAction table");
        try (Cursor cursor = CommonDBManager.getInstance()
            .query("UserAction", null, "1=1", null, null,
                null, null, "")) {
            if (cursor == null) {
                throw new DecisionflowException("query UserAction from decision db failed");
            }

            DsUserActionCache dataCache = ComponentAware.getComponent(DsUserActionCache.class);
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                values.put("deviceId",
                    cursor.getString(cursor.getColumnIndex("deviceId")));
                values.put("count",
                    cursor.getLong(cursor.getColumnIndex("count")));
                values.put("updateTime",
                    cursor.getLong(cursor.getColumnIndex("updateTime")));
                insertOrThrow("UserAction", values, dataCache::insert);
            }
        }
        Logger.info(TAG, "migrate UserAction table success");
    }

    @Override
    public void migrate() {
        if (!CommonDBUtils.shouldMigrateDecisionDb()) {
            Logger.info(TAG, "no need to migrate");
            return;
        }

        Logger.info(TAG, "Start to migrate DecisionDb");
        // The count is raised before any table is touched, so an attempt that stops midway is
        // still counted.
        CommonDBUtils.incrementMigrateRetryCount();

        long start = System.currentTimeMillis();
        try {
            migrateFactDataTable();
            // On car devices the HiplaySelectFeedback table is not copied, and its rows go away
            // with decision.db.
            if (!SystemUtil.isCurrentDeviceCar()) {
                migrateHiplaySelectFeedbackTable();
            }
            migrateUserActionTable();
        } catch (IntelligenceRuntimeException e) {
            Logger.info(TAG, "migrate table failed: " + e.getMessage());
            CommonDBUtils.rollbackMigratedDecisionDb();

            return;
        }
        // 数据插入完全部数据后，在删除旧数据库
        deleteDecisionDb();

        Logger.info(TAG, "End migrate DecisionDb, Total user " + (System.currentTimeMillis() - start) + "ms");
    }
}
