/*
 * Owns the HiplaySelectFeedback table, which is created through ModuleVersionManager at schema
 * version 1 when the component initialises. The schema gives id an autoincrement primary key and
 * requires every other column. insertNotSupported stores a row only when no stored row carries the
 * same timestamp, so timestamp, not id, is the deduplication key. Reads and plain inserts come
 * from the DsCommonDB defaults.
 */
package com.huawei.decision.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.huawei.common.util.CloseUtils;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.component.AbstractInitializableComponent;
import com.huawei.intelligence.hibrain.devicedb.AndroidColumnValues;
import com.huawei.intelligence.hibrain.devicedb.Database;
import com.huawei.intelligence.hibrain.devicedb.ModuleVersionManager;
import com.huawei.intelligence.hibrain.devicedb.Schema;
import com.huawei.intelligence.hibrain.devicedb.Upgrader;
import com.huawei.intelligence.hibrain.devicedb.Upgraders;
import com.huawei.intelligence.utils.ComponentAware;

import java.util.Map;

public class DsHiplaySelectFeedbackCache extends AbstractInitializableComponent implements DsCommonDB {
    private static final String TABLE_NAME = "HiplaySelectFeedback";

    private static final int SCHEMA_VERSION = 1;

    private static final String TAG3 = "DsHiplaySelectFeedback";
    private static final int UPGRADE_VERSION = 1;

    /**
     * scene, subScene, deviceId, deviceType and timestamp are all nonNull, so a row missing any of
     * them cannot be stored; id is assigned by the table when omitted.
     */
    private Schema createDataCacheTableSchema() {
        return Schema.create(TABLE_NAME)
            .addColumn("id")
            .integer()
            .primaryKey()
            .autoIncrement()

            .addColumn("scene")
            .text()
            .nonNull()

            .addColumn("subScene")
            .text()
            .nonNull()

            .addColumn("deviceId")
            .text()
            .nonNull()

            .addColumn("deviceType")
            .text()
            .nonNull()

            .addColumn("timestamp")
            .integer()
            .nonNull();
    }

    private static Database getDatabase() {
        return ComponentAware.getComponent(Database.class);
    }

    private ModuleVersionManager getModuleVersionManager() {
        return ComponentAware.getComponent(ModuleVersionManager.class);
    }

    /**
     * One upgrade step to UPGRADE_VERSION that creates the table only if it is absent, leaving
     * existing rows untouched.
     */
    private Map<Integer, Upgrader> getUpGraders() {
        return Upgrader.UpgradeChainBuilder.create()
            .to(UPGRADE_VERSION)
            .with(getDatabase())
            .then(Upgraders.createTableIfAbsent(createDataCacheTableSchema()))
            .buildUpgraders();
    }

    /**
     * Matches on exact equality with the timestamp passed as its decimal string. A null cursor
     * counts as absent, and the cursor is closed in finally.
     */
    private static boolean existsWithTimestamp(long timestamp) {
        Cursor cursor = null;
        try {
            cursor = ComponentAware.getComponent(DsHiplaySelectFeedbackCache.class).query(TABLE_NAME, null,
                "timestamp = ?", new String[]{String.valueOf(timestamp)}, null, null,
                null, null);
            if (cursor == null) {
                return false;
            }

            return cursor.moveToFirst();
        } finally {
            CloseUtils.closeCursor(cursor);
        }
    }

    @Override
    public long insertNotSupported(String table, ContentValues values) {
        if (values == null) {
            Logger.warn(TAG3, "values is invalid");
            return -1L;
        }

        // getAsLong yields a Long that is unboxed here, so values must contain a timestamp before
        // any query runs. Example: two feedback rows both stamped 1000 — the first is inserted,
        // and the second returns -1 even if its scene or device differs.
        long timestamp = values.getAsLong("timestamp");
        // 根据时间戳查询数据是否存在，存在则不用重复存数据
        if (!existsWithTimestamp(timestamp)) {
            // Returns the Database insert result; -1 from the other branch cannot be told apart
            // from a failed insert.
            return getDatabase().insert(table, new AndroidColumnValues(values));
        } else {
            Logger.debug(TAG3, "no need insert");
            return -1L;
        }
    }

    @Override
    protected void doInit() {
        Logger.debug(TAG3, "init HiplaySelectFeedback cache.");
        getModuleVersionManager().upgrade(TABLE_NAME, SCHEMA_VERSION, getUpGraders());
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        // No components are declared as needing to initialise before this one.
        return new Object[0];
    }
}
