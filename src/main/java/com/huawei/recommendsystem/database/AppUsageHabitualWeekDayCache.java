/*
 * Keeps per-service-type habitual weekday records in a table of the encrypted device database and
 * reads them back as beans. On component init, doInit asks ModuleVersionManager to bring the table
 * up through an upgrade chain that creates it when absent. The delete, insert and query methods
 * then work on that table through the Database from EncryptDatabaseUtil. queryByDayOfWeek builds a
 * QueryCondition and runs it through rowQuery, and AppUsageHabitualWeekDayRowMapper turns each
 * returned row into a bean. The exceptions these methods catch are logged rather than rethrown.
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
import com.huawei.recommendsystem.database.bean.AppUsageHabitualWeekDayBean;
import com.huawei.recommendsystem.entity.ServiceType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import lombok.NonNull;

public class AppUsageHabitualWeekDayCache extends AbstractInitializableComponent {
    private static final String logTag = "AppUsageHabitualWeekDayCache";

    private static final String tableName = "tbl_app_usage_habitual_week_day";

    /**
     * Schema version handed to ModuleVersionManager.upgrade. upgradeVersion is the version the
     * chain in buildUpgraders builds to, and both are 1.
     */
    private static final int schemaVersion = 1;

    private static final int upgradeVersion = 1;

    /**
     * An empty array declares no components that must be initialized before this one.
     */
    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        return new Object[0];
    }

    /**
     * SQL column names shared by the schema, the row mapper and the conditions. The private name
     * field, which getColName returns, holds the camel-case SQL name.
     */
    public enum Column {
        LEARNING_KEY("learningKey"),
        HABITUAL_DAY_14DAYS("habitualDay14Days"),
        SCORE_14DAYS("score14Days"),
        SERVICE_TYPE("serviceType");

        private final String name;

        Column(String name) {
            this.name = name;
        }

        public String getColName() {
            return name;
        }
    }

    /**
     * Runs the condition's SQL with its bound arguments. The mapper adds each row under a distinct
     * key, so values() holds every row returned. No match logs a warning and returns
     * Collections.emptyList(); otherwise the rows are copied into a new ArrayList.
     */
    private List<AppUsageHabitualWeekDayBean> queryBeans(QueryCondition condition) {
        Map<String, AppUsageHabitualWeekDayBean> resultMap = this.getDatabase().rowQuery(condition.asSql(),
                condition.getArgs(), new AppUsageHabitualWeekDayRowMapper());
        Collection<AppUsageHabitualWeekDayBean> foundResult = resultMap.values();
        if (foundResult.isEmpty()) {
            Logger.warn(logTag, "Query failed: has not found matched info!");
            return Collections.emptyList();
        }
        return new ArrayList<>(foundResult);
    }

    /**
     * Fetched again on every call instead of being held in a field.
     */
    private Database getDatabase() {
        return EncryptDatabaseUtil.getDatabase();
    }

    /**
     * init resolves each column's index once by name, and mapRow reads each row through those
     * stored indexes. The indexes stay 0 until init runs, so init must come before mapRow.
     */
    private static class AppUsageHabitualWeekDayRowMapper implements RowMapper<AppUsageHabitualWeekDayBean> {
        private int learningKeyIndex;
        private int habitualDayIndex;
        private int scoreIndex;
        private int serviceTypeIndex;

        @Override
        public void init(@NonNull RowValues rowValues) {
            this.learningKeyIndex = rowValues.getColumnIndex(Column.LEARNING_KEY.getColName());
            this.habitualDayIndex = rowValues.getColumnIndex(Column.HABITUAL_DAY_14DAYS.getColName());
            this.scoreIndex = rowValues.getColumnIndex(Column.SCORE_14DAYS.getColName());
            this.serviceTypeIndex = rowValues.getColumnIndex(Column.SERVICE_TYPE.getColName());
        }

        @Override
        public void mapRow(@NonNull RowValues rowValues,
                @NonNull Map<String, AppUsageHabitualWeekDayBean> foundResult)
                throws IntelligenceRuntimeException {
            AppUsageHabitualWeekDayBean.AppUsageHabitualWeekDayBeanBuilder builder = AppUsageHabitualWeekDayBean.builder();
            // score14Days is declared TEXT in the schema but is read back here with getDouble.
            builder.learningKey(rowValues.getString(this.learningKeyIndex))
                    .habitualDay14Days(rowValues.getString(this.habitualDayIndex))
                    .score14Days(rowValues.getDouble(this.scoreIndex))
                    .serviceType(rowValues.getString(this.serviceTypeIndex));
            AppUsageHabitualWeekDayBean bean = builder.build();
            // Each row is keyed by its position so no row overwrites another.
            foundResult.put(String.valueOf(foundResult.size()), bean);
        }
    }

    /**
     * Runs when the component container initializes this cache, so the table exists before any
     * read or write through it.
     */
    @Override
    protected void doInit() {
        Logger.debug(logTag, "AppUsageHabitualWeekDay db Initialized.");
        ModuleVersionManager manager = ComponentAware.getComponent(ModuleVersionManager.class);
        manager.upgrade(tableName, schemaVersion, buildUpgraders());
    }

    /**
     * One step leading to version 1: create the table from createDataCacheTableSchema when it does
     * not exist yet.
     */
    private Map<Integer, Upgrader> buildUpgraders() {
        return Upgrader.UpgradeChainBuilder.create()
                .to(upgradeVersion)
                .with(this.getDatabase())
                .then(Upgraders.createTableIfAbsent(createDataCacheTableSchema()))
                .buildUpgraders();
    }

    /**
     * All four columns are TEXT. The service type column takes its name from
     * AppUsageCountCache.Column, while this class filters on its own Column.SERVICE_TYPE, so both
     * names must match.
     */
    private Schema createDataCacheTableSchema() {
        return Schema.create(tableName).addColumn(Column.LEARNING_KEY.getColName()).text()
                .addColumn(Column.HABITUAL_DAY_14DAYS.getColName()).text()
                .addColumn(Column.SCORE_14DAYS.getColName()).text()
                .addColumn(AppUsageCountCache.Column.SERVICE_TYPE.getColName()).text();
    }

    /**
     * Removes the rows whose serviceType text equals String.valueOf(serviceType); a null type
     * becomes "null". Only IntelligenceRuntimeException is caught, and the condition holds only
     * the where clause.
     */
    void deleteByServiceType(ServiceType serviceType) {
        Logger.info(logTag, "Delete data, serviceType is %s", serviceType);
        QueryCondition condition = QueryCondition.builder()
                .param(Column.SERVICE_TYPE.getColName())
                .equalTo()
                .arg(String.valueOf(serviceType));
        try {
            this.getDatabase().delete(tableName, condition.asSql(), condition.getArgs());
        } catch (IntelligenceRuntimeException e) {
            Logger.error(logTag, "delete data IntelligenceRuntimeException!");
        }
    }

    /**
     * Column values come from the bean's toColumnValues.
     */
    void insertBean(AppUsageHabitualWeekDayBean appUsageHabitualWeekDayBean) {
        if (Objects.isNull(appUsageHabitualWeekDayBean)) {
            Logger.warn(logTag, "Invalid insert request: appUsageHabitualWeekDayBean is null!");
            return;
        }
        // Any exception is logged and swallowed, so one failing bean does not stop the Dao's
        // insert loop.
        try {
            this.getDatabase().insert(tableName, appUsageHabitualWeekDayBean.toColumnValues());
        } catch (Exception e) {
            Logger.error(logTag, "Insert mapping failed because %s", e.getClass().getName());
        }
    }

    /**
     * Returns at most 30 rows of the service type whose habitualDay14Days text equals the day
     * number, highest score first. For example, dayOfWeek 3 matches rows stored as "3". A null
     * type, a day of 0 or below, or any exception gives an empty Optional. No upper bound is
     * checked, so a day with no stored rows yields an Optional holding an empty list.
     */
    Optional<List<AppUsageHabitualWeekDayBean>> queryByDayOfWeek(ServiceType serviceType, int dayOfWeek) {
        if (Objects.isNull(serviceType)) {
            Logger.warn(logTag, "Query failed: serviceType is null.");
            return Optional.empty();
        }
        if (dayOfWeek <= 0) {
            Logger.warn(logTag, "Query failed: Invalid day-of-week, serviceType: %s",
                    serviceType);
            return Optional.empty();
        }
        Logger.info(logTag, "Query start, serviceType: %s", serviceType);
        // The service type filter reads the Column field name directly, which gives the same SQL
        // name as getColName. ORDER BY and LIMIT are appended as raw text. The cast sorts
        // numerically, so 10.2 ranks above 9.5, where a text comparison would reverse them.
        QueryCondition condition = QueryCondition.builder()
                .selectAllFrom()
                .table(tableName)
                .where()
                .param(Column.HABITUAL_DAY_14DAYS.getColName())
                .equalTo()
                .arg(String.valueOf(dayOfWeek))
                .and()
                .param(Column.SERVICE_TYPE.name)
                .equalTo()
                .arg(serviceType.toString())
                .param(" ORDER BY CAST(score14Days AS REAL) DESC")
                .param(" LIMIT 30");

        try {
            List<AppUsageHabitualWeekDayBean> beanList = queryBeans(condition);
            return Optional.of(beanList);
        } catch (Exception e) {
            Logger.error(logTag, "Query failed because of %s", e.getClass().getName());
            return Optional.empty();
        }
    }

    /**
     * Clears the whole table for every service type. Only IntelligenceRuntimeException is caught.
     */
    void deleteAll() {
        try {
            this.getDatabase().deleteAllFrom(tableName);
        } catch (IntelligenceRuntimeException e) {
            Logger.error(logTag, "deleteAll error!");
        }
    }
}
