/*
 * Manages rows that link scenes to intents, with ids, names, priority and intent type, in
 * tbl_sys_scene_to_intent_mapping on the shared device Database. doInit registers the table with
 * ModuleVersionManager along with an upgrade chain that creates it when absent. Writes come
 * through insertOrUpdate, which tries insert for each value and falls back to an update by
 * scene_id when insert returns -1. deleteScene removes all rows of a scene, and the queries map
 * rows to SceneIntent through SceneRowMapper. None of the database calls here are wrapped in
 * try/catch, so database exceptions reach the caller.
 */
package com.huawei.atom.database;

import android.content.ContentValues;
import android.text.TextUtils;

import com.huawei.atom.data.SceneIntent;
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

public class SceneIntentCache extends AbstractInitializableComponent implements DsCommonDB {
    /**
     * 当前表Version
     */
    private static final int CURRENT_VERSION = 1;
    /**
     * Passed with the table name to ModuleVersionManager.upgrade; equal to CURRENT_VERSION.
     */
    private static final int MODULE_VERSION_1 = 1;
    private static final String TAG = "SceneIntentCache";

    /**
     * Seven columns and no declared primary key, so the schema itself does not stop two rows from
     * sharing a scene_id.
     */
    private Schema createDataCacheTableSchema() {
        return Schema.create("tbl_sys_scene_to_intent_mapping")
                .addColumn("id").integer()
                .addColumn("scene_id").text()
                .addColumn("intent_id").text()
                .addColumn("scene_name").text()
                .addColumn("intent_name").text()
                .addColumn("priority").integer()
                .addColumn("intent_type").text();
    }

    private static Database getDatabase() {
        return ComponentAware.getComponent(Database.class);
    }

    private ModuleVersionManager getModuleVersionManager() {
        return ComponentAware.getComponent(ModuleVersionManager.class);
    }

    /**
     * Chain up to CURRENT_VERSION whose only step creates the table when it is missing.
     */
    private Map<Integer, Upgrader> getUpGraders() {
        return Upgrader.UpgradeChainBuilder.create().to(CURRENT_VERSION)
                .with(getDatabase())
                .then(Upgraders.createTableIfAbsent(createDataCacheTableSchema())).buildUpgraders();
    }

    /**
     * deleteScene
     *
     * @param sceneId sceneId
     * @return 删除结果
     */
    public long deleteScene(String sceneId) {
        // A null or empty sceneId returns -1 before any database call.
        if (TextUtils.isEmpty(sceneId)) {
            Logger.warn(TAG, "deleteScene: sceneId should not be empty");
            return -1;
        }
        QueryCondition queryCondition = QueryCondition
                .builder()
                .param("scene_id")
                .equalTo()
                .arg(sceneId);

        // Removes every row with this scene_id and returns the Database.delete result.
        long deleteResult = getDatabase().delete("tbl_sys_scene_to_intent_mapping",
                queryCondition.asSql(),
                queryCondition.getArgs()
        );
        Logger.debug(TAG, "deleteScene deleteResult %s", deleteResult);
        return deleteResult;
    }

    @Override
    protected void doInit() {
        getModuleVersionManager().upgrade("tbl_sys_scene_to_intent_mapping", MODULE_VERSION_1,
                getUpGraders());
    }

    /**
     * Adds one row as given. Null values return -1; otherwise the database result, including a -1,
     * is passed straight back for insertOrUpdate to act on.
     */
    public long insert(ContentValues values) {
        if (null == values) {
            Logger.warn(TAG, "insertOrUpdate ContentValues should not be null");
            return -1;
        }
        return getDatabase().insert("tbl_sys_scene_to_intent_mapping",
                new AndroidColumnValues(values));
    }

    /**
     * Handles each value in order and sums the per-row results. Example: if three inserts return
     * 5, 6 and -1, the third value is retried with update; if that update returns 2, the total is
     * 13. A null element makes both insert and update return -1, adding -2. A null list returns -1
     * and an empty list returns 0.
     */
    public long insertOrUpdate(List<ContentValues> values) {
        if (null == values) {
            Logger.warn(TAG, "insertOrUpdate ContentValues List should not be null");
            return -1;
        }
        long result = 0;
        for (ContentValues value : values) {
            long insertResult = insert(value);
            if (insertResult == -1) {
                // The fallback matches on scene_id alone, so it rewrites every row of that scene
                // with these values.
                insertResult = update(value);
            }
            result += insertResult;
        }
        return result;
    }

    @Override
    public long insertNotSupported(String s, ContentValues contentValues) {
        Logger.warn(TAG, "unsupported method insertWithConflict");
        return 0;
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        return new Object[0];
    }

    /**
     * Returns all rows mapped to SceneIntent.
     */
    public List<SceneIntent> queryAll() {
        QueryCondition queryCondition = QueryCondition
                .builder()
                .selectAllFrom()
                .table("tbl_sys_scene_to_intent_mapping");

        Map<String, SceneIntent> resultMap =
                getDatabase().rowQuery(queryCondition.asSql(), queryCondition.getArgs(),
                        new SceneRowMapper());
        return new ArrayList<>(resultMap.values());
    }

    public List<SceneIntent> queryBySceneId(String sceneId) {
        return querySome("scene_id", sceneId);
    }

    /**
     * Equality lookup on one column: column is used as the parameter name as given, and key is
     * bound as its argument. If either is empty, an empty list is returned without a query.
     */
    public List<SceneIntent> querySome(String column, String key) {
        if (TextUtils.isEmpty(column) || TextUtils.isEmpty(key)) {
            Logger.warn(TAG, "querySome: column or value should not be empty");
            return new ArrayList<>(0);
        }
        QueryCondition queryCondition = QueryCondition
                .builder()
                .selectAllFrom()
                .table("tbl_sys_scene_to_intent_mapping")
                .where()
                .param(column)
                .equalTo()
                .arg(key);

        Map<String, SceneIntent> resultMap =
                getDatabase().rowQuery(queryCondition.asSql(), queryCondition.getArgs(),
                        new SceneRowMapper());
        return new ArrayList<>(resultMap.values());
    }

    /**
     * Updates every row whose scene_id equals the one in values. Null values, or values without a
     * scene_id, return -1 before the database is touched.
     */
    public long update(ContentValues values) {
        if (null == values) {
            Logger.warn(TAG, "update ContentValues should not be null");
            return -1;
        }

        String sceneId = values.getAsString("scene_id");

        if (TextUtils.isEmpty(sceneId)) {
            Logger.warn(TAG, "update sceneId should not be null");
            return -1;
        }

        QueryCondition queryCondition = QueryCondition
                .builder()
                .param("scene_id")
                .equalTo()
                .arg(sceneId);

        return getDatabase().update("tbl_sys_scene_to_intent_mapping",
                new AndroidColumnValues(values),
                queryCondition.asSql(),
                queryCondition.getArgs()
        );
    }

    private static class SceneRowMapper implements
            RowMapper<SceneIntent> {
        /**
         * These column indices are set by init from the result's column names and read by mapRow
         * for each row, so init must run first.
         */
        private int idColumn;

        private int sceneIdColumn;

        private int intentIdColumn;

        private int sceneNameColumn;

        private int intentNameColumn;

        private int priorityColumn;

        private int intentTypeColumn;

        @Override
        public void init(@NonNull RowValues rowValues) {
            idColumn = rowValues.getColumnIndex("id");
            sceneIdColumn = rowValues.getColumnIndex("scene_id");
            intentIdColumn = rowValues.getColumnIndex("intent_id");
            sceneNameColumn = rowValues.getColumnIndex("scene_name");
            intentNameColumn = rowValues.getColumnIndex("intent_name");
            priorityColumn = rowValues.getColumnIndex("priority");
            intentTypeColumn = rowValues.getColumnIndex("intent_type");
        }

        @Override
        public void mapRow(@NonNull RowValues rowValues,
                           @NonNull Map<String, SceneIntent> foundResult)
                throws IntelligenceRuntimeException {
            // id and priority are read as ints, and the other five columns as strings.
            SceneIntent bean = new SceneIntent();
            bean.setId(rowValues.getInt(idColumn));
            bean.setSceneId(rowValues.getString(sceneIdColumn));
            bean.setIntentId(rowValues.getString(intentIdColumn));
            bean.setSceneName(rowValues.getString(sceneNameColumn));
            bean.setIntentName(rowValues.getString(intentNameColumn));
            bean.setPriority(rowValues.getInt(priorityColumn));
            bean.setIntentType(rowValues.getString(intentTypeColumn));
            // Keys each bean by the map's current size so rows never collide; callers use only the
            // values.
            foundResult.put(String.valueOf(foundResult.size()), bean);
        }
    }
}
