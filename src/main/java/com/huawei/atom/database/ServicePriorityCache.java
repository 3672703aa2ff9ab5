/*
 * Caches service priority records (id, service, scene, intent, priority) in the table
 * tbl_sys_service_priority. doInit must run first so the version manager can create the table
 * through the one-step upgrade chain. Rows are written with insert, update keyed on scene_id, or a
 * batch that tries insert and falls back to update. Rows are removed by id and read back, either
 * all or by scene_id, through SceneRowMapper into ServicePriority objects.
 */
package com.huawei.atom.database;

import android.content.ContentValues;
import android.text.TextUtils;

import com.huawei.atom.data.ServicePriority;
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
 * service priority cache
 *
 */
public class ServicePriorityCache extends AbstractInitializableComponent implements DsCommonDB {
    private static final String TAG = "ServicePriorityCache";
    /**
     * Equals MODULE_VERSION_1, the only step in the chain built by getUpGraders.
     */
    private static final int CURRENT_VERSION = 1;
    private static final int MODULE_VERSION_1 = 1;

    /**
     * All five columns are text, including priority, and no column is declared as a key in this
     * schema.
     */
    private Schema createDataCacheTableSchema() {
        return Schema.create("tbl_sys_service_priority")
                .addColumn("id").text()
                .addColumn("service_id").text()
                .addColumn("scene_id").text()
                .addColumn("intent_id").text()
                .addColumn("priority").text();
    }

    private static Database getDatabase() {
        return ComponentAware.getComponent(Database.class);
    }

    private ModuleVersionManager getModuleVersionManager() {
        return ComponentAware.getComponent(ModuleVersionManager.class);
    }

    private Map<Integer, Upgrader> getUpGraders() {
        return Upgrader.UpgradeChainBuilder.create()
                .to(MODULE_VERSION_1).with(getDatabase())
                .then(Upgraders.createTableIfAbsent(createDataCacheTableSchema()))
                .buildUpgraders();
    }

    /**
     * Per-row step for the batch method. It tries insert first and applies an update keyed on
     * scene_id only when insert reports exactly -1. This is the reverse of the order ServiceCache
     * uses.
     */
    private long insertOrUpdateResult(ContentValues contentValues) {
        if (contentValues == null) {
            Logger.warn(TAG, "insertOrUpdateResult ContentValues should not be null");
            return -1;
        }
        long insertResult = insert(contentValues);
        // Only -1 triggers the fallback. A null row never reaches here, and any other negative
        // insert result is returned unchanged.
        if (insertResult == -1) {
            insertResult = update(contentValues);
        }
        return insertResult;
    }

    /**
     * delete service priority with id
     *
     * @param id service priority id
     * @return delete result, >= 0：success，< 0：fail
     */
    public long deleteById(String id) {
        // The logged and checked value is the id column, despite the scene wording in the
        // messages.
        Logger.info(TAG, "delete sceneId(%s) with businessId(%s)", id);
        long deleteResult = -1;

        // An empty or null id returns -1 without touching the database.
        if (TextUtils.isEmpty(id)) {
            Logger.warn(TAG, "deleteScene: sceneId should not be empty");
            return deleteResult;
        }

        // Deletes by the id column, unlike update, which matches scene_id.
        QueryCondition queryCondition = QueryCondition.builder().param("id").equalTo().arg(id);
        deleteResult = getDatabase().delete("tbl_sys_service_priority",
                queryCondition.asSql(), queryCondition.getArgs());
        Logger.debug(TAG, "deleteById deleteResult %s", deleteResult);
        return deleteResult;
    }

    @Override
    protected void doInit() {
        ModuleVersionManager moduleVersionManager = getModuleVersionManager();
        // Registers the upgrade chain under this table's name with target version CURRENT_VERSION.
        moduleVersionManager.upgrade("tbl_sys_service_priority", CURRENT_VERSION, getUpGraders());
    }

    /**
     * insert modified content values.
     *
     * @param contentValues modified content values.
     * @return insert result, >= 0：success，< 0：fail
     */
    public long insert(ContentValues contentValues) {
        if (contentValues == null) {
            Logger.warn(TAG, "insert ContentValues should not be null");
            return -1;
        }

        Database database = getDatabase();
        // The ContentValues is wrapped without adding or checking keys, so a row without scene_id
        // can be inserted here but never updated.
        AndroidColumnValues androidColumnValues = new AndroidColumnValues(contentValues);
        return database.insert("tbl_sys_service_priority", androidColumnValues);
    }

    /**
     * insert or update modified content values.
     *
     * @param contentValuesList modified content values.
     * @return insert or update result, >= 0：success，< 0：fail
     */
    public long insertOrUpdate(List<ContentValues> contentValuesList) {
        // A null list gives -1. An empty list gives 0.
        if (contentValuesList == null) {
            Logger.warn(TAG, "insertOrUpdate ContentValues List should not be null");
            return -1;
        }
        long modifyResult = 0;
        for (ContentValues contentValues : contentValuesList) {
            // Per-row results are summed, so a null row or a failed row adds -1. For example,
            // results 1, 1 and -1 give 1.
            modifyResult += insertOrUpdateResult(contentValues);
        }
        return modifyResult;

    }

    @Override
    public long insertNotSupported(String tableName, ContentValues contentValues) {
        Logger.warn(TAG, "unsupported method insertWithConflict");
        return 0;
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        return new Object[0];
    }

    /**
     * return all cached service priorities
     *
     * @return all service priorities
     */
    public List<ServicePriority> queryAll() {
        // Reads every row with no condition. An empty table gives an empty list.
        QueryCondition queryCondition = QueryCondition.builder().selectAllFrom().table("tbl_sys_service_priority");
        return new ArrayList<>(getDatabase().rowQuery(queryCondition.asSql(),
                queryCondition.getArgs(), new SceneRowMapper()).values());
    }

    /**
     * 根据sceneId获取ServicePriority
     *
     * @param sceneId sceneId
     * @return ServicePriority
     */
    public List<ServicePriority> queryBySceneId(String sceneId) {
        List<ServicePriority> servicePriorityList;
        // An empty or null scene id returns a new empty list instead of querying.
        if (TextUtils.isEmpty(sceneId)) {
            Logger.warn(TAG, "queryBySceneId: sceneId should not be empty");
            servicePriorityList = new ArrayList<>(0);
            return servicePriorityList;
        }
        // The scene id is bound through arg rather than written into the SQL text.
        QueryCondition queryCondition = QueryCondition.builder().selectAllFrom()
                .table("tbl_sys_service_priority").where().param("scene_id")
                .equalTo().arg(sceneId);
        return new ArrayList<>(getDatabase().rowQuery(queryCondition.asSql(),
                queryCondition.getArgs(), new SceneRowMapper()).values());
    }

    /**
     * update service priority
     *
     * @param contentValues service priority column values, must contain the scene id
     * @return update result, >= 0：success，< 0：fail
     */
    public long update(ContentValues contentValues) {
        if (contentValues == null) {
            Logger.warn(TAG, "update ContentValues should not be null");
            return -1;
        }

        long updateResult = -1;
        // The key is taken from the values being written, so scene_id is required here even though
        // the table also has an id column.
        String sceneId = contentValues.getAsString("scene_id");
        if (TextUtils.isEmpty(sceneId)) {
            Logger.warn(TAG, "update sceneId should not be empty");
            return updateResult;
        }

        Database database = getDatabase();
        AndroidColumnValues androidColumnValues = new AndroidColumnValues(contentValues);
        // Matching on scene_id alone changes every priority row of that scene. For example, two
        // rows in scene "s1" both get priority "3" from {scene_id:"s1", priority:"3"}.
        QueryCondition queryCondition = QueryCondition.builder()
                .param("scene_id").equalTo().arg(sceneId);
        updateResult = database.update("tbl_sys_service_priority", androidColumnValues,
                queryCondition.asSql(), queryCondition.getArgs());

        Logger.debug(TAG, "update updateResult %s", updateResult);
        return updateResult;
    }

    /**
     * Maps priority rows, resolving the five column positions once in init and reading them in
     * mapRow.
     */
    private static class SceneRowMapper implements RowMapper<ServicePriority> {
        private int idColumn;
        private int serviceIdColumn;
        private int sceneIdColumn;
        private int intentIdColumn;
        private int priorityColumn;

        @Override
        public void init(@NonNull RowValues rowValues) {
            // mapRow depends on these stored indices. Without init they stay at 0 and every field
            // would read the first column.
            idColumn = rowValues.getColumnIndex("id");
            serviceIdColumn = rowValues.getColumnIndex("service_id");
            sceneIdColumn = rowValues.getColumnIndex("scene_id");
            intentIdColumn = rowValues.getColumnIndex("intent_id");
            priorityColumn = rowValues.getColumnIndex("priority");
        }

        @Override
        public void mapRow(@NonNull RowValues rowValues, @NonNull Map<String, ServicePriority> foundResult)
                throws IntelligenceRuntimeException {
            ServicePriority servicePriority = new ServicePriority();
            servicePriority.setId(rowValues.getString(idColumn));
            servicePriority.setServiceId(rowValues.getString(serviceIdColumn));
            servicePriority.setSceneId(rowValues.getString(sceneIdColumn));
            servicePriority.setIntentId(rowValues.getString(intentIdColumn));
            servicePriority.setPriority(rowValues.getString(priorityColumn));
            // Keys are "0", "1", "2" and so on, by the count already mapped, so rows with equal
            // ids or scenes are all kept.
            foundResult.put(String.valueOf(foundResult.size()), servicePriority);
        }
    }
}
