package com.huawei.atom.decisionflow.keyvalue;

import android.text.TextUtils;

import com.huawei.intelligence.component.AbstractInitializableComponent;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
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
import com.huawei.intelligence.utils.log.Logger;

import java.util.Map;
import java.util.Optional;

import lombok.NonNull;

/**
 * Decision flow KeyValue class, value will be saved to database in json format.
 */
public class DecisionflowKeyValue extends AbstractInitializableComponent {
    private static final String TAG = "DecisionflowKV";

    private static final String TABLE_NAME = "decisionflowKeyValue";
    private static final String KEY_COLUMN = "keyInString";
    private static final String VALUE_COLUMN = "valueInJson";

    private static final String MODULE_NAME = "decisionflowKeyValueSaving";
    private static final int SCHEMA_VERSION = 1;
    private static final int UPGRADE_VERSION = 1;

    private static Schema createTableSchema() {
        // The key column is the primary key, so each key holds at most one row, and save
        // overwrites the old value.
        return Schema.create(TABLE_NAME)
                .addColumn(KEY_COLUMN)
                    .text()
                .addColumn(VALUE_COLUMN)
                    .text()
                .primaryKey(KEY_COLUMN);
    }

    private Database getDatabase() {
        return ComponentAware.getComponent(Database.class);
    }

    private ModuleVersionManager getModuleVersionManager() {
        return ComponentAware.getComponent(ModuleVersionManager.class);
    }

    /**
     * Save an object so that it can be recovered later.
     *
     * @param key key of the saved value
     * @param value object to be saved, will be saved in json format
     */
    public void saveObject(String key, Object value) {
        // The object is stored as whatever JSON JsonUtils produces. Reading it back through
        // getObject needs a class that JsonUtils can map from that JSON.
        save(key, JsonUtils.beanToJson(value));
    }

    /**
     * Save a value so that it can be recovered later.
     *
     * @param key key of the saved value
     * @param value value to be saved
     */
    public void save(String key, String value) {
        // Empty values are never stored. Saving an empty string therefore leaves the previous
        // value in place instead of clearing it.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            Logger.debug(TAG, "The key and the value should not be empty.");
            return;
        }
        QueryCondition condition = QueryCondition.builder().param(KEY_COLUMN).equalTo().arg(key);
        ColumnValues columnValues = getDatabase().newColumnValues();
        columnValues.putString(KEY_COLUMN, key);
        columnValues.putString(VALUE_COLUMN, value);
        // The condition selects the existing row by key, so a repeated save updates that row
        // instead of adding a second one.
        getDatabase().insertOrUpdate(TABLE_NAME, columnValues, condition.asSql(), condition.getArgs());
    }

    /**
     * Get a saved value with given key.
     *
     * @param key the key of the saved value
     * @return the value saved with given key, or an empty string if none
     */
    public String getValue(String key) {
        if (TextUtils.isEmpty(key)) {
            Logger.debug(TAG, "The key should not be empty.");
            // An empty string stands for both an empty key and a key that was never saved.
            return "";
        }
        QueryCondition conditionCom = QueryCondition.builder()
                .selectAllFrom()
                .table(TABLE_NAME)
                .where()
                .param(KEY_COLUMN).equalTo().arg(key);
        Map<String, String> result = getDatabase().rowQuery(conditionCom.asSql(), conditionCom.getArgs(),
                new GetTargetMapper());
        // The primary key gives at most one row. The result map is keyed by the key column, so it
        // holds at most one entry.
        if (result.isEmpty()) {
            return "";
        } else {
            return result.values().iterator().next();
        }
    }

    /**
     * Get a saved object with given key.
     *
     * @param <T> new object type
     * @param key the key of the saved value
     * @param newResult result class
     * @return the value saved with given key
     */
    public <T> Optional<T> getObject(String key, Class<T> newResult) {
        // A missing key passes an empty string to the JSON parser. The result then depends on how
        // JsonUtils treats empty input.
        return JsonUtils.jsonToBean(getValue(key), newResult);
    }

    /**
     * delete obj.
     *
     * @param key the key of the saved value
     */
    public void delete(String key) {
        if (TextUtils.isEmpty(key)) {
            Logger.debug(TAG, "The key should not be empty.");
            return;
        }
        QueryCondition condition = QueryCondition.builder().param(KEY_COLUMN).equalTo().arg(key);
        getDatabase().delete(TABLE_NAME, condition.asSql(), condition.getArgs());
    }

    @Override
    protected void doInit() {
        // The chain builds version 1 by creating the table only if it is absent. This makes init
        // repeatable on an existing database.
        Map<Integer, Upgrader> upgraders = Upgrader.UpgradeChainBuilder.create()
                .to(UPGRADE_VERSION)
                    .with(getDatabase())
                        .then(Upgraders.createTableIfAbsent(createTableSchema()))
                .buildUpgraders();
        // The module's stored schema version is raised to SCHEMA_VERSION by running the upgraders.
        // A new table version needs both constants raised and a new step in the chain.
        getModuleVersionManager().upgrade(MODULE_NAME, SCHEMA_VERSION, upgraders);
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        // No other components must be initialized first, although getDatabase and
        // getModuleVersionManager are used in doInit.
        return new Object[0];
    }

    private static final class GetTargetMapper implements RowMapper<String> {
        private int keyIndex;
        private int valueIndex;

        GetTargetMapper() {
        }

        @Override
        public void init(@NonNull RowValues rowValues) {
            // Column indexes are looked up once in init, and mapRow reuses them for every row.
            keyIndex = rowValues.getColumnIndex(KEY_COLUMN);
            valueIndex = rowValues.getColumnIndex(VALUE_COLUMN);
        }

        @Override
        public void mapRow(@NonNull RowValues rowValues, @NonNull Map<String, String> foundResult)
                throws DecisionflowException {

            foundResult.put(rowValues.getString(keyIndex), rowValues.getString(valueIndex));
        }
    }
}
