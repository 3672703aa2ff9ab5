/*
 * Stores per-label, per-bucket app usage rows (bundle, module, ability and a frequency count) in
 * the `tbl_mostly_used_fa` table and reads them back ranked by frequency. `doInit` registers a
 * two-step schema upgrade with `ModuleVersionManager`: step one creates the table and step two
 * adds the `abilityName` column. The query methods build a `QueryCondition` and pass it to
 * `queryBeans`, which uses `FaMostlyUsedRowMapper` to turn each row into a `FaMostlyUsedBean`.
 * Writes and deletes log failures instead of throwing, and queries turn failures into an empty
 * `Optional`.
 */
package com.huawei.recommendsystem.database;

import android.text.TextUtils;

import com.huawei.atom.decisionflow.encryptdb.EncryptDatabaseUtil;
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
import com.huawei.recommendsystem.database.bean.FaMostlyUsedBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.NonNull;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 最常使用的FA各个桶标签应用缓存
 *
 */
public class FaMostlyUsedCache extends AbstractInitializableComponent {
    private static final String TAG = "FaMostlyUsedCache";
    private static final String TABLE_NAME = "tbl_mostly_used_fa";

    private static final int INITIAL_VERSION = 1;
    private static final int SECOND_VERSION = 2;
    /**
     * Target version passed to `upgrade`; a new schema step needs its own constant, a matching
     * `to(...)` stage in `createUpgraders`, and this raised to it.
     */
    private static final int DATABASE_VERSION = SECOND_VERSION;

    /**
     * Looked up again on every call, so every read, write and upgrade step here goes through
     * whatever `EncryptDatabaseUtil` returns at that moment.
     */
    private Database getDatabase() {
        return EncryptDatabaseUtil.getDatabase();
    }

    /**
     * Runs the condition's SQL and arguments, then copies the mapped values into a new list. When
     * nothing matches it returns an empty list, never null. Exceptions from `rowQuery` are not
     * caught here; they reach the public query methods, which catch them.
     */
    private List<FaMostlyUsedBean> queryBeans(final QueryCondition queryCondition) {
        final Collection<FaMostlyUsedBean> results = getDatabase().rowQuery(
                queryCondition.asSql(), queryCondition.getArgs(), new FaMostlyUsedRowMapper()).values();

        if (results.isEmpty()) {
            Logger.warn(TAG, "Query failed: has not found matched info!");
            return Collections.emptyList();
        }

        return new ArrayList<>(results);
    }

    /**
     * Version 1 creates the table from the base schema and version 2 adds `abilityName` as a text
     * column. The two steps are keyed by version in the returned map for `ModuleVersionManager`.
     */
    private Map<Integer, Upgrader> createUpgraders() {
        return Upgrader.UpgradeChainBuilder.create()
                .to(INITIAL_VERSION)
                .with(getDatabase())
                .then(Upgraders.createTableIfAbsent(createDataCacheTableSchema()))
                .to(SECOND_VERSION)
                .with(getDatabase())
                .then(Upgraders.addTextColumn(TABLE_NAME, Column.ABILITY_NAME.getColName()))
                .buildUpgraders();
    }

    /**
     * Holds the version-1 shape only; `abilityName` is added by the version-2 upgrade step, not
     * declared here.
     */
    private Schema createDataCacheTableSchema() {
        return Schema.create(TABLE_NAME)
                .addColumn(Column.LABEL_NAME.getColName()).text()
                .addColumn(Column.BUCKET_NAME.getColName()).text()
                .addColumn(Column.BUNDLE_NAME.getColName()).text()
                .addColumn(Column.MODULE_NAME.getColName()).text()
                .addColumn(Column.FREQUENCY.getColName()).integer();
    }

    /**
     * A null record is logged and ignored. Any exception from the insert is logged by class name
     * and swallowed, so callers cannot tell whether the row was written.
     */
    void insert(FaMostlyUsedBean record) {
        if (record == null) {
            Logger.warn(TAG, "Invalid insert request");
            return;
        }

        try {
            getDatabase().insert(TABLE_NAME, record.toColumnValues());
        } catch (Exception e) {
            Logger.error(TAG, "Insert mapping failed because %s", e.getClass().getName());
        }
    }

    /**
     * Returns rows for one label, highest frequency first. An empty or null label gives an empty
     * `Optional` without querying, a query with no matches gives `Optional.of` an empty list, and
     * any exception gives an empty `Optional`.
     */
    public Optional<List<FaMostlyUsedBean>> queryByLabel(String labelName, List<String> bucketNames, long limit) {
        Logger.info(TAG, "Querying label name %s", labelName);

        if (TextUtils.isEmpty(labelName)) {
            Logger.warn(TAG, "Query failed: invalid input!");
            return Optional.empty();
        }

        QueryCondition builder = QueryCondition.builder()
                .selectAllFrom().table(TABLE_NAME).where()
                .param(Column.LABEL_NAME.getColName()).equalTo().arg(labelName);
        // The bucket filter is added only for a non-empty list; a null or empty `bucketNames`
        // matches every bucket of the label.
        if(CollectionUtils.isNotEmpty(bucketNames)){
            builder.and().param(Column.BUCKET_NAME.getColName()).in(bucketNames);
        }
        // For example, label "work", buckets [a, b] and limit 3 give a query filtered on labelName
        // equal to "work" and bucketName in (a, b), ordered by frequency descending, limited to 3
        // rows.
        builder.param(" ORDER BY " + Column.FREQUENCY.getColName() + " DESC");
        // A limit of zero or less adds no `LIMIT` clause, so every matching row is returned.
        if(limit > 0){
            builder.param(" LIMIT " + limit);
        }
        try {
            return Optional.of(queryBeans(builder));
        } catch (Exception e) {
            Logger.error(TAG, "Query failed because of %s", e.getClass().getName());
            return Optional.empty();
        }
    }

    /**
     * Sums frequency per bundle and module across the given labels and buckets and returns the top
     * `limit` groups. Failure handling matches `queryByLabel`.
     */
    public Optional<List<FaMostlyUsedBean>> queryFrequentBundles(List<String> labelNames, List<String> bucketNames, int limit) {
        Logger.info(TAG, "start to query " + TABLE_NAME);

        // Input is rejected only when all three are empty at once; any one non-empty argument lets
        // the query through with the others as given.
        if (CollectionUtils.isEmpty(labelNames) && CollectionUtils.isEmpty(bucketNames) && limit <= 0) {
            Logger.warn(TAG, "queryCondition exist empty param");
            return Optional.empty();
        }
        // The label and bucket columns are selected as constant text, because each result row
        // merges many stored rows. The mapper still finds columns named `labelName` and
        // `bucketName`.
        QueryCondition builder = QueryCondition.builder().select()
                .param("'labelName' AS labelName, 'bucketName' AS bucketName, bundleName, moduleName, abilityName,")
                .param(" SUM(" + Column.FREQUENCY.getColName() + ") AS " + Column.FREQUENCY.getColName())
                .param(" FROM ").table(TABLE_NAME).where()
                .param(Column.LABEL_NAME.getColName()).in(labelNames).and().param(Column.BUCKET_NAME.getColName()).in(bucketNames)
                .param(" GROUP BY bundleName, moduleName ")
                .param(" ORDER BY " + Column.FREQUENCY.getColName() + " DESC ")
                .param(" LIMIT " + limit);

        try {
            return Optional.of(queryBeans(builder));
        } catch (Exception e) {
            Logger.error(TAG, "Query failed because of %s", e.getClass().getName());
            return Optional.empty();
        }
    }

    /**
     * The condition has no select part, so `asSql` here yields only the where-clause text and
     * bound argument that `delete` expects.
     */
    void delete(String labelName) {
        Logger.info(TAG, "Delete data, labelName is %s", labelName);
        QueryCondition builder = QueryCondition.builder()
                .param(Column.LABEL_NAME.getColName()).equalTo().arg(labelName);

        try {
            // Only `IntelligenceRuntimeException` is caught here; any other exception propagates
            // to the caller.
            getDatabase().delete(TABLE_NAME, builder.asSql(), builder.getArgs());
        } catch (IntelligenceRuntimeException e) {
            Logger.error(TAG, "delete data IntelligenceRuntimeException!");
        }
    }

    void deleteAll() {
        try {
            // Removes every row of every label; only `IntelligenceRuntimeException` is caught and
            // logged.
            getDatabase().deleteAllFrom(TABLE_NAME);
        } catch (IntelligenceRuntimeException e) {
            Logger.error(TAG, "deleteAll error!");
        }
    }

    @Override
    protected void doInit() {
        Logger.debug(TAG, "FaMostlyUsed db Initialized.");
        // Asks the version manager to bring the table to `DATABASE_VERSION` using the step map;
        // this must run before the table is read or written.
        ComponentAware.getComponent(ModuleVersionManager.class).upgrade(TABLE_NAME, DATABASE_VERSION, createUpgraders());
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        // The empty array declares no components that must be initialised before this one.
        return new Object[0];
    }

    /**
     * 表字段
     */
    public enum Column {
        /**
         * 根据标签分类
         */
        LABEL_NAME("labelName"),

        /**
         * 根据桶分类
         */
        BUCKET_NAME("bucketName"),

        /**
         * bundle名称
         */
        BUNDLE_NAME("bundleName"),

        /**
         * module名称
         */
        MODULE_NAME("moduleName"),

        /**
         * ability名称
         */
        ABILITY_NAME("abilityName"),

        /**
         * 使用频次
         */
        FREQUENCY("frequency");

        private final String name;

        Column(String name) {
            this.name = name;
        }

        public String getColName() {
            return this.name;
        }
    }

    /**
     * A new mapper is created per query. `init` resolves column indices once, then `mapRow` is
     * called for each row using those indices.
     */
    private static class FaMostlyUsedRowMapper implements RowMapper<FaMostlyUsedBean> {
        private int labelNameIndex;
        private int bucketNameIndex;
        private int bundleNameIndex;
        private int moduleNameIndex;
        private int abilityNameIndex;
        private int frequencyIndex;

        @Override
        public void init(@NonNull RowValues rowValues) {
            this.labelNameIndex = rowValues.getColumnIndex(Column.LABEL_NAME.getColName());
            this.bucketNameIndex = rowValues.getColumnIndex(Column.BUCKET_NAME.getColName());
            this.bundleNameIndex = rowValues.getColumnIndex(Column.BUNDLE_NAME.getColName());
            this.moduleNameIndex = rowValues.getColumnIndex(Column.MODULE_NAME.getColName());
            this.abilityNameIndex = rowValues.getColumnIndex(Column.ABILITY_NAME.getColName());
            this.frequencyIndex = rowValues.getColumnIndex(Column.FREQUENCY.getColName());
        }

        @Override
        public void mapRow(@NonNull RowValues rowValues, @NonNull Map<String, FaMostlyUsedBean> foundResult)
                throws IntelligenceRuntimeException {
            FaMostlyUsedBean faMostlyUsedBean = FaMostlyUsedBean.builder()
                    .labelName(rowValues.getString(this.labelNameIndex))
                    .bucketName(rowValues.getString(this.bucketNameIndex))
                    .bundleName(rowValues.getString(this.bundleNameIndex))
                    .moduleName(rowValues.getString(this.moduleNameIndex))
                    .abilityName(rowValues.getString(this.abilityNameIndex))
                    .frequency(rowValues.getInt(this.frequencyIndex)).build();
            // Keys are the map's size before insertion ("0", "1", ...), so every row gets a
            // distinct key and identical rows are not merged.
            foundResult.put(String.valueOf(foundResult.size()), faMostlyUsedBean);
        }
    }
}
