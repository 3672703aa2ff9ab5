/*
 * Holds the column and table names, failure values and helpers for moving data out of the old
 * decision.db file. shouldMigrateDecisionDb decides whether migration is attempted, using a retry
 * counter in shared preferences that incrementMigrateRetryCount advances and getMigrateRetryCount
 * reads. rollbackMigratedDecisionDb undoes a migration by dropping the migrated tables through the
 * Database component and deleting their moduleVersion rows.
 */
package com.huawei.decision.database;

import com.huawei.assemble.product.HwDeviceType;
import com.huawei.assemble.product.ProductRatGenerator;
import com.huawei.common.data.sharedprefs.SharedPrefsUtils;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.devicedb.Database;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.recsys.HwRecSysApp;

import java.io.File;

/**
 * Constants and helpers for migrating the old decision database
 */
public final class CommonDBUtils {
    /**
     * [数据库操作失败时的返回值]
     */
    public static final long INVALID_LONG = -1;

    /**
     * [数据库操作失败时的返回值]
     */
    public static final int INVALID_INT = -1;

    public static final String CATEGORY_COLUMN = "category";

    public static final String ID_COLUMN = "id";

    public static final String DATA_COLUMN = "data";

    public static final String UPDATE_TIME_COLUMN = "updateTime";

    public static final String EXPIRE_TIME_COLUMN = "expireTime";

    public static final String NEED_CLONE_COLUMN = "needClone";

    public static final String SCENE_COLUMN = "scene";

    public static final String SUB_SCENE_COLUMN = "subScene";

    public static final String DEVICE_ID_COLUMN = "deviceId";

    public static final String DEVICE_TYPE_COLUMN = "deviceType";

    public static final String TIMESTAMP_COLUMN = "timestamp";

    public static final String COUNT_COLUMN = "count";

    /**
     * A WHERE clause that matches every row.
     */
    public static final String ALWAYS_TRUE_WHERE = "1=1";

    public static final String FACT_DATA_TABLE = "FactData";

    public static final String HIPLAY_SELECT_FEEDBACK_TABLE = "HiplaySelectFeedback";

    public static final String USER_ACTION_TABLE = "UserAction";

    public static final String MIGRATE_SP_NAME = "sp_migrate_decision_db_record";

    public static final String MIGRATE_RETRY_COUNT_KEY = "migrate_retry_count";

    /**
     * Once the stored counter reaches 3, shouldMigrateDecisionDb returns false for good, because
     * nothing in this class resets the counter.
     */
    public static final int MAX_MIGRATE_RETRIES = 3;

    private static final String DROP_TABLE_PREFIX = "drop table IF EXISTS ";

    private CommonDBUtils() {

    }

    /**
     * get migrate retry count
     *
     * @return int retry count
     */
    public static int getMigrateRetryCount() {
        return SharedPrefsUtils.getIntegerPreference(HwRecSysApp.getInstance(), MIGRATE_SP_NAME,
            MIGRATE_RETRY_COUNT_KEY, 0);
    }

    /**
     * increase migrate retry count
     *
     * @return true if commit success
     */
    public static boolean incrementMigrateRetryCount() {
        // Reads then writes the counter, defaulting to 0, so the first call stores 1; the result
        // is whether the preference write succeeded.
        int count = SharedPrefsUtils.getIntegerPreference(HwRecSysApp.getInstance(), MIGRATE_SP_NAME,
            MIGRATE_RETRY_COUNT_KEY, 0);
        return SharedPrefsUtils.setIntegerPreference(HwRecSysApp.getInstance(), MIGRATE_SP_NAME, MIGRATE_RETRY_COUNT_KEY,
            count + 1);
    }

    /**
     * is old decision db exist
     *
     * @return true: exist; false: not exist
     */
    public static boolean isDecisionDbPresent() {
        File dbFile = HwRecSysApp.getInstance().getDatabasePath("decision.db");
        // getDatabasePath only builds the path, so exists decides whether the file is present.
        return dbFile != null && dbFile.exists();
    }

    /**
     * is need migrate old decision db
     *
     * @return true: need migrate; false: no need
     */
    public static boolean shouldMigrateDecisionDb() {
        // All three conditions must hold: the file exists, fewer than 3 attempts were counted, and
        // the device type is not the HW_TV type name. Example: file present, counter 2, a non-TV
        // type gives true; after one more increment the counter is 3 and it gives false.
        if (!isDecisionDbPresent()) {
            return false;
        }

        // max retry times: 3
        if (getMigrateRetryCount() >= MAX_MIGRATE_RETRIES) {
            return false;
        }

        String deviceType = ProductRatGenerator.getDeviceType();
        return !HwDeviceType.HW_TV.getTypeName().equals(deviceType);
    }

    /**
     * rollback migrated decision db
     */
    public static void rollbackMigratedDecisionDb() {
        Logger.info("CommonDBUtils", "rollbackMigratedDecisionDb begin");
        // IF EXISTS lets the rollback run even when some tables were never created.
        ComponentAware.getComponent(Database.class).execSql(DROP_TABLE_PREFIX + FACT_DATA_TABLE);
        ComponentAware.getComponent(Database.class).execSql(DROP_TABLE_PREFIX + HIPLAY_SELECT_FEEDBACK_TABLE);
        ComponentAware.getComponent(Database.class).execSql(DROP_TABLE_PREFIX + USER_ACTION_TABLE);
        // The moduleVersion rows whose moduleName matches each dropped table are removed as well;
        // the names are fixed constants joined into the SQL.
        ComponentAware.getComponent(Database.class)
            .execSql("delete from moduleVersion where moduleName='" + FACT_DATA_TABLE + "'");
        ComponentAware.getComponent(Database.class)
            .execSql("delete from moduleVersion where moduleName='" + HIPLAY_SELECT_FEEDBACK_TABLE + "'");
        ComponentAware.getComponent(Database.class)
            .execSql("delete from moduleVersion where moduleName='" + USER_ACTION_TABLE + "'");
    }
}
