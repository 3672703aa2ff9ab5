/*
 * Defines the estimator table: its name, a 13-column schema keyed on estimatorId, and a version-1
 * upgrade chain that applies that schema to a given Database. getUpgraders builds its create step
 * from createTableSql, so a column added to the schema is picked up by the upgrade as well. The
 * table name and the module identity are the same string.
 */
package com.huawei.estimator.kernel.table;

import com.huawei.intelligence.hibrain.devicedb.Database;
import com.huawei.intelligence.hibrain.devicedb.Schema;
import com.huawei.intelligence.hibrain.devicedb.Upgrader;
import com.huawei.intelligence.hibrain.devicedb.Upgraders;

import java.util.Map;

/**
 * estimator表实例.
 */
public class EstimatorTable {
    /**
     * DB名.
     */
    public static final String ESTIMATOR_TABLE_NAME = "estimatorTable";

    /**
     * 模块调用identity.
     */
    public static final String MODULE_ESTIMATOR_REPOSITORY = "estimatorTable";

    /**
     * 当前版本.
     */
    public static final int CURRENT_VERSION = 1;

    private static final String TAG = "EstimatorDbRepository";

    /**
     * Target of the only upgrade step. getUpgraders never reads CURRENT_VERSION, so raising that
     * constant alone adds no step.
     */
    private static final int DB_VERSION_ONE = 1;
    private static final String ESTIMATOR_ID = "estimatorId";
    private static final String RESOURCE_ID = "resourceId";
    private static final String VERSION = "version";
    private static final String ACTIVE_MODEL_ID = "activeModelId";
    private static final String NEW_MODEL_ID = "newModelId";
    private static final String COMPACT_MODEL_ID = "compactModelId";
    private static final String TOP_K = "topK";
    private static final String EVALUATE_CONFIGS = "evaluateConfigs";
    private static final String IS_RESIDENT = "isResident";
    private static final String LAST_TRAIN_TIME = "lastTrainTime";
    private static final String WARM_UP_DAYS = "warmUpDays";
    private static final String FEATURE_TYPE = "featureType";
    private static final String TARGET_TYPE = "targetType";

    /**
     * Only static members are offered, so instances are not created.
     */
    private EstimatorTable() {
    }

    /**
     * 创建estimator表的sql.
     *
     * @return 创建estimator表的sql
     */
    public static Schema createTableSql() {
        // estimatorId alone is the primary key, so each estimator has at most one row. isResident
        // is kept as text, while lastTrainTime and warmUpDays are integers.
        return Schema.create(ESTIMATOR_TABLE_NAME).addColumn(ESTIMATOR_ID).text()
                .addColumn(RESOURCE_ID).text()
                .addColumn(VERSION).integer()
                .addColumn(ACTIVE_MODEL_ID).text()
                .addColumn(NEW_MODEL_ID).text()
                .addColumn(COMPACT_MODEL_ID).text()
                .addColumn(TOP_K).integer()
                .addColumn(EVALUATE_CONFIGS).text()
                .addColumn(IS_RESIDENT).text()
                .addColumn(LAST_TRAIN_TIME).integer()
                .addColumn(WARM_UP_DAYS).integer()
                .addColumn(FEATURE_TYPE).text()
                .addColumn(TARGET_TYPE).text()
                .primaryKey(ESTIMATOR_ID);
    }

    /**
     * 生成1到当前版本升级的升级器,基于{@link UpgradeChainBuilder}链式生成.
     *
     * @param db 待变更的数据库实例
     * @return Map型的version:upgrader, 连续的整数形式
     */
    public static Map<Integer, Upgrader> getUpgraders(Database db) {
        // The step passes dropTableIfPresent first and createTableIfAbsent second, and that order
        // matters. As the step names state, an existing table is dropped before the schema from
        // createTableSql is created, so rows stored before version 1 are not carried over.
        return Upgrader.UpgradeChainBuilder.create().to(DB_VERSION_ONE).with(db)
                .then(Upgraders.dropTableIfPresent(ESTIMATOR_TABLE_NAME))
                .then(Upgraders.createTableIfAbsent(createTableSql()))
                .buildUpgraders();
    }
}
