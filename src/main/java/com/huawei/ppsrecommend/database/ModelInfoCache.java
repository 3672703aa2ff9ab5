/*
 * Keeps model-info strings in a local device database table where each text key maps to one text
 * value, and the key is the primary key. doInit must run first, because it hands
 * ModuleVersionManager an upgrade chain whose one step creates the table if it is absent. saveBean
 * writes by updating the row for the key, and it inserts only when no row changed. queryValue and
 * queryAll read rows back through ModelRowMapper. The query and delete methods log exceptions and
 * return an empty string, an empty list or nothing, whereas update and insert let exceptions reach
 * the caller.
 */
package com.huawei.ppsrecommend.database;

import android.content.ContentValues;
import android.text.TextUtils;

import com.huawei.common.util.Logger;
import com.huawei.intelligence.component.AbstractInitializableComponent;
import com.huawei.intelligence.hibrain.devicedb.AndroidColumnValues;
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
import com.huawei.ppsrecommend.data.ModelBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.NonNull;

/**
 * Model info table.
 *
 */
public class ModelInfoCache extends AbstractInitializableComponent {
    private static final String TAG = "ModelInfoCache";

    /**
     * Target version of the upgrade chain built in getUpGraders.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Version under which doInit registers this table with ModuleVersionManager.
     */
    private static final int TABLE_VERSION = 1;

    private static final String TABLE_NAME = "tbl_model_info_value";

    /**
     * Returns the value of the first row that matches the key. It returns an empty string when the
     * key is empty, no row matches, the stored value is null or the query throws, so callers
     * cannot tell a missing key from an empty value. For a stored row ("version", "3") the result
     * is "3".
     */
    private String queryValue(String modelInfoKey) {
        if (TextUtils.isEmpty(modelInfoKey)) {
            Logger.warn(TAG, "The Key should not be empty.");
            return "";
        } else {
            try {
                final QueryCondition queryCondition = QueryCondition.builder()
                        .selectAllFrom().table(TABLE_NAME).where()
                        .param("modelInfoKey").equalTo().arg(modelInfoKey);
                List<ModelBean> modelBeans = new ArrayList<>(getDatabase().rowQuery(queryCondition.asSql(),
                        queryCondition.getArgs(), new ModelRowMapper()).values());
                if (modelBeans.isEmpty()) {
                    return "";
                } else {
                    return Optional.ofNullable(modelBeans.get(0).getModelInfoValue()).orElse("");
                }
            } catch (Exception e) {
                // Any exception from building or running the query ends here and is reduced to an
                // empty string.
                Logger.error(TAG, "query error for Key:%s", modelInfoKey);
                return "";
            }
        }
    }

    /**
     * The key column is the primary key, which is why saveBean updates before it inserts instead
     * of adding a second row for a key it already holds.
     */
    private Schema createDataCacheTableSchema() {
        return Schema.create(TABLE_NAME)
                .addColumn("modelInfoKey").text()
                .addColumn("modelInfoValue").text()
                .primaryKey("modelInfoKey");
    }

    /**
     * Looked up from the component registry on every call instead of being held in a field.
     */
    private static Database getDatabase() {
        return ComponentAware.getComponent(Database.class);
    }

    private ModuleVersionManager getModuleVersionManager() {
        return ComponentAware.getComponent(ModuleVersionManager.class);
    }

    /**
     * A chain that reaches DATABASE_VERSION in one step, which creates this table if it is absent;
     * doInit passes it to the version manager.
     */
    private Map<Integer, Upgrader> getUpGraders() {
        return Upgrader.UpgradeChainBuilder.create()
                .to(DATABASE_VERSION).with(getDatabase())
                .then(Upgraders.createTableIfAbsent(createDataCacheTableSchema())).buildUpgraders();
    }

    /**
     * Returns -1 for null values without touching the database. The key is not checked here
     * because saveBean has already rejected an empty key before it calls this.
     */
    private long insert(ContentValues contentValues) {
        if (contentValues == null) {
            Logger.warn(TAG, "insert ContentValues should not be null");
            return -1;
        }
        return getDatabase().insert(TABLE_NAME, new AndroidColumnValues(contentValues));
    }

    /**
     * Delete the rows with the given keys.
     *
     * @param keys key list
     */
    public void deleteByKeys(List<String> keys) {
        Logger.info(TAG, "delete by key");
        // Failures are logged and swallowed, so the caller gets no sign that nothing was deleted.
        try {
            final QueryCondition queryCondition = QueryCondition.builder().param("modelInfoKey").in(keys);
            getDatabase().delete(TABLE_NAME, queryCondition.asSql(), queryCondition.getArgs());
        } catch (Exception e) {
            Logger.error(TAG, "delete Error!");
        }
    }

    /**
     * Save an instance of ModelBean.
     *
     * @param modelBean ModelBean
     * @return -1 if the bean or its key is empty,
     * otherwise the result of the update, or of the insert when no row was updated
     */
    public long saveBean(ModelBean modelBean) {
        // Rejects a missing bean or an empty key before any database work.
        if (modelBean == null || TextUtils.isEmpty(modelBean.getModelInfoKey())) {
            Logger.warn(TAG, "values is null.");
            return -1;
        } else {
            ContentValues values = modelBean.toContentValues();
            // An update result of 0 means no row has this key yet, so the same values are inserted
            // instead. Any other result, including -1, is returned without an insert.
            long result = update(values);
            if (result == 0) {
                result = insert(values);
            }
            return result;
        }
    }

    /**
     * get model value by key.
     * @param modelInfoKey modelInfoKey
     * @return modelInfoValue
     */
    public String getValue(String modelInfoKey) {
        return queryValue(modelInfoKey);
    }

    /**
     * Delete all data from the local table.
     */
    public void deleteAll() {
        Logger.info(TAG, "delete model");
        try {
            // Errors are logged and swallowed here as well, so the caller cannot tell whether rows
            // remain.
            getDatabase().deleteAllFrom(TABLE_NAME);
        } catch (Exception e) {
            Logger.error(TAG, "delete Error!");
        }
    }

    @Override
    protected void doInit() {
        Logger.debug(TAG, "init pps model info table.");
        // Registers the table under its own name and TABLE_VERSION with the upgrade chain; reads
        // and writes depend on this having run so that the table exists.
        getModuleVersionManager().upgrade(TABLE_NAME, TABLE_VERSION, getUpGraders());
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        // Declares no components that must be initialised before this one.
        return new Object[0];
    }

    /**
     * Query the full amount of data from the local table.
     *
     * @return ModelBean list
     */
    public List<ModelBean> queryAll() {
        try {
            // The condition selects every row of the table; any failure in building or running it
            // is caught and yields an empty list.
            final QueryCondition queryCondition = QueryCondition.builder()
                    .selectAllFrom().table(TABLE_NAME);
            List<ModelBean> modelBeans =
                    new ArrayList<>(getDatabase().rowQuery(queryCondition.asSql(),
                            queryCondition.getArgs(), new ModelRowMapper()).values());
            return Optional.ofNullable(modelBeans).orElse(new ArrayList<>());
        } catch (Exception e) {
            Logger.error(TAG, "query all data error");
        }
        // Reached only when building or running the query threw.
        return new ArrayList<>();
    }

    /**
     * Update data to a local table.
     *
     * @param contentValues contentValues
     * @return number of successful updates
     */
    public long update(ContentValues contentValues) {
        // Returns -1 for null values or an empty key. Otherwise it returns what Database.update
        // reports for rows whose key equals the given one, and saveBean reads 0 as meaning that no
        // such row exists.
        if (contentValues == null) {
            Logger.warn(TAG, "update ContentValues should not be null");
            return -1;
        }

        final String modelInfoKey = contentValues.getAsString("modelInfoKey");
        if (TextUtils.isEmpty(modelInfoKey)) {
            return -1;
        } else {
            final QueryCondition queryCondition = QueryCondition.builder()
                    .param("modelInfoKey").equalTo().arg(modelInfoKey);
            return getDatabase().update(TABLE_NAME, new AndroidColumnValues(contentValues),
                    queryCondition.asSql(), queryCondition.getArgs());
        }
    }

    /**
     * Turns each result row into a ModelBean. init reads the column indexes once and mapRow
     * depends on them, so init must have run on the same result first.
     */
    private static class ModelRowMapper implements RowMapper<ModelBean> {

        private int keyIndex;

        private int valueIndex;

        @Override
        public void init(@NonNull RowValues rowValues) {
            keyIndex = rowValues.getColumnIndex("modelInfoKey");
            valueIndex = rowValues.getColumnIndex("modelInfoValue");
        }

        @Override
        public void mapRow(@NonNull RowValues rowValues, @NonNull Map<String, ModelBean> foundResult)
                throws IntelligenceRuntimeException {
            ModelBean modelBean = ModelBean.builder().modelInfoKey(rowValues.getString(keyIndex))
                                                .modelInfoValue(rowValues.getString(valueIndex))
                                                .build();
            // Using the current map size as the entry key gives rows the keys "0", "1", "2" and so
            // on, so no row overwrites another even when two rows have equal content.
            foundResult.put(String.valueOf(foundResult.size()), modelBean);
        }
    }
}
