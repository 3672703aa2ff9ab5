/*
 * Stores report records in a device database table with timestamp, business type and JSON text
 * columns, fetching the Database component on each call. doInit, the component's init hook, uses
 * the module version manager to create the table if it is absent for schema version 1, and the
 * other methods expect that table to exist. queryBefore returns rows with a timestamp strictly
 * below a cut-off, and deleteBefore removes the same range. Using one cut-off for both removes the
 * rows that were read, plus any older-stamped rows inserted between the two calls.
 */
package com.huawei.dis.upload;

import com.huawei.intelligence.component.AbstractInitializableComponent;
import com.huawei.intelligence.hibrain.devicedb.ColumnValues;
import com.huawei.intelligence.hibrain.devicedb.Database;
import com.huawei.intelligence.hibrain.devicedb.ModuleVersionManager;
import com.huawei.intelligence.hibrain.devicedb.QueryCondition;
import com.huawei.intelligence.hibrain.devicedb.RowMapper;
import com.huawei.intelligence.hibrain.devicedb.RowValues;
import com.huawei.intelligence.hibrain.devicedb.Schema;
import com.huawei.intelligence.hibrain.devicedb.Upgrader;
import com.huawei.intelligence.hibrain.devicedb.Upgraders;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.intelligence.utils.log.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

/**
 * 数据上报库
 */
public class DisReportDataCache extends AbstractInitializableComponent {
    private static final String TAG = "DisDataStore";

    private static final String TABLE_NAME = "disReportDataCache";

    /**
     * Key under which the version manager tracks this table; it is passed to upgrade together with
     * UPGRADE_VERSION.
     */
    private static final String SAVING_MODULE_NAME = "disReportDataCacheSaving";

    private static final String KEY_JSON_DATA = "jsonData";

    private static final String KEY_TIMESTAMP = "timestamp";

    private static final String KEY_BUSINESS_TYPE = "businessType";

    private static final int SCHEMA_VERSION = 1;

    private static final int UPGRADE_VERSION = 1;

    /**
     * The column names here are the same constants that insertReportData writes and
     * ReportDataRowMapper reads back.
     */
    private static Schema createTableSchema() {
        return Schema.create(TABLE_NAME)
            .addColumn(KEY_TIMESTAMP)
            .integer()
            .addColumn(KEY_BUSINESS_TYPE)
            .integer()
            .addColumn(KEY_JSON_DATA)
            .text();
    }

    private Database getDatabase() {
        return ComponentAware.getComponent(Database.class);
    }

    private ModuleVersionManager getModuleVersionManager() {
        return ComponentAware.getComponent(ModuleVersionManager.class);
    }

    /**
     * 删除所有的数据
     */
    public void deleteAll() {
        getDatabase().deleteAllFrom(TABLE_NAME);
    }

    /**
     * 删除一定时间前的数据
     *
     * @param timestamp 截至时间
     */
    public void deleteBefore(long timestamp) {
        // The comparison is strict and the cut-off is bound as a string argument. For example,
        // deleteBefore(1000) removes a row stamped 999 and keeps one stamped 1000.
        QueryCondition condition = QueryCondition.builder()
                .param(KEY_TIMESTAMP).lessThan().arg(String.valueOf(timestamp));
        getDatabase().delete(TABLE_NAME, condition.asSql(), condition.getArgs());
    }

    /**
     * 插入分析数据
     *
     * @param timestamp 时间戳
     * @param businessType 业务类型
     * @param businessData 待插入数据
     */
    public void insertReportData(long timestamp, int businessType, String businessData) {
        // Inserts unconditionally; identical records become separate rows.
        ColumnValues columnValues = getDatabase().newColumnValues();
        columnValues.putLong(KEY_TIMESTAMP, timestamp);
        columnValues.putInteger(KEY_BUSINESS_TYPE, businessType);
        columnValues.putString(KEY_JSON_DATA, businessData);

        getDatabase().insert(TABLE_NAME, columnValues);
    }

    /**
     * 查询一定时间前的分析数据
     *
     * @param timestamp 截至时间
     * @return 分析数据
     */
    public Collection<ReportData> queryBefore(long timestamp) {
        QueryCondition condition = QueryCondition.builder()
                .selectAllFrom().table(TABLE_NAME).where()
                .param(KEY_TIMESTAMP).lessThan().arg(String.valueOf(timestamp));

        // Each matching row is handed to ReportDataRowMapper, and a new ArrayList is built from
        // the map's values.
        Map<String, ReportData> foundResult = getDatabase().rowQuery(condition.asSql(),
            condition.getArgs(), new ReportDataRowMapper());

        return new ArrayList<>(foundResult.values());
    }

    @Override
    protected void doInit() {
        Logger.info(TAG, "init dis report data cache");
        // The upgrade chain has one step to version 1, which creates the table only if it does not
        // already exist.
        Map<Integer, Upgrader> upgraders = Upgrader.UpgradeChainBuilder.create()
                .to(SCHEMA_VERSION).with(getDatabase()).then(Upgraders.createTableIfAbsent(createTableSchema()))
                .buildUpgraders();
        getModuleVersionManager().upgrade(SAVING_MODULE_NAME, UPGRADE_VERSION, upgraders);
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        return new Object[0];
    }

    @Getter
    @Builder
    static final class ReportData {
        private long timestamp;
        private int businessType;
        private String jsonData;

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }
    }

    /**
     * mapRow reads columns through the indexes that init looked up, so init has to run before any
     * mapRow call.
     */
    private static class ReportDataRowMapper implements RowMapper<ReportData> {
        private int timestampIndex;
        private int businessTypeIndex;
        private int jsonDataIndex;
        @Override
        public void init(@NonNull RowValues rowValues) {
            timestampIndex = rowValues.getColumnIndex(KEY_TIMESTAMP);
            businessTypeIndex = rowValues.getColumnIndex(KEY_BUSINESS_TYPE);
            jsonDataIndex = rowValues.getColumnIndex(KEY_JSON_DATA);
        }

        @Override
        public void mapRow(@NonNull RowValues rowValues, @NonNull Map<String, ReportData> foundResult) {
            ReportData reportData = ReportData.builder()
                    .timestamp(rowValues.getLong(timestampIndex))
                    .businessType(rowValues.getInt(businessTypeIndex))
                    .jsonData(rowValues.getString(jsonDataIndex))
                    .build();
            // The key is the map's size before the insert, so rows get "0", "1", "2" and so on,
            // and no row overwrites another.
            foundResult.put(String.valueOf(foundResult.size()), reportData);
        }
    }
}
