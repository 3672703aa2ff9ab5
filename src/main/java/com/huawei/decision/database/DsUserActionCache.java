/*
 * Owns the UserAction table, which is created through ModuleVersionManager at schema version 1
 * when the component initialises. deviceId and updateTime are required and count is optional.
 * insertNotSupported writes a row only when no stored row has the same updateTime, checking across
 * all devices. Reads and plain inserts come from the DsCommonDB defaults.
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

public class DsUserActionCache extends AbstractInitializableComponent implements DsCommonDB {
    private static final String TAG4 = "DsUserActionCache";

    private static final int SCHEMA_VERSION = 1;

    private static final int UPGRADE_VERSION = 1;

    private Schema createDataCacheTableSchema() {
        return Schema.create("UserAction")
            .addColumn("deviceId")
            .text()
            .nonNull()

            .addColumn("count")
            .integer()

            .addColumn("updateTime")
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
     * A single upgrade step to UPGRADE_VERSION that creates the table when absent and leaves an
     * existing one as it is.
     */
    private Map<Integer, Upgrader> getUpGraders() {
        return Upgrader.UpgradeChainBuilder.create()
            .to(UPGRADE_VERSION)
            .with(getDatabase())
            .then(Upgraders.createTableIfAbsent(createDataCacheTableSchema()))
            .buildUpgraders();
    }

    /**
     * Exact match on updateTime, passed as a decimal string. A null cursor counts as absent, and
     * the cursor is always closed in finally.
     */
    private static boolean existsWithUpdateTime(long updateTime) {
        Cursor cursor = null;
        try {
            cursor = ComponentAware.getComponent(DsUserActionCache.class).query(
                "UserAction", null, "updateTime = ?",
                new String[]{String.valueOf(updateTime)}, null, null, null, null);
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
            Logger.warn(TAG4, "values is invalid");
            return -1L;
        }

        // The local variable holds the updateTime column, which must be present because the Long
        // is unboxed. Example: a row for device A at 500 is stored, and a later row for device B
        // also at 500 returns -1, since deviceId plays no part in the check.
        long timestamp = values.getAsLong("updateTime");
        // 根据时间戳查询数据是否存在，存在则不用重复存数据
        if (!existsWithUpdateTime(timestamp)) {
            return getDatabase().insert(table, new AndroidColumnValues(values));
        } else {
            Logger.debug(TAG4, "no need insert");
            return -1L;
        }
    }

    @Override
    protected void doInit() {
        Logger.debug(TAG4, "init user action data cache.");
        getModuleVersionManager().upgrade("UserAction", SCHEMA_VERSION, getUpGraders());
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        // No components are declared as required before init.
        return new Object[0];
    }
}
