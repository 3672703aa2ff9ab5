/*
 * Keeps per-service-type entries in the encrypted device table tbl_app_usage_count, whose four
 * columns learningKey, level3Days, level7Days and serviceType are all declared text. doInit
 * creates the table through a single-step upgrade chain. queryByServiceType reads up to 30 rows
 * through queryBeans and AppUsageCountRowMapper, and the package-private insert and delete methods
 * write rows. Query and insert failures are logged and swallowed, while the delete methods catch
 * only IntelligenceRuntimeException.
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
import com.huawei.recommendsystem.database.bean.AppUsageCountBean;
import com.huawei.recommendsystem.entity.ServiceType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.NonNull;

/**
 * AppUsageCountCache
 */
public class AppUsageCountCache extends AbstractInitializableComponent {
    private static final String logTag = "AppUsageCountCache";
    private static final String tableName = "tbl_app_usage_count";
    /**
     * Both versions are 1: schemaVersion ends the upgrade chain, and upgradeVersion is registered
     * with ModuleVersionManager.
     */
    private static final int schemaVersion = 1;
    private static final int upgradeVersion = 1;

    /**
     * Maps the rows through AppUsageCountRowMapper into a new list. No rows gives an immutable
     * empty list, and exceptions propagate to queryByServiceType.
     */
    private List<AppUsageCountBean> queryBeans(QueryCondition query) {
        Map<String, AppUsageCountBean> queryResult = openDatabase()
                .rowQuery(query.asSql(), query.getArgs(), new AppUsageCountRowMapper());
        Collection<AppUsageCountBean> data = queryResult.values();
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
     * The level columns are declared text, so the query casts them to integers for ordering and
     * the row mapper reads them with getInt.
     */
    private Schema createDataCacheTableSchema() {
        return Schema.create(tableName).addColumn(Column.LEARNING_KEY.getColName()).text()
                .addColumn(Column.LEVEL_3DAYS.getColName()).text()
                .addColumn(Column.LEVEL_7DAYS.getColName()).text()
                .addColumn(Column.SERVICE_TYPE.getColName()).text();

    }

    /**
     * Schema Version 1 tbl_app_usage_count: learningKey, level3Days,
     * level7Days, serviceType
     */
    public enum Column {
        /**
         * serviceType holds String.valueOf of a ServiceType, so the stored text follows that
         * type's toString.
         */
        LEARNING_KEY("learningKey"), LEVEL_3DAYS("level3Days"), LEVEL_7DAYS("level7Days"), SERVICE_TYPE("serviceType");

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
        Logger.debug(logTag, "AppUsageCount db Initialized.");
        // Creates the table before any read or write can use it.
        ComponentAware.getComponent(ModuleVersionManager.class).upgrade(tableName, upgradeVersion, createUpgraders());
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        return new Object[0];
    }

    /**
     * A null bean is logged and skipped. Any insert exception is logged by class name, so that row
     * is not written.
     */
    void insertBean(AppUsageCountBean appUsageCountBean) {
        if (appUsageCountBean == null) {
            Logger.warn(logTag, "Invalid insert request: appUsageCountBean is null!");
            return;
        }

        try {
            openDatabase().insert(tableName, appUsageCountBean.toColumnValues());
        } catch (Exception exp) {
            Logger.error(logTag, "Insert mapping failed because %s", exp.getClass().getName());
        }
    }

    /**
     * Query beans by service type from table tbl_app_usage_count
     *
     * @param serviceType required non-null
     * @return optional of queried result
     */
    Optional<List<AppUsageCountBean>> queryByServiceType(ServiceType serviceType) {
        // A null type returns an empty Optional, whereas a type with no rows gives a present,
        // empty list.
        if (serviceType == null) {
            Logger.warn(logTag, "Query Failed, serviceType is null");
            return Optional.empty();
        }
        Logger.info(logTag, "Query start, service type: %s", serviceType);
        // Orders ascending by level3Days and then level7Days as integers, so "9" sorts before "10"
        // as a number would, and keeps the first 30 rows. For rows with levels (2,5), (2,1) and
        // (10,0), the order is (2,1), (2,5), (10,0).
        QueryCondition query = QueryCondition.builder().selectAllFrom().table(tableName).where()
                .param(Column.SERVICE_TYPE.getColName()).equalTo().arg(String.valueOf(serviceType))
                .param(" ORDER BY CAST(level3Days AS INTEGER),CAST(level7Days AS INTEGER) ").param(" LIMIT 30");

        try {
            return Optional.of(queryBeans(query));
        } catch (Exception exp) {
            Logger.error(logTag, "Query failed because of %s", exp.getClass().getName());
            return Optional.empty();
        }
    }


    void deleteByServiceType(ServiceType serviceType) {
        // A null serviceType is not rejected: String.valueOf turns it into the text "null", so
        // only rows stored with that text are removed. Only IntelligenceRuntimeException is
        // caught.
        Logger.info(logTag, "Delete data, serviceType is %s", serviceType);
        QueryCondition query = QueryCondition.builder().param(Column.SERVICE_TYPE.getColName()).equalTo()
                .arg(String.valueOf(serviceType));
        try {
            openDatabase().delete(tableName, query.asSql(), query.getArgs());
        }catch (IntelligenceRuntimeException e){
            Logger.error(logTag, "delete data IntelligenceRuntimeException!");
        }
    }

    void deleteAll(){
        // Removes every row of the table. Only IntelligenceRuntimeException is caught and logged.
        try{
            openDatabase().deleteAllFrom(tableName);
        }catch (IntelligenceRuntimeException e){
            Logger.error(logTag, "deleteAll error!");
        }
    }


    /**
     * The indices are resolved by name once per query in init and reused for each row.
     */
    private static class AppUsageCountRowMapper implements RowMapper<AppUsageCountBean> {
        private int learningKeyIndex;
        private int level3DaysIndex;
        private int level7DaysIndex;
        private int serviceTypeIndex;

        @Override
        public void init(@NonNull RowValues rowValues) {
            learningKeyIndex = rowValues.getColumnIndex(Column.LEARNING_KEY.getColName());
            level3DaysIndex = rowValues.getColumnIndex(Column.LEVEL_3DAYS.getColName());
            level7DaysIndex = rowValues.getColumnIndex(Column.LEVEL_7DAYS.getColName());
            serviceTypeIndex = rowValues.getColumnIndex(Column.SERVICE_TYPE.getColName());
        }

        @Override
        public void mapRow(@NonNull RowValues rowValues, @NonNull Map<String, AppUsageCountBean> foundResult) throws
                IntelligenceRuntimeException {
            // Both level values are read with getInt even though their columns are declared text.
            AppUsageCountBean mostlyUsedBean = AppUsageCountBean.builder()
                    .learningKey(rowValues.getString(learningKeyIndex))
                    .level3Days(rowValues.getInt(level3DaysIndex))
                    .level7Days(rowValues.getInt(level7DaysIndex))
                    .serviceType(rowValues.getString(serviceTypeIndex))
                    .build();
            // The running row number as text ("0", "1", and so on) keys the map, so every row
            // stays distinct.
            foundResult.put(String.valueOf(foundResult.size()), mostlyUsedBean);
        }
    }

}
