/*
 * Stores interleaving rank parameters in `tbl_rec_inturns_rank`: one row per A/B test strategy and
 * source, with integer priority and weight. `doInit` registers a single create-table upgrade,
 * `insert` writes one bean, `queryByStrategy` reads all rows of a strategy through
 * `InTurnsParamRowMapper`, and `delete` removes them. The database comes from `ComponentAware` on
 * each call.
 */
package com.huawei.recommendsystem.database;

import com.huawei.common.util.Logger;
import com.huawei.intelligence.component.AbstractInitializableComponent;
import com.huawei.intelligence.hibrain.devicedb.Database;
import com.huawei.intelligence.hibrain.devicedb.ModuleVersionManager;
import com.huawei.intelligence.hibrain.devicedb.QueryCondition;
import com.huawei.intelligence.hibrain.devicedb.RowMapper;
import com.huawei.intelligence.hibrain.devicedb.RowValues;
import com.huawei.intelligence.hibrain.devicedb.Schema;
import com.huawei.intelligence.hibrain.devicedb.Upgrader;
import com.huawei.intelligence.hibrain.devicedb.Upgraders;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;
import com.huawei.recommendsystem.database.bean.InTurnsParamBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.NonNull;

/**
 * 交错规则参数缓存
 *
 */
public class InTurnsParamCache extends AbstractInitializableComponent {

    private static final String TAG = "InTurnsParamCache";
    private static final String TABLE_NAME = "tbl_rec_inturns_rank";

    private static final int INITIAL_VERSION = 1;
    /**
     * Only one schema version exists; a new column needs a new version constant, an upgrade stage,
     * and this raised.
     */
    private static final int CURRENT_VERSION = 1;

    /**
     * Returns a new list of mapped beans, or an empty list when nothing matches, never null. Query
     * exceptions propagate to `queryByStrategy`, which catches them.
     */
    private List<InTurnsParamBean> queryBeans(final QueryCondition queryCondition) {
        final Collection<InTurnsParamBean> results = getDatabase().rowQuery(
                queryCondition.asSql(), queryCondition.getArgs(), new InTurnsParamRowMapper()).values();

        if (results.isEmpty()) {
            Logger.warn(TAG, "Query inTurnsParamBean failed: has not found matched info!");
            return Collections.emptyList();
        }

        return new ArrayList<>(results);
    }

    private Map<Integer, Upgrader> createUpgraders() {
        return Upgrader.UpgradeChainBuilder.create()
                .to(INITIAL_VERSION)
                .with(getDatabase())
                .then(Upgraders.createTableIfAbsent(createDataCacheTableSchema()))
                .buildUpgraders();
    }

    /**
     * No primary key is declared, so several rows may share a strategy and source, and repeated
     * inserts add duplicates.
     */
    private Schema createDataCacheTableSchema() {
        return Schema.create(TABLE_NAME)
                .addColumn(Column.AB_TEST_STRATEGY.getColName()).text()
                .addColumn(Column.SOURCE.getColName()).text()
                .addColumn(Column.PRIORITY.getColName()).integer()
                .addColumn(Column.WEIGHT.getColName()).integer();
    }

    private Database getDatabase() {
        return ComponentAware.getComponent(Database.class);
    }

    /**
     * A null record is logged and skipped; any exception from the insert is logged by class name
     * and swallowed.
     */
    void insert(InTurnsParamBean record) {
        if (record == null) {
            Logger.warn(TAG, "Invalid insert request: appStatRecordBeans is null!");
            return;
        }

        try {
            getDatabase().insert(TABLE_NAME, record.toColumnValues());
        } catch (Exception e) {
            Logger.error(TAG, "Insert mapping failed because %s", e.getClass().getName());
        }
    }

    /**
     * The strategy is not checked before querying. No match gives `Optional.of` an empty list, and
     * an exception gives an empty `Optional`.
     */
    public Optional<List<InTurnsParamBean>> queryByStrategy(String strategy) {
        Logger.info(TAG, "start to query inTurnsParamBean cache.");

        QueryCondition builder = QueryCondition.builder()
                .selectAllFrom().table(TABLE_NAME).where()
                .param(Column.AB_TEST_STRATEGY.getColName()).equalTo().arg(strategy);

        try {
            return Optional.of(queryBeans(builder));
        } catch (Exception e) {
            Logger.error(TAG, "Query inTurnsParamBean failed because of %s", e.getClass().getName());
            return Optional.empty();
        }
    }

    /**
     * Removes every row of the strategy; the condition holds only the where clause that `delete`
     * expects.
     */
    void delete(String strategy) {
        Logger.info(TAG, "Delete data in appStatRecordBeans cache.");
        QueryCondition builder = QueryCondition.builder()
                .param(Column.AB_TEST_STRATEGY.getColName()).equalTo().arg(strategy);

        try {
            getDatabase().delete(TABLE_NAME, builder.asSql(), builder.getArgs());
        } catch (IntelligenceRuntimeException e) {
            Logger.error(TAG, "delete data IntelligenceRuntimeException!");
        }
    }

    @Override
    protected void doInit() {
        Logger.debug(TAG, "AppStatRecord db Initialized.");
        // Brings the table to `CURRENT_VERSION` through the version manager; the table is created
        // here before any read or write.
        ComponentAware.getComponent(ModuleVersionManager.class).upgrade(TABLE_NAME, CURRENT_VERSION, createUpgraders());
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        return new Object[0];
    }

    /**
     * 表字段
     */
    public enum Column {
        /**
         * abTest策略
         */
        AB_TEST_STRATEGY("abTestStrategy"),

        /**
         * 来源
         */
        SOURCE("source"),

        /**
         * 优先级
         */
        PRIORITY("priority"),

        /**
         * 权重
         */
        WEIGHT("weight");

        private final String name;

        Column(String name) {
            this.name = name;
        }

        public String getColName() {
            return this.name;
        }
    }

    private static class InTurnsParamRowMapper implements RowMapper<InTurnsParamBean> {
        private int abTestStrategyIndex;
        private int sourceIndex;
        private int priorityIndex;
        private int weightIndex;

        /**
         * Column indices are resolved once per query, before `mapRow` is called for each row.
         */
        @Override
        public void init(@NonNull RowValues rowValues) {
            this.abTestStrategyIndex = rowValues.getColumnIndex(Column.AB_TEST_STRATEGY.getColName());
            this.sourceIndex = rowValues.getColumnIndex(Column.SOURCE.getColName());
            this.priorityIndex = rowValues.getColumnIndex(Column.PRIORITY.getColName());
            this.weightIndex = rowValues.getColumnIndex(Column.WEIGHT.getColName());
        }

        @Override
        public void mapRow(@NonNull RowValues rowValues, @NonNull Map<String, InTurnsParamBean> foundResult)
                throws IntelligenceRuntimeException {
            InTurnsParamBean inTurnsParamBean = InTurnsParamBean.builder()
                    .abTestStrategy(rowValues.getString(this.abTestStrategyIndex))
                    .source(rowValues.getString(this.sourceIndex))
                    .priority(rowValues.getInt(this.priorityIndex))
                    .weight(rowValues.getInt(this.weightIndex)).build();
            // Sequential size-based keys ("0", "1", ...) keep duplicate rows as separate entries.
            foundResult.put(String.valueOf(foundResult.size()), inTurnsParamBean);
        }
    }
}
