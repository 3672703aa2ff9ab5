/*
 * Keeps a per-label ranking of apps in the encrypted device table tbl_mostly_used_app, which has
 * label, bucket, package, uid, count and duration columns. On component init, doInit registers a
 * one-step upgrade chain that creates the table, and every other method fetches the database
 * afresh through openDatabase. Reads build a QueryCondition and run it through queryBeans, where
 * AppMostlyUsedRowMapper turns each row into an AppMostlyUsedBean; writes insert or delete rows
 * directly. Query and insert failures are logged by exception class and swallowed, while the
 * delete methods catch only IntelligenceRuntimeException.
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
import com.huawei.recommendsystem.database.bean.AppMostlyUsedBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.NonNull;

import org.apache.commons.collections4.CollectionUtils;

/**
 * AppMostlyUsedCache
 */
public class AppMostlyUsedCache extends AbstractInitializableComponent {
    /**
     * schemaVersion is the target of the upgrade chain built in createUpgraders, and
     * upgradeVersion is the value doInit registers with ModuleVersionManager for this table; both
     * are 1, so the chain has a single step.
     */
    private static final int schemaVersion = 1;
    private static final int upgradeVersion = 1;
    private static final String tableName = "tbl_mostly_used_app";
    private static final String logTag = "AppMostlyUsedCache";

    private Database openDatabase() {
        return EncryptDatabaseUtil.getDatabase();
    }

    /**
     * Runs the query and copies the mapped values into a new list. An empty result gives an
     * immutable empty list rather than null; database exceptions are not caught here and reach the
     * public query methods, which turn them into an empty Optional.
     */
    private List<AppMostlyUsedBean> queryBeans(QueryCondition query) {
        Map<String, AppMostlyUsedBean> queryResult = openDatabase()
                .rowQuery(query.asSql(), query.getArgs(), new AppMostlyUsedRowMapper());
        Collection<AppMostlyUsedBean> data = queryResult.values();
        if (data.isEmpty()) {
            Logger.warn(logTag, "Query failed: has not found matched info!");
            return Collections.emptyList();
        }
        return new ArrayList<>(data);
    }

    /**
     * Builds the upgrade map handed to ModuleVersionManager: one step up to schemaVersion, which
     * adds the table-creation step built from createDataCacheTableSchema.
     */
    private Map<Integer, Upgrader> createUpgraders() {
        return Upgrader.UpgradeChainBuilder.create().to(schemaVersion).with(openDatabase())
                .then(Upgraders.createTableIfAbsent(createDataCacheTableSchema())).buildUpgraders();
    }

    /**
     * Schema Version 1 tbl_mostly_used_app: labelName, bucketName, packageName, uid,
     * count, duration
     *
     * @return a schema representing the table
     */
    private Schema createDataCacheTableSchema() {
        // Column names come from Column so that the schema, the row mapper and the WHERE clauses
        // stay in step; the raw SQL in queryByLabel and queryTop2 also spells count, packageName
        // and uid literally, so those strings must match.
        return Schema.create(tableName).addColumn(Column.LABEL_NAME.getColName()).text()
                .addColumn(Column.BUCKET_NAME.getColName()).text()
                .addColumn(Column.PACKAGE_NAME.getColName()).text().addColumn(Column.UID.getColName())
                .integer().addColumn(Column.COUNT.getColName()).integer()
                .addColumn(Column.DURATION.getColName()).integer();
    }

    /**
     * Schema Version 1 tbl_mostly_used_app: labelName, bucketName, packageName, uid,
     * count, duration
     */
    public enum Column {
        /**
         * Each constant carries the exact SQL column name, and renaming one changes both the
         * created table and the names the row mapper and the queries look up.
         */
        LABEL_NAME("labelName"), BUCKET_NAME("bucketName"), PACKAGE_NAME("packageName"), UID("uid"),
        COUNT("count"), DURATION("duration");

        private final String name;

        Column(String columnName) {
            this.name = columnName;
        }

        public String getColName() {
            return this.name;
        }
    }

    @Override
    protected void doInit() {
        Logger.debug(logTag, "AppMostlyUsed db Initialized.");
        // Runs the table upgrade once at component init; the queries below assume the table
        // exists, so this has to complete before any DAO call.
        ComponentAware.getComponent(ModuleVersionManager.class).upgrade(tableName, upgradeVersion, createUpgraders());
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        // An empty array means no other component has to be initialised before this one.
        return new Object[0];
    }

    /**
     * Called from AppMostlyUsedDao.insertAll for each bean. A null bean is logged and dropped, and
     * any insert exception is logged by class name only, so that row is simply not written.
     */
    void insertBean(AppMostlyUsedBean mostlyUsedBean) {
        if (mostlyUsedBean == null) {
            Logger.warn(logTag, "Invalid insert request: mostlyUsedBean is null!");
            return;
        }

        try {
            openDatabase().insert(tableName, mostlyUsedBean.toColumnValues());
        } catch (Exception exp) {
            Logger.error(logTag, "Insert mapping failed because %s", exp.getClass().getName());
        }
    }

    /**
     * Query beans by label name from table tbl_mostly_used_app
     *
     * @param labelName required non-empty
     * @return optional of queried result
     */
    public Optional<List<AppMostlyUsedBean>> queryByLabel(String labelName,List<String> bucketNameList, long limit) {
        Logger.info(logTag, "Query start, labelName: %s", labelName);

        // A null or empty label returns an empty Optional, whereas a valid label with no matching
        // rows returns a present, empty list, so callers can tell the two cases apart.
        if (TextUtils.isEmpty(labelName)) {
            Logger.warn(logTag, "Query failed: invalid input!");
            return Optional.empty();
        }

        QueryCondition query = QueryCondition.builder().selectAllFrom().table(tableName).where()
                .param(Column.LABEL_NAME.getColName()).equalTo().arg(labelName);
        // The bucket filter is added only for a non-empty list, and a null or empty list matches
        // every bucket of the label. For label "x", buckets [a, b] and limit 5, the query selects
        // all rows where labelName = x and bucketName is in (a, b), ORDER BY count DESC LIMIT 5.
        if(CollectionUtils.isNotEmpty(bucketNameList)){
            query.and().param(Column.BUCKET_NAME.getColName()).in(bucketNameList);
        }
        // This is appended after the conditions so that the ordering applies to the filtered rows;
        // count is written literally here, not through Column.COUNT.
        query.param(" ORDER BY count DESC");
        // A limit of zero or less adds no LIMIT clause, so every match is returned.
        if(limit > 0){
            query.param(" LIMIT " + limit);
        }
        try {
            return Optional.of(queryBeans(query));
        } catch (Exception exp) {
            Logger.error(logTag, "Query failed because of %s", exp.getClass().getName());
            return Optional.empty();
        }
    }

    /**
     * Query first top 2 beans by label name from table tbl_mostly_used_app
     *
     * @param labelName required non-empty
     * @return optional of queried result
     */
    public Optional<List<AppMostlyUsedBean>> queryTop2(String labelName) {
        Logger.info(logTag, "Query top2 data, labelName: %s", labelName);
        // labelName and bucketName are selected as quoted string literals, so every returned bean
        // carries the literal text "labelName" and "bucketName" rather than stored values;
        // duration is always 0 and count is the sum of the counts per package and uid. For example
        // three rows of one app with counts 5, 2, 9 yield count 16.
        QueryCondition query = QueryCondition.builder().select()
                .param(" 'labelName' AS labelName, 'bucketName' AS bucketName,")
                .param(" packageName, uid, SUM(count) AS count,").param(" 0 AS duration ")
                .param(" FROM ").table(tableName).where().param(Column.LABEL_NAME.getColName())
                .equalTo().arg(labelName)
                .param(" GROUP BY packageName,uid")
                .param(" ORDER BY count DESC ")
                .param(" LIMIT 2 ");

        // At most two beans come back, one per package and uid with the highest summed count. A
        // label with no rows gives a present, empty list; only an exception gives an empty
        // Optional.
        try {
            return Optional.of(queryBeans(query));
        } catch (Exception exp) {
            Logger.error(logTag, "Query top2 data failed because of %s", exp.getClass().getName());
            return Optional.empty();
        }
    }

    void delete(String labelName) {
        Logger.info(logTag, "Delete data, labelName: %s", labelName);
        // The builder skips selectAllFrom, so the condition holds only labelName = ? with its
        // argument, which delete uses as its where clause and args. Only
        // IntelligenceRuntimeException is caught; any other exception reaches the caller.
        QueryCondition query = QueryCondition.builder().param(Column.LABEL_NAME.getColName()).equalTo()
                .arg(labelName);
        try {
            openDatabase().delete(tableName, query.asSql(), query.getArgs());
        }catch (IntelligenceRuntimeException e){
            Logger.error(logTag, "delete data IntelligenceRuntimeException!");
        }
    }

    void deleteAll(){
        try{
            // Removes every row of the table. Only IntelligenceRuntimeException is caught and
            // logged.
            openDatabase().deleteAllFrom(tableName);
        }catch (IntelligenceRuntimeException e){
            Logger.error(logTag, "deleteAll error!");
        }
    }

    /**
     * Resolves column positions once in init and reuses them for each row. The lookups go by name,
     * which is why queryTop2 aliases its computed columns to the six Column names.
     */
    private static class AppMostlyUsedRowMapper implements RowMapper<AppMostlyUsedBean> {
        private int labelIndex;
        private int bucketIndex;
        private int packageIndex;
        private int uidIndex;
        private int countIndex;
        private int durationIndex;

        @Override
        public void init(@NonNull RowValues rowValues) {
            labelIndex = rowValues.getColumnIndex(Column.LABEL_NAME.getColName());
            bucketIndex = rowValues.getColumnIndex(Column.BUCKET_NAME.getColName());
            packageIndex = rowValues.getColumnIndex(Column.PACKAGE_NAME.getColName());
            uidIndex = rowValues.getColumnIndex(Column.UID.getColName());
            countIndex=rowValues.getColumnIndex(Column.COUNT.getColName());
            durationIndex=rowValues.getColumnIndex(Column.DURATION.getColName());
        }

        @Override
        public void mapRow(@NonNull RowValues rowValues, @NonNull Map<String, AppMostlyUsedBean> foundResult) throws
                IntelligenceRuntimeException {
            // count is read as an int and duration as a long, matching the integer columns of the
            // schema.
            AppMostlyUsedBean mostlyUsedBean = AppMostlyUsedBean.builder()
                    .labelName(rowValues.getString(labelIndex))
                    .bucketName(rowValues.getString(bucketIndex))
                    .packageName(rowValues.getString(packageIndex))
                    .uid(rowValues.getInt(uidIndex))
                    .count(rowValues.getInt(countIndex))
                    .duration(rowValues.getLong(durationIndex))
                    .build();
            // The keys are the running row number as text ("0", "1", "2" and so on), so every row
            // gets a distinct key and none overwrites another.
            foundResult.put(String.valueOf(foundResult.size()), mostlyUsedBean);
        }
    }
}
