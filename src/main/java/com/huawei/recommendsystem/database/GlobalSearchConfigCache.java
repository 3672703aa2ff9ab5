/*
 * Keeps global-search settings as key/value text pairs in the `globalSearchConfig` table, with the
 * key as primary key. `doInit` registers a single create-table upgrade. `putObject` serialises to
 * JSON and then goes through `putValue`, which inserts or updates by key. `getValue` reads one
 * value through `queryValue` and `GlobalSearchConfigMapper`, and maps a missing row to an empty
 * string and a failure to an empty `Optional`.
 */
package com.huawei.recommendsystem.database;

import android.text.TextUtils;

import com.huawei.common.util.Logger;
import com.huawei.intelligence.component.AbstractInitializableComponent;
import com.huawei.intelligence.hibrain.decisionflow.util.JsonUtils;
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
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;

import lombok.NonNull;

/**
 * 全局搜索配置的相关缓存
 *
 */
public class GlobalSearchConfigCache extends AbstractInitializableComponent {
    private static final String TAG = "GlobalSearchConfigCache";

    private static final String TABLE_NAME = "globalSearchConfig";

    private static final int INITIAL_VERSION = 1;
    /**
     * Only version 1 exists; adding a schema step means raising this and chaining another
     * `to(...)` stage in `createUpgraders`.
     */
    private static final int CURRENT_VERSION = 1;

    private Map<Integer, Upgrader> createUpgraders() {
        return Upgrader.UpgradeChainBuilder.create()
                // 1st version: create table
                .to(INITIAL_VERSION)
                .with(getDatabase())
                .then(Upgraders.createTableIfAbsent(createDataCacheTableSchema()))
                .buildUpgraders();
    }

    /**
     * 根据条件查询配置值
     *
     * @param queryCondition 查询条件
     * @return 查询到的第一个值，未找到时返回空字符串
     */
    private String queryValue(final QueryCondition queryCondition) {
        final Collection<String> results = getDatabase().rowQuery(
                queryCondition.asSql(), queryCondition.getArgs(), new GlobalSearchConfigMapper()).values();

        if (results.isEmpty()) {
            Logger.warn(TAG, "query globalSearchConfig failed: has not found matched info!");
            return "";
        }

        // The mapper keys results by the `key` column, which is the primary key, so a key query
        // yields at most one value.
        return results.iterator().next();
    }

    private Schema createDataCacheTableSchema() {
        return Schema.create(TABLE_NAME)
                .addColumn(Column.KEY.getColName()).text()
                .addColumn(Column.VALUE.getColName()).text()
                .primaryKey(new String[] {Column.KEY.getColName()});
    }

    private Database getDatabase() {
        // Uses the `Database` component from `ComponentAware` on every call, unlike
        // `FaMostlyUsedCache`, which uses `EncryptDatabaseUtil`.
        return ComponentAware.getComponent(Database.class);
    }

    public void putObject(String key, Object value) {
        // Stores the JSON form of `value`; if serialisation yields an empty string, `putValue`
        // drops the write with a warning.
        putValue(key, JsonUtils.beanToJson(value));
    }

    /**
     * Empty or null key or value is rejected, so an empty string is never stored. `insertOrUpdate`
     * uses the key condition to replace an existing row or add a new one. Database exceptions are
     * not caught here.
     */
    public void putValue(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            com.huawei.intelligence.utils.log.Logger.warn(TAG, "The key and the value should not be empty.");
            return;
        }

        QueryCondition builder = QueryCondition.builder()
                .param(Column.KEY.getColName()).equalTo().arg(key);

        ColumnValues newConfig = getDatabase().newColumnValues();
        newConfig.putString(Column.KEY.getColName(), key);
        newConfig.putString(Column.VALUE.getColName(), value);

        getDatabase()
                .insertOrUpdate(TABLE_NAME, newConfig,
                        builder.asSql(), builder.getArgs());
    }

    /**
     * Returns `Optional.of("")` when no row exists and an empty `Optional` only when the query
     * throws. Because empty values are never stored, an empty string reliably means "not set".
     */
    public Optional<String> getValue(String key) {
        Logger.info(TAG, "start to query globalSearchConfig.");
        QueryCondition builder = QueryCondition.builder()
                .selectAllFrom().table(TABLE_NAME).where()
                .param(Column.KEY.getColName()).equalTo().arg(key);
        try {
            return Optional.of(queryValue(builder));
        } catch (Exception e) {
            Logger.error(TAG, "query globalSearchConfig failed because of %s", e.getClass().getName());
            return Optional.empty();
        }
    }

    /**
     * The condition holds only the key clause, which `delete` uses as its where part; only
     * `IntelligenceRuntimeException` is caught.
     */
    void delete(String key) {
        Logger.info(TAG, "delete data in globalSearchConfig cache.");
        QueryCondition builder = QueryCondition.builder()
                .param(Column.KEY.getColName()).equalTo().arg(key);

        try {
            getDatabase().delete(TABLE_NAME, builder.asSql(), builder.getArgs());
        } catch (IntelligenceRuntimeException e) {
            Logger.error(TAG, "delete data IntelligenceRuntimeException!");
        }
    }

    @Override
    protected void doInit() {
        Logger.debug(TAG, "global search Initialized.");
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
         * 全局搜索配置键
         */
        KEY("key"),

        /**
         * 全局搜索配置的值
         */
        VALUE("value");

        private final String name;

        Column(String name) {
            this.name = name;
        }

        public String getColName() {
            return this.name;
        }
    }

    private static class GlobalSearchConfigMapper implements RowMapper<String> {
        private int keyIndex;
        private int valueIndex;

        @Override
        public void init(@NonNull RowValues rowValues) {
            this.keyIndex = rowValues.getColumnIndex(Column.KEY.getColName());
            this.valueIndex = rowValues.getColumnIndex(Column.VALUE.getColName());
        }

        @Override
        public void mapRow(@NonNull RowValues rowValues, @NonNull Map<String, String> foundResult)
                throws IntelligenceRuntimeException {
            // Rows map key to value directly, so `queryValue` takes the first map value as the
            // answer.
            foundResult.put(rowValues.getString(this.keyIndex), rowValues.getString(this.valueIndex));
        }
    }
}
