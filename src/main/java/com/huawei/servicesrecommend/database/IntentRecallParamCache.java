/*
 * Keeps intent recall parameters in tbl_intent_recall_param, one row per pair of domain id and
 * intent id, with the intent stored as JSON text. doInit creates the table through the module
 * version manager when it is absent. insertRecallParam writes a bean's content values and
 * deleteAll clears the table. queryAll reads every row back through QueryAllMapper, which parses
 * the JSON into an IntentRecallParam.Intent. The database and the version manager are looked up
 * through ComponentAware on each call.
 */
package com.huawei.servicesrecommend.database;

import android.content.ContentValues;

import com.huawei.common.util.JsonUtils;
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
import com.huawei.servicesrecommend.config.IntentRecallParam;
import com.huawei.servicesrecommend.data.IntentRecallParamBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

public class IntentRecallParamCache extends AbstractInitializableComponent {
    private static final int VERSION = 1;

    private static final int SCHEMA_VERSION = 1;

    private static final String TABLE_NAME = "tbl_intent_recall_param";

    private static final String DOMAIN_ID_COLUMN = "domainId";

    private static final String INTENT_ID_COLUMN = "intentId";

    private static final String INTENT_COLUMN = "intent";

    private static final String LOG_TAG = "IntentRecallParamCache";

    /**
     * Upgrade chain targeting SCHEMA_VERSION. Its one step creates the table from the schema below
     * when the table is missing.
     */
    private Map<Integer, Upgrader> getUpGraders() {
        return Upgrader.UpgradeChainBuilder.create()
                .to(SCHEMA_VERSION)
                .with(getDatabase())
                .then(Upgraders.createTableIfAbsent(createDataCacheTableSchema()))
                .buildUpgraders();
    }

    /**
     * The composite primary key on domainId and intentId lets only one row exist per pair. How a
     * second insert of the same pair is handled depends on Database.insert.
     */
    private Schema createDataCacheTableSchema() {
        return Schema.create(TABLE_NAME)
                .addColumn(DOMAIN_ID_COLUMN)
                .text()
                .addColumn(INTENT_ID_COLUMN)
                .text()
                .addColumn(INTENT_COLUMN)
                .text()
                .primaryKey(DOMAIN_ID_COLUMN, INTENT_ID_COLUMN);
    }

    private static Database getDatabase() {
        return ComponentAware.getComponent(Database.class);
    }

    private ModuleVersionManager getModuleVersionManager() {
        return ComponentAware.getComponent(ModuleVersionManager.class);
    }

    /**
     * Synchronized on this instance, so concurrent inserts through one cache run one at a time;
     * deleteAll and queryAll are not synchronized. Returns the insert result, or -1 for a null
     * bean or an IntelligenceRuntimeException.
     */
    public synchronized long insertRecallParam(IntentRecallParamBean intentRecallParamBean) {
        if (intentRecallParamBean == null) {
            Logger.warn(LOG_TAG, "intentRecallParamBean is null.");
            return -1;
        }
        ContentValues values = intentRecallParamBean.toContentValues();
        long id;
        try {
            id = getDatabase().insert(TABLE_NAME, new AndroidColumnValues(values));
        } catch (IntelligenceRuntimeException e) {
            Logger.error(LOG_TAG, "insert error.");
            return -1;
        }
        return id;
    }

    public void deleteAll() {
        try {
            getDatabase().deleteAllFrom(TABLE_NAME);
        } catch (IntelligenceRuntimeException e) {
            Logger.error(LOG_TAG, "deleteAll error!");
        }
    }

    @Override
    protected void doInit() {
        Logger.debug(LOG_TAG, "init intent recall param cache.");
        // An IntelligenceRuntimeException from the upgrade is not caught here, so it propagates
        // out of doInit.
        getModuleVersionManager().upgrade(TABLE_NAME, VERSION, getUpGraders());
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        return new Object[0];
    }

    /**
     * No exception is caught, so a query error reaches the caller. The returned list is a new copy
     * of the mapped values.
     */
    public List<IntentRecallParamBean> queryAll() {
        Logger.info(LOG_TAG, "query intent recall param cache");
        QueryCondition queryCondition = QueryCondition.builder()
                .selectAllFrom()
                .table(TABLE_NAME);
        Map<String, IntentRecallParamBean> map =
                getDatabase().rowQuery(queryCondition.asSql(),
                        queryCondition.getArgs(),
                        new QueryAllMapper());
        return new ArrayList<>(map.values());
    }

    /**
     * Turns each row into a bean, keyed by how many rows were already mapped.
     */
    private static class QueryAllMapper implements RowMapper<IntentRecallParamBean> {
        private int domainIdIndex;
        private int intentIdIndex;
        private int intentIndex;

        @Override
        public void init(@NonNull RowValues rowValues) {
            domainIdIndex = rowValues.getColumnIndex(DOMAIN_ID_COLUMN);
            intentIdIndex = rowValues.getColumnIndex(INTENT_ID_COLUMN);
            intentIndex = rowValues.getColumnIndex(INTENT_COLUMN);
        }

        @Override
        public void mapRow(@NonNull RowValues rowValues, @NonNull Map<String, IntentRecallParamBean> foundResult) throws IntelligenceRuntimeException {
            // If jsonToBean yields an empty Optional for the stored intent text, an empty Intent
            // is used, so the row is still returned.
            IntentRecallParamBean intentRecallParamBean = IntentRecallParamBean.builder()
                    .domainId(rowValues.getString(domainIdIndex))
                    .intentId(rowValues.getString(intentIdIndex))
                    .intent(JsonUtils.jsonToBean(rowValues.getString(intentIndex), IntentRecallParam.Intent.class)
                            .orElse(new IntentRecallParam.Intent()))
                    .build();
            foundResult.put(String.valueOf(foundResult.size()), intentRecallParamBean);

        }
    }
}
