/*
 * Stores per-app statistics keyed by an intervalDays value in the encrypted device table
 * tbl_app_stat_record, which has intervalDays, packageName, count, duration and usedDays columns.
 * doInit registers a single-step upgrade that creates the table. Reads go through
 * queryByIntervalDays, queryBeans and AppStatRecordRowMapper, and writes insert rows or delete
 * them by intervalDays. Query and insert failures are logged by exception class and swallowed,
 * while the delete methods catch only IntelligenceRuntimeException.
 */
package com.huawei.recommendsystem.database;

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
import com.huawei.recommendsystem.database.bean.AppStatRecordBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.NonNull;

/**
 * AppStatRecordCache
 */
public class AppStatRecordCache extends AbstractInitializableComponent {
    private static final String logTag = "AppStatRecordCache";
    private static final String tableName = "tbl_app_stat_record";
    /**
     * schemaVersion is the target of the upgrade chain, and upgradeVersion is the value registered
     * with ModuleVersionManager; both are 1.
     */
    private static final int schemaVersion = 1;
    private static final int upgradeVersion = 1;

    /**
     * Runs the query through AppStatRecordRowMapper and copies the values into a new list. No rows
     * gives an immutable empty list, and exceptions propagate to queryByIntervalDays.
     */
    private List<AppStatRecordBean> queryBeans(QueryCondition query) {
        Map<String, AppStatRecordBean> queryResult = openDatabase()
                .rowQuery(query.asSql(), query.getArgs(), new AppStatRecordRowMapper());
        Collection<AppStatRecordBean> data = queryResult.values();
        if (data.isEmpty()) {
            Logger.warn(logTag, "Query failed: has not found matched info!");
            return Collections.emptyList();
        }
        return new ArrayList<>(data);
    }

    private Database openDatabase() {
        return EncryptDatabaseUtil.getDatabase();
    }

    private Map<Integer, Upgrader> createUpgraders() {
        return Upgrader.UpgradeChainBuilder.create().to(schemaVersion).with(openDatabase())
                .then(Upgraders.createTableIfAbsent(createDataCacheTableSchema())).buildUpgraders();
    }

    /**
     * count and duration are declared integer and are read by the row mapper as int and long
     * respectively.
     */
    private Schema createDataCacheTableSchema() {
        return Schema.create(tableName).addColumn(Column.INTERVAL_DAYS.getColName()).integer()
                .addColumn(Column.PACKAGE_NAME.getColName()).text()
                .addColumn(Column.COUNT.getColName()).integer()
                .addColumn(Column.DURATION.getColName()).integer()
                .addColumn(Column.USED_DAYS.getColName()).integer();
    }

    /**
     * Schema Version 1 tbl_app_stat_record: intervalDays, packageName, count, duration,
     * usedDays
     */
    public enum Column {
        /**
         * These names are shared by the schema, the WHERE clauses and the row mapper;
         * queryByIntervalDays also writes count literally in its ORDER BY, so that string must
         * match.
         */
        INTERVAL_DAYS("intervalDays"), PACKAGE_NAME("packageName"), COUNT("count"), DURATION("duration")
        , USED_DAYS("usedDays");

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
        Logger.debug(logTag, "AppStatRecord db Initialized.");
        // Has to finish before any query or write, since those assume the table exists.
        ComponentAware.getComponent(ModuleVersionManager.class).upgrade(tableName, upgradeVersion, createUpgraders());
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        // No other component needs to be initialised first.
        return new Object[0];
    }

    /**
     * A null bean is logged and skipped. Any insert exception is logged by class name, so that row
     * is simply not written.
     */
    void insertBean(AppStatRecordBean appStatRecordBeans) {
        if (appStatRecordBeans == null) {
            Logger.warn(logTag, "Invalid insert request: appStatRecordBeans is null!");
            return;
        }

        try {
            openDatabase().insert(tableName, appStatRecordBeans.toColumnValues());
        } catch (Exception exp) {
            Logger.error(logTag, "Insert mapping failed because %s", exp.getClass().getName());
        }
    }

    /**
     * Query bean by interval days from table tbl_app_stat_record
     *
     * @param intervalDays required positive
     * @return optional of queried result
     */
    public Optional<List<AppStatRecordBean>> queryByIntervalDays(int intervalDays,long limit) {
        Logger.info(logTag, "Query start, intervalDays: %d", intervalDays);
        // Zero or negative values are rejected with an empty Optional; a valid value with no rows
        // yields a present, empty list instead.
        if (intervalDays <= 0) {
            Logger.warn(logTag, "Query failed: invalid input!");
            return Optional.empty();
        }

        // The day count is bound as its decimal string. For intervalDays 7 and limit 10, the query
        // selects all rows where intervalDays = 7, ordered by count descending and limited to 10
        // rows.
        QueryCondition query = QueryCondition.builder().selectAllFrom().table(tableName).where()
                .param(Column.INTERVAL_DAYS.getColName()).equalTo().arg(String.valueOf(intervalDays))
                .param(" ORDER BY count DESC");
        // A limit of zero or less leaves out the LIMIT clause, so every row for that intervalDays
        // value is returned.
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
     * The condition holds only intervalDays = ? with its argument, which delete uses as its where
     * clause and args. Only IntelligenceRuntimeException is caught.
     */
    void deleteByIntervalDays(int intervalDays) {
        Logger.info(logTag, "Delete data, intervalDays: %d", intervalDays);
        QueryCondition query = QueryCondition.builder().param(Column.INTERVAL_DAYS.getColName()).equalTo()
                .arg(String.valueOf(intervalDays));
        try {
            openDatabase().delete(tableName, query.asSql(), query.getArgs());
        }catch (IntelligenceRuntimeException e){
            Logger.error(logTag, "delete data IntelligenceRuntimeException!");
        }
    }

    void deleteAll(){
        try{
            openDatabase().deleteAllFrom(tableName);
        }catch (IntelligenceRuntimeException e){
            Logger.error(logTag, "deleteAll error!");
        }
    }

    /**
     * Column positions are looked up by name once in init and reused for every row of one query.
     */
    private static class AppStatRecordRowMapper implements RowMapper<AppStatRecordBean> {
        private int intervalDaysIndex;
        private int packageIndex;
        private int countIndex;
        private int durationIndex;
        private int usedDaysIndex;

        @Override
        public void init(@NonNull RowValues rowValues) {
            intervalDaysIndex = rowValues.getColumnIndex(Column.INTERVAL_DAYS.getColName());
            packageIndex = rowValues.getColumnIndex(Column.PACKAGE_NAME.getColName());
            countIndex = rowValues.getColumnIndex(Column.COUNT.getColName());
            durationIndex = rowValues.getColumnIndex(Column.DURATION.getColName());
            usedDaysIndex = rowValues.getColumnIndex(Column.USED_DAYS.getColName());
        }

        @Override
        public void mapRow(@NonNull RowValues rowValues, @NonNull Map<String, AppStatRecordBean> foundResult) throws
                IntelligenceRuntimeException {
            AppStatRecordBean appStatRecordBean = AppStatRecordBean.builder()
                    .intervalDays(rowValues.getInt(intervalDaysIndex))
                    .packageName(rowValues.getString(packageIndex))
                    .count(rowValues.getInt(countIndex))
                    .duration(rowValues.getLong(durationIndex))
                    .usedDays(rowValues.getInt(usedDaysIndex))
                    .build();
            // The running row number as text keys the map ("0", "1", and so on), so no row
            // replaces another.
            foundResult.put(String.valueOf(foundResult.size()), appStatRecordBean);
        }
    }

}
