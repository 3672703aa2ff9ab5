/*
 * Stores mappings from intents to services, each with intent and service ids and names, in
 * tbl_sys_intent_to_service_mapping. doInit creates the table at version 1 when it is absent and
 * must run before the other calls. insertOrUpdate tries an insert first and falls back to an
 * update keyed on intent_id plus service_id only when the insert reports -1. Queries filter on a
 * single column through querySome and map rows through SceneRowMapper into an index-keyed map.
 * Null or empty query results come back as empty lists, and deleteIntent removes every mapping of
 * one intent.
 */
package com.huawei.atom.database;

import android.content.ContentValues;
import android.text.TextUtils;

import com.huawei.atom.data.IntentService;
import com.huawei.common.util.Logger;
import com.huawei.decision.database.DsCommonDB;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

/**
 * IntentServiceCache
 */
public class IntentServiceCache extends AbstractInitializableComponent implements DsCommonDB {
    private static final String TAG = "IntentServiceCache";

    private static final int MODULE_VERSION_1 = 1;

    /**
     * doInit requests this version, and the chain built by getUpGraders reaches only version 1.
     */
    private static final int CURRENT_VERSION = MODULE_VERSION_1;

    /**
     * Looked up on every call, so the component registered at call time serves each request.
     */
    private static Database getDatabase() {
        return ComponentAware.getComponent(Database.class);
    }

    public long deleteIntent(String intentId) {
        Logger.info(TAG, "delete intentId(%s) with businessId(%s)", intentId);
        // A null or empty id is rejected before the delete, so it never matches rows by an empty
        // value.
        if (TextUtils.isEmpty(intentId)) {
            Logger.warn(TAG, "deleteScene: intentId should not be empty");
            return -1L;
        }
        QueryCondition queryCondition = QueryCondition.builder().param("intent_id").equalTo().arg(intentId);
        // Removes every service mapping of this intent in one delete.
        long deleteResult = getDatabase().delete("tbl_sys_intent_to_service_mapping", queryCondition.asSql(),
            queryCondition.getArgs());
        Logger.debug(TAG, "deleteIntent deleteResult %s", deleteResult);
        return deleteResult;
    }

    @Override
    protected void doInit() {
        Logger.debug(TAG, "init intent service cache.");
        // Must finish before reads and writes, because the table is created here when absent.
        getModuleVersionManager().upgrade("tbl_sys_intent_to_service_mapping", CURRENT_VERSION, getUpGraders());
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        // Declares no dependencies, so initialisation does not wait for other components.
        return new Object[0];
    }

    public long insert(ContentValues values) {
        if (values == null) {
            Logger.warn(TAG, "insert ContentValues should not be null");
            return -1L;
        }
        // The database result is returned unchanged, and insertOrUpdate treats exactly -1 as a
        // failed insert.
        return getDatabase().insert("tbl_sys_intent_to_service_mapping", new AndroidColumnValues(values));
    }

    @Override
    public long insertNotSupported(String table, ContentValues values) {
        Logger.warn(TAG, "unsupported method insertWithConflict");
        // Does nothing with the database and reports 0.
        return 0;
    }

    public List<IntentService> queryAll() {
        QueryCondition queryCondition = QueryCondition.builder().selectAllFrom().table(
            "tbl_sys_intent_to_service_mapping");
        Map<String, IntentService> foundResult = getDatabase().rowQuery(queryCondition.asSql(),
            queryCondition.getArgs(), new SceneRowMapper());
        // A null map and an empty map both become a new empty list, so callers never receive null.
        if (foundResult == null || foundResult.isEmpty()) {
            Logger.info(TAG, "queryAll result is empty");
            return new ArrayList<>(0);
        }
        return new ArrayList<>(foundResult.values());
    }

    public List<IntentService> queryByIntentId(String intentId) {
        if (TextUtils.isEmpty(intentId)) {
            Logger.warn(TAG, "queryByIntentId intentId should not be null");
            return new ArrayList<>(0);
        }
        // Delegates with a fixed column name, so this method's own emptiness check runs before the
        // one in querySome.
        return querySome("intent_id", intentId);
    }

    /**
     * The column goes in through param and the value through arg, so equality can be matched on
     * any column; for example querySome("service_id", s) lists every intent mapped to service s.
     */
    public List<IntentService> querySome(String column, String value) {
        if (TextUtils.isEmpty(column) || TextUtils.isEmpty(value)) {
            Logger.warn(TAG, "querySome column and value should not be empty");
            return new ArrayList<>(0);
        }
        QueryCondition queryCondition = QueryCondition.builder().selectAllFrom().table(
            "tbl_sys_intent_to_service_mapping").where().param(column).equalTo().arg(value);
        Map<String, IntentService> foundResult = getDatabase().rowQuery(queryCondition.asSql(),
            queryCondition.getArgs(), new SceneRowMapper());
        if (foundResult == null || foundResult.isEmpty()) {
            Logger.info(TAG, "querySome column and value result is empty");
            return new ArrayList<>(0);
        }
        return new ArrayList<>(foundResult.values());
    }

    public long update(ContentValues values) {
        if (values == null) {
            Logger.warn(TAG, "update ContentValues should not be null");
            return -1L;
        }
        // Only the row of this intent_id and service_id is overwritten, so the intent's mappings to
        // other services stay.
        String intentId = values.getAsString("intent_id");
        String serviceId = values.getAsString("service_id");
        // intent_id must be non-empty, but service_id only has to be non-null, so an empty
        // service_id is still matched.
        if (TextUtils.isEmpty(intentId) || serviceId == null) {
            return -1L;
        }
        // Both equalities are joined with and, so exactly one intent-service pair is targeted.
        QueryCondition queryCondition = QueryCondition.builder().param("intent_id").equalTo().arg(intentId)
            .and().param("service_id").equalTo().arg(serviceId);
        // The database update result is returned unchanged; a pair with no existing row updates
        // nothing.
        long updateResult = getDatabase().update("tbl_sys_intent_to_service_mapping",
            new AndroidColumnValues(values), queryCondition.asSql(), queryCondition.getArgs());
        Logger.debug(TAG, "update updateResult %s", updateResult);
        return updateResult;
    }

    /**
     * Unlike the IntentCache version, each element goes through insertOrUpdate(ContentValues). A
     * null element then adds -1, as in IntentCache, where it fails the update and then the insert.
     * The summed total mixes insert results with update counts.
     */
    public long insertOrUpdate(List<ContentValues> valuesList) {
        long result = 0;
        if (valuesList == null) {
            Logger.warn(TAG, "insertOrUpdate ContentValues List should not be null");
            return -1L;
        }
        for (ContentValues values : valuesList) {
            // Each element is handled on its own, so a failing element does not stop the loop or
            // undo earlier writes.
            result += insertOrUpdate(values);
        }
        return result;
    }

    /**
     * Insert data into tbl_sys_intent_to_service_mapping. If the insert fails, update the row with the same
     * intent_id and service_id.
     *
     * @param values values to insert or update
     * @return -1: failed, other: insert or update result
     */
    public long insertOrUpdate(ContentValues values) {
        if (values == null) {
            Logger.warn(TAG, "insertOrUpdate ContentValues should not be null");
            return -1L;
        }
        // Only an insert result of exactly -1 leads to the update; any other value, including 0,
        // is returned without updating. For example, an insert reporting -1 for an existing pair
        // leads to its row being overwritten.
        long insertResult = insert(values);
        if (insertResult == -1) {
            return update(values);
        }
        return insertResult;
    }

    private ModuleVersionManager getModuleVersionManager() {
        return ComponentAware.getComponent(ModuleVersionManager.class);
    }

    private Map<Integer, Upgrader> getUpGraders() {
        return Upgrader.UpgradeChainBuilder.create().to(MODULE_VERSION_1).with(getDatabase())
            .then(Upgraders.createTableIfAbsent(createDataCacheTableSchema())).buildUpgraders();
    }

    private Schema createDataCacheTableSchema() {
        // Five columns; intent_id together with service_id is the pair that update matches on.
        return Schema.create("tbl_sys_intent_to_service_mapping").addColumn("id")
            .integer().addColumn("intent_id").text().addColumn("service_id").text().addColumn("intent_name").text()
            .addColumn("service_name").text();
    }

    /**
     * Turns query rows into IntentService objects using column indexes that init resolves once,
     * before mapRow reads them.
     */
    private static class SceneRowMapper implements RowMapper<IntentService> {

        private int idColumn;

        private int intentIdColumn;

        private int intentNameColumn;

        private int serviceIdColumn;

        private int serviceNameColumn;

        @Override
        public void init(@NonNull RowValues rowValues) {
            idColumn = rowValues.getColumnIndex("id");
            intentIdColumn = rowValues.getColumnIndex("intent_id");
            serviceIdColumn = rowValues.getColumnIndex("service_id");
            intentNameColumn = rowValues.getColumnIndex("intent_name");
            serviceNameColumn = rowValues.getColumnIndex("service_name");
        }

        @Override
        public void mapRow(@NonNull RowValues rowValues, @NonNull Map<String, IntentService> foundResult)
            throws IntelligenceRuntimeException {
            IntentService scene = new IntentService();
            // Unlike the intent mapper, this one also copies the integer id column.
            scene.setId(rowValues.getInt(idColumn));
            scene.setIntentId(rowValues.getString(intentIdColumn));
            scene.setServiceId(rowValues.getString(serviceIdColumn));
            scene.setIntentName(rowValues.getString(intentNameColumn));
            scene.setServiceName(rowValues.getString(serviceNameColumn));
            // Keyed by the map's size before the put, so rows are stored as "0", "1", "2" and so
            // on in arrival order and none is overwritten.
            foundResult.put(String.valueOf(foundResult.size()), scene);
        }
    }
}
