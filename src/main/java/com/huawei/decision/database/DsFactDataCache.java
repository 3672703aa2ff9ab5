/*
 * Owns the FactData table. On init it asks ModuleVersionManager to bring the "FactData" module to
 * schema version 1, whose single upgrade step creates the table from createDataCacheTableSchema if
 * it does not exist. Reads and plain inserts come from the DsCommonDB defaults. insertNotSupported
 * adds a filtered insert that writes a row only when no row with the same category is stored yet.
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

public class DsFactDataCache extends AbstractInitializableComponent implements DsCommonDB {
    private static final int SCHEMA_VERSION = 1;

    private static final String TAG2 = "DsFactDataCache";
    private static final int UPGRADE_VERSION = 1;

    /**
     * category, id and data are required text columns; updateTime has no default, while expireTime
     * and needClone default to 0 when a row omits them.
     */
    private Schema createDataCacheTableSchema() {
        return Schema.create("FactData")
            .addColumn("category")
            .text()
            .nonNull()

            .addColumn("id")
            .text()
            .nonNull()

            .addColumn("data")
            .text()
            .nonNull()

            .addColumn("updateTime")
            .integer()

            .addColumn("expireTime")
            .integer()
            .defaultInt(0)

            .addColumn("needClone")
            .integer()
            .defaultInt(0);
    }

    private static Database getDatabase() {
        return ComponentAware.getComponent(Database.class);
    }

    private ModuleVersionManager getModuleVersionManager() {
        return ComponentAware.getComponent(ModuleVersionManager.class);
    }

    /**
     * The chain has one step targeting UPGRADE_VERSION. A module below that version ends up with
     * the table present, and an existing table is left as it is.
     */
    private Map<Integer, Upgrader> getUpGraders() {
        return Upgrader.UpgradeChainBuilder.create()
            .to(UPGRADE_VERSION)
            .with(getDatabase())
            .then(Upgraders.createTableIfAbsent(createDataCacheTableSchema()))
            .buildUpgraders();
    }

    /**
     * Looks the component up through ComponentAware, so the query runs through DsCommonDB.query
     * with a category filter. A null cursor counts as no match, and the finally block closes the
     * cursor on every path.
     */
    private static boolean checkIfExist(String category) {
        Cursor cursor = null;
        try {
            cursor = ComponentAware.getComponent(DsFactDataCache.class).query(
                "FactData", null, "category = ?",
                new String[]{category}, null, null, null, null);
            if (cursor == null) {
                return false;
            }

            if (!cursor.moveToFirst()) {
                return false;
            }
            return true;
        } finally {
            CloseUtils.closeCursor(cursor);
        }
    }

    @Override
    public long insertNotSupported(String table, ContentValues values) {
        if (values == null) {
            Logger.warn(TAG2, "values is invalid");
            return -1L;
        }

        String category = values.getAsString("category");

        // 同一类别只保留第一条数据，后续数据直接丢弃
        if (!checkIfExist(category)) {
            Logger.debug(TAG2, "insert " + values.toString());
            // Returns the Database insert result, while the duplicate branch reports -1, the same
            // value a failed insert gives. Example: inserting category "x" twice returns the first
            // call's insert result, then -1.
            return getDatabase().insert(table, new AndroidColumnValues(values));
        } else {
            Logger.debug(TAG2, "no need insert");
            return -1L;
        }
    }

    @Override
    protected void doInit() {
        Logger.debug(TAG2, "init fact data cache.");
        getModuleVersionManager().upgrade("FactData", SCHEMA_VERSION, getUpGraders());
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        // An empty array declares no components that must be initialised before this one.
        return new Object[0];
    }
}
