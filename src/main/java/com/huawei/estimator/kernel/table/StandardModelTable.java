/*
 * Defines the estimator model table, which stores models per estimator with a blob content column,
 * together with its version-1 upgrade chain. getUpgraders reuses createTableSql for its create
 * step, in the same shape as EstimatorTable's chain.
 */
package com.huawei.estimator.kernel.table;

import com.huawei.intelligence.hibrain.devicedb.Database;
import com.huawei.intelligence.hibrain.devicedb.Schema;
import com.huawei.intelligence.hibrain.devicedb.Upgrader;
import com.huawei.intelligence.hibrain.devicedb.Upgraders;

import java.util.Map;

/**
 * 线性模型表实例.
 */
public class StandardModelTable {
    /**
     * DB名.
     */
    public static final String ESTIMATOR_MODEL_TABLE_NAME = "estimatorModelTable";

    /**
     * 模块调用identity.
     */
    public static final String MODULE_NAME_MODEL_REPOSITORY = "modelRepository";

    /**
     * 当前版本.
     */
    public static final int CURRENT_VERSION = 1;

    /**
     * Target of the only upgrade step. CURRENT_VERSION is not read by getUpgraders.
     */
    private static final int DB_VERSION_ONE = 1;
    private static final String ESTIMATOR_ID = "estimatorId";
    private static final String MODEL_ID = "modelId";
    private static final String VERSION = "version";
    private static final String MODEL_CONFIG = "modelConfig";
    private static final String TIMESTAMP = "timestamp";
    private static final String CONTENT = "content";

    /**
     * 创建estimator模型表的sql.
     *
     * @return 创建estimator模型表的sql
     */
    public static Schema createTableSql() {
        // The key is the pair (estimatorId, modelId), so one estimator can hold several models and
        // each modelId is unique within that estimator. content is the only blob column.
        return Schema.create(ESTIMATOR_MODEL_TABLE_NAME).addColumn(ESTIMATOR_ID).text()
                .addColumn(MODEL_ID).text()
                .addColumn(VERSION).integer()
                .addColumn(TIMESTAMP).integer()
                .addColumn(CONTENT).blob()
                .addColumn(MODEL_CONFIG).text()
                .primaryKey(ESTIMATOR_ID, MODEL_ID);
    }

    /**
     * 生成1到当前版本升级的升级器,基于{@link UpgradeChainBuilder}链式生成.
     *
     * @param db 待变更的数据库实例
     * @return Map型的version:upgrader, 连续的整数形式
     */
    public static Map<Integer, Upgrader> getUpgraders(Database db) {
        // Drop runs before create, so the version-1 step rebuilds this table from createTableSql
        // and rows already stored do not survive it.
        return Upgrader.UpgradeChainBuilder.create().to(DB_VERSION_ONE).with(db)
                .then(Upgraders.dropTableIfPresent(ESTIMATOR_MODEL_TABLE_NAME))
                .then(Upgraders.createTableIfAbsent(createTableSql()))
                .buildUpgraders();
    }
}
