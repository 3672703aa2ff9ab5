/*
 * Owns the frequency_control table, which stores a template id, a timestamp and a JSON text per
 * row. doInit creates the table as version 1 through ModuleVersionManager. insert writes raw
 * ContentValues. queryBytemplateId selects every row for a template and turns each into a
 * FrequencyBean through FrequencyRowMapper. deleteFrequency removes rows that match both the
 * template id and the timestamp. Null values or an empty template id give -1, do nothing, or
 * return an empty list.
 */
package com.huawei.atom.database;

import android.content.ContentValues;
import android.text.TextUtils;

import com.huawei.atom.data.FrequencyBean;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.component.AbstractInitializableComponent;
import com.huawei.intelligence.component.Container;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

/**
 * FrequencyCache
 *
 */
public class FrequencyCache extends AbstractInitializableComponent {
    private static final String TAG = "FrequencyCache";
    private static final String FREQUENCY_TABLE = "frequency_control";
    private static final String TEMPLATE_ID = "templateId";
    private static final String TIMESTAMP = "timestamp";
    private static final String FREQUENCY_IN_JSON = "frequencyInJson";

    private static final int MODULE_INIT_VERSION = 1;
    /**
     * Only one upgrade step exists, so the current version is the initial one.
     */
    private static final int CURRENT_VERSION = MODULE_INIT_VERSION;

    @Override
    protected void doInit() {
        Logger.debug(TAG, "init Frequency cache.");
        // The table name serves as the key under which the module version is tracked.
        getModuleVersionManager().upgrade(FREQUENCY_TABLE, CURRENT_VERSION, getUpGraders());
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        return new Object[0];
    }

    /**
     * getUpGraders
     *
     * @return Map
     */
    private Map<Integer, Upgrader> getUpGraders() {
        // A single step creates the table; a later schema change needs a new step and a raised
        // CURRENT_VERSION.
        return Upgrader.UpgradeChainBuilder.create().to(MODULE_INIT_VERSION).with(getDatabase())
                .then(Upgraders.createTableIfAbsent(createDataCacheTableSchema())).buildUpgraders();

    }

    /**
     * createDataCacheTableSchema
     *
     * @return Schema
     */
    private Schema createDataCacheTableSchema() {
        // There is no id column, so rows are told apart only by their values. deleteFrequency
        // therefore removes every duplicate with the same template id and timestamp.
        return Schema.create(FREQUENCY_TABLE).addColumn(TEMPLATE_ID).text().addColumn(TIMESTAMP).text()
                .addColumn(FREQUENCY_IN_JSON).text();
    }

    private static Database getDatabase() {
        return ComponentAware.getComponent(Database.class);
    }

    private ModuleVersionManager getModuleVersionManager() {
        return ComponentAware.getComponent(ModuleVersionManager.class);
    }

    /**
     * define FrequencyRowMapper
     *
     */
    private static class FrequencyRowMapper implements RowMapper<FrequencyBean> {
        /**
         * init fills these column positions and mapRow reads them, so init has to run before any
         * row is mapped.
         */
        private int templateIddex;
        private int timestampIndex;
        private int jsonIndex;

        @Override
        public void init(@NonNull RowValues rowValues) {
            templateIddex = rowValues.getColumnIndex(TEMPLATE_ID);
            timestampIndex = rowValues.getColumnIndex(TIMESTAMP);
            jsonIndex = rowValues.getColumnIndex(FREQUENCY_IN_JSON);
        }

        @Override
        public void mapRow(@NonNull RowValues rowValues, @NonNull Map<String, FrequencyBean> map)
                throws IntelligenceRuntimeException {
            // The timestamp is read with getLong, although the column is declared as text.
            FrequencyBean bean = FrequencyBean.builder().templateId(rowValues.getString(templateIddex))
                    .timestamp(rowValues.getLong(timestampIndex))
                    .frequencyInJson(rowValues.getString(jsonIndex)).build();
            // The key is the map's current size, so the first row gets "0" and the next "1".
            // Duplicate rows are all kept.
            map.put(String.valueOf(map.size()), bean);
        }
    }

    /**
     * insert
     *
     * @param contentValues
     * @return data
     */
    public long insert(ContentValues contentValues) {
        if (contentValues == null) {
            Logger.warn(TAG, "values is null!!");
            return -1L;
        }
        try {
            // Only IntelligenceRuntimeException is caught here, and any other exception
            // propagates. The query and delete methods catch nothing.
            return Container.getInstance().getComponentByClass(Database.class)
                    .insert(FREQUENCY_TABLE, new AndroidColumnValues(contentValues));
        } catch (IntelligenceRuntimeException ex) {
            Logger.error(TAG, "insert Error.");
            return -1L;
        }
    }

    /**
     * deleteFrequency
     *
     * @param templateId
     * @param timeStamp
     */
    public void deleteFrequency(String templateId, String timeStamp) {
        // The log line is written before the check, so empty template ids are logged too.
        Logger.debug(TAG, "delete with templateId(%s)", templateId);
        if (TextUtils.isEmpty(templateId)) {
            Logger.warn(TAG, "deleteFrequency: templateId should not be empty");
            return;
        }
        // timeStamp is not checked. For example, ("t1", "1000") deletes rows where templateId is
        // t1 and timestamp equals "1000".
        QueryCondition queryCondition = QueryCondition.builder().param(TEMPLATE_ID).equalTo().arg(templateId).and()
                .param(TIMESTAMP).equalTo().arg(timeStamp);
        getDatabase().delete(FREQUENCY_TABLE, queryCondition.asSql(), queryCondition.getArgs());
    }

    /**
     * queryBytemplateId
     *
     * @param templateId
     * @return frequency list
     */
    public List<FrequencyBean> queryBytemplateId(String templateId) {
        // With an empty id no query is run, and a new empty list comes back.
        if (TextUtils.isEmpty(templateId)) {
            Logger.warn(TAG, "querySubscribeFrequency: Both templateId cannot be empty.");
            return new ArrayList<>(0);
        }

        Logger.debug(TAG, "querySubscribeFrequency templateId %s", templateId);
        return getQueryResult(getQueryCondition(templateId));
    }

    /**
     * getQueryCondition
     *
     * @param templateId
     * @return QueryCondition
     */
    private QueryCondition getQueryCondition(String templateId) {
        Logger.info(TAG, "getQueryCondition templateId(%s)", templateId);
        // Builds a full SELECT with a WHERE clause, unlike the bare fragment deleteFrequency uses.
        return QueryCondition.builder().selectAllFrom().table(FREQUENCY_TABLE).where().param(TEMPLATE_ID).equalTo()
                .arg(templateId);
    }

    /**
     * getQueryResult
     *
     * @param queryCondition
     * @return result
     */
    private List<FrequencyBean> getQueryResult(QueryCondition queryCondition) {
        Map<String, FrequencyBean> resultMap = getDatabase().rowQuery(queryCondition.asSql(),
                queryCondition.getArgs(), new FrequencyRowMapper());
        // A null or empty map gives a new empty list, so callers of queryBytemplateId never get
        // null from this path.
        if (resultMap == null || resultMap.isEmpty()) {
            Logger.warn(TAG, "getQueryResult: no result or something to wrong");
            return new ArrayList<>(0);
        }
        return new ArrayList<>(resultMap.values());
    }
}
