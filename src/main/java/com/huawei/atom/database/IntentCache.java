/*
 * Stores intent records (id, name and type) in the tbl_sys_intent table of the Database component,
 * which is looked up from ComponentAware on each call. doInit has the module version manager bring
 * the table to version 1, creating it when absent, so it has to run before any read or write.
 * Writes try an update keyed on intent_id first and fall back to insert. Reads run a select and
 * pass each row through SceneRowMapper into a map whose values become the returned list. Deletes
 * match on intent_id, and rejected input such as a null or empty argument returns -1 without
 * touching the database.
 */
package com.huawei.atom.database;

import android.content.ContentValues;
import android.text.TextUtils;

import com.huawei.atom.data.Intent;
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
 * Intent cache
 */
public class IntentCache extends AbstractInitializableComponent implements DsCommonDB {
    /**
     * Schema version the table targets; CURRENT_VERSION equals it, so doInit requests version 1
     * and the upgrade chain has a single step.
     */
    private static final int MODULE_VERSION_1 = 1;

    private static final int CURRENT_VERSION = MODULE_VERSION_1;

    private static final String ID = "id";

    private static final String TAG = "IntentCache";

    /**
     * Fetched anew on every call, so the request is served by whatever component is registered
     * under Database.class at that moment.
     */
    private static Database getDatabase() {
        return ComponentAware.getComponent(Database.class);
    }

    private ModuleVersionManager getModuleVersionManager() {
        return ComponentAware.getComponent(ModuleVersionManager.class);
    }

    /**
     * Declares an integer id plus three text columns; the names used in the queries, updates and
     * SceneRowMapper must match these.
     */
    private Schema createDataCacheTableSchema() {
        return Schema.create("tbl_sys_intent").addColumn(ID)
                .integer().addColumn("intent_id").text().addColumn("intent_name").text().addColumn("intent_type").text();
    }

    /**
     * The chain's only step, reaching version 1, creates the table if it does not exist yet.
     */
    private Map<Integer, Upgrader> getUpGraders() {
        return Upgrader.UpgradeChainBuilder.create().to(MODULE_VERSION_1).with(getDatabase())
            .then(Upgraders.createTableIfAbsent(createDataCacheTableSchema())).buildUpgraders();
    }

    @Override
    protected void doInit() {
        Logger.debug(TAG, "init intent cache.");
        // Must complete before any insert or query, since this is where the table is created.
        getModuleVersionManager().upgrade("tbl_sys_intent", CURRENT_VERSION, getUpGraders());
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        // Declares no dependencies, so initialisation does not wait for other components.
        return new Object[0];
    }

    /**
     * A null argument returns -1, the same value that insertOrUpdate reports as a failure.
     */
    public long insert(ContentValues values) {
        if (values == null) {
            Logger.warn(TAG, "insert ContentValues should not be null");
            return -1L;
        }
        // The values are wrapped for the Database API, and its insert result is returned
        // unchanged.
        return getDatabase().insert("tbl_sys_intent", new AndroidColumnValues(values));
    }

    @Override
    public long insertNotSupported(String table, ContentValues values) {
        Logger.warn(TAG, "unsupported method insertWithConflict");
        // Does nothing with the database and reports 0.
        return 0;
    }

    public List<Intent> queryAll() {
        // No where clause, so every row of the table is selected.
        QueryCondition queryCondition = QueryCondition.builder().selectAllFrom().table("tbl_sys_intent");
            Map<String, Intent> foundResult = getDatabase().rowQuery(queryCondition.asSql(), queryCondition.getArgs(),
                new SceneRowMapper());
        // The map's values are copied into a new list, in the map's own iteration order.
        return new ArrayList<>(foundResult.values());
    }

    public List<Intent> queryByIntentId(String intentId) {
        if (TextUtils.isEmpty(intentId)) {
            Logger.warn(TAG, "queryByIntentId: intentId should not be empty");
            // A null or empty id yields an empty list rather than -1.
            return new ArrayList<>(0);
        }

        // Matches rows on intent_id, with the id passed as a bound argument.
        QueryCondition queryCondition = QueryCondition.builder().selectAllFrom().table("tbl_sys_intent").where()
            .param("intent_id").equalTo().arg(intentId);
            Map<String, Intent> foundResult = getDatabase().rowQuery(queryCondition.asSql(), queryCondition.getArgs(),
                new SceneRowMapper());

        return new ArrayList<>(foundResult.values());
    }

    public long update(ContentValues values) {
        if (values == null) {
            Logger.warn(TAG, "update ContentValues should not be null");
            return -1L;
        }
        // intent_id serves both as a written column and as the match key, so the row is found by
        // the id it keeps.
        String intentId = values.getAsString("intent_id");
        if (TextUtils.isEmpty(intentId)) {
            // With no id there is nothing to match, and this -1 makes insertOrUpdate fall back to
            // insert.
            return -1L;
        }
        // Builds only the condition on intent_id, which serves as the where part of the update.
        QueryCondition queryCondition = QueryCondition.builder().param("intent_id").equalTo().arg(intentId);
        // Every row carrying this intent_id gets the new values, and the database result is
        // returned unchanged.
        long updateResult = getDatabase().update("tbl_sys_intent", new AndroidColumnValues(values),
            queryCondition.asSql(), queryCondition.getArgs());
        Logger.debug(TAG, "update updateResult %s", updateResult);
        return updateResult;
    }

    /**
     * Each element takes one update attempt, with insert as its fallback. The per-element results
     * are summed, so a -1 from one element lowers the total. For example, results 5, -1 and 2 give
     * 6. A null element fails the update and then the insert, and adds the insert's -1.
     */
    public long insertOrUpdate(List<ContentValues> valuesList) {
        long result = 0;
        if (valuesList == null) {
            Logger.warn(TAG, "insertOrUpdate ContentValues List should not be null");
            return -1L;
        }
        for (ContentValues values : valuesList) {
            long rowResult = update(values);
            // Both 0 (no row matched) and -1 lead to insert. For example, a new intent_id updates
            // 0 rows and is then inserted.
            if (rowResult <= 0) {
                rowResult = insert(values);
            }
            result += rowResult;
        }
        return result;
    }

    /**
     * The id is checked here before the Intent is built. An empty id would fail update and then
     * fall through to an insert.
     */
    public long insertOrUpdate(String intentId, String intentName, String intentType) {
        if (TextUtils.isEmpty(intentId)) {
            Logger.warn(TAG, "intentId should not be empty");
            return -1L;
        }
        // The Intent bean turns the three strings into ContentValues for the single-record path
        // below.
        Intent intentBean = Intent.build(intentId, intentName, intentType);
        ContentValues values = intentBean.toContentValues();
        return insertOrUpdate(values);
    }

    /**
     * Update the row with the same intent_id in tbl_sys_intent. If no row is updated, insert the data.
     *
     * @param values values to insert or update
     * @return -1: failed, other: insert or update result
     */
    public long insertOrUpdate(ContentValues values) {
        if (values == null) {
            Logger.warn(TAG, "insertOrUpdate ContentValues should not be null");
            return -1L;
        }
        long updateResult = update(values);
        // 0 rows updated, or -1 from a missing id, leads to insert; a positive update result is
        // returned as it is.
        if (updateResult <= 0) {
            return insert(values);
        }
        return updateResult;
    }

    /**
     * Delete data by intentId
     *
     * @param intentId intent id
     * @return -1: failed, other: success count
     */
    public long deleteScene(String intentId) {
        Logger.info(TAG, "delete intentId(%s) with businessId(%s)", intentId);
        // A null or empty id is refused before any delete runs.
        if (TextUtils.isEmpty(intentId)) {
            Logger.warn(TAG, "deleteScene: intentId should not be empty");
            return -1L;
        }
        QueryCondition queryCondition = QueryCondition.builder().param("intent_id").equalTo().arg(intentId);
        // Removes every row with this intent_id.
        long deleteResult = getDatabase().delete("tbl_sys_intent", queryCondition.asSql(), queryCondition.getArgs());
        Logger.debug(TAG, "deleteScene deleteResult %s", deleteResult);
        return deleteResult;
    }

    /**
     * Turns query rows into Intent objects. mapRow reads the column indexes that init stores, so
     * init must have run on the same rows first.
     */
    private static class SceneRowMapper implements RowMapper<Intent> {

        private int intentIdColumn;

        private int intentNameColumn;

        private int intentTypeColumn;

        @Override
        public void init(@NonNull RowValues rowValues) {
            intentIdColumn = rowValues.getColumnIndex("intent_id");
            intentNameColumn = rowValues.getColumnIndex("intent_name");
            intentTypeColumn = rowValues.getColumnIndex("intent_type");
        }

        @Override
        public void mapRow(@NonNull RowValues rowValues, @NonNull Map<String, Intent> foundResult)
            throws IntelligenceRuntimeException {
            Intent intent = new Intent();
            intent.setIntentId(rowValues.getString(intentIdColumn));
            intent.setIntentName(rowValues.getString(intentNameColumn));
            intent.setIntentType(rowValues.getString(intentTypeColumn));
            // The key is the map's size before the put, so rows are stored as "0", "1", "2" and so
            // on in arrival order and never overwrite one another; the id column is not read.
            foundResult.put(String.valueOf(foundResult.size()), intent);
        }
    }
}
