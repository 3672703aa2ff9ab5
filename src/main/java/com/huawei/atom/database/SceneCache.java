/*
 * Keeps scene records (id, name, type) in tbl_sys_scene, keyed by scene_id, using the shared
 * Database component; doInit creates the table through the module version manager. Writes try an
 * insert first: insertOrUpdate falls back to an update by scene_id when insert returns -1. The
 * batch overload and the builder overload both pass through that single-values method. Reads turn
 * rows into Scene objects via SceneRowMapper, and since no method here catches database errors,
 * those reach the caller.
 */
package com.huawei.atom.database;

import android.content.ContentValues;
import android.text.TextUtils;

import com.huawei.atom.data.Scene;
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
 * 场景信息缓存
 */
public class SceneCache extends AbstractInitializableComponent implements DsCommonDB {
    private static final String TAG = "SceneCache";

    private static final int MODULE_VERSION_1 = 1;

    private static final int CURRENT_VERSION = MODULE_VERSION_1;

    private static final String ID = "id";

    /**
     * scene_id is the only primary-key column, so the table holds at most one row per scene.
     */
    private Schema createDataCacheTableSchema() {
        return Schema.create("tbl_sys_scene")
                .addColumn(ID).integer()
                .addColumn("scene_id").text()
                .addColumn("scene_name").text()
                .addColumn("scene_type").text()
                .primaryKey("scene_id");
    }

    private static Database getDatabase() {
        return ComponentAware.getComponent(Database.class);
    }

    private ModuleVersionManager getModuleVersionManager() {
        return ComponentAware.getComponent(ModuleVersionManager.class);
    }

    /**
     * The single step to version 1 creates the table if it is absent; doInit hands this chain to
     * the version manager under the table name.
     */
    private Map<Integer, Upgrader> getUpGraders() {
        return Upgrader.UpgradeChainBuilder.create()
                .to(MODULE_VERSION_1)
                .with(getDatabase())
                .then(Upgraders.createTableIfAbsent(createDataCacheTableSchema()))
                .buildUpgraders();
    }

    /**
     * 根据场景Id删除数据
     *
     * @param sceneId 场景Id
     * @return 删除的行数
     */
    public long deleteScene(String sceneId) {
        Logger.debug(TAG, "delete sceneId(%s) with businessId(%s)", sceneId);
        // An empty id returns -1 before any delete, so the WHERE clause always names a single
        // scene.
        if (TextUtils.isEmpty(sceneId)) {
            Logger.warn(TAG, "deleteScene: sceneId should not be empty");
            return -1;
        }

        // scene_id is the primary key, so this condition matches at most one row.
        QueryCondition cor = QueryCondition.builder()
                .param("scene_id").equalTo().arg(sceneId);
        long deleteResult = getDatabase().delete("tbl_sys_scene",
                cor.asSql(), cor.getArgs());

        Logger.debug(TAG, "deleteScene deleteResult %s", deleteResult);
        return deleteResult;
    }

    @Override
    protected void doInit() {
        Logger.debug(TAG, "init scene cache.");
        getModuleVersionManager().upgrade("tbl_sys_scene",
                CURRENT_VERSION, getUpGraders());
    }

    /**
     * Inserts with no existence check; a null argument returns -1, and insertOrUpdate takes -1
     * from here as its cue to update instead.
     */
    public long insert(ContentValues values) {
        if (values == null) {
            Logger.warn(TAG, "values ContentValues should not be null");
            return -1;
        }
        return getDatabase().insert("tbl_sys_scene",
                new AndroidColumnValues(values));
    }

    /**
     * 存储或更新场景信息
     *
     * @param sceneValues 场景信息
     * @return 各条操作结果之和
     */
    public long insertOrUpdate(List<ContentValues> sceneValues) {
        // A null list returns -1 and an empty list returns 0; otherwise the per-entry results are
        // summed, so a -1 from a rejected entry lowers the total, e.g. results 5 and -1 give 4.
        if (sceneValues == null) {
            Logger.warn(TAG, "insertOrUpdate ContentValues List should not be null");
            return -1;
        }

        long insertResult = 0;
        for (ContentValues values : sceneValues) {
            insertResult += insertOrUpdate(values);
        }
        return insertResult;
    }

    /**
     * Required by DsCommonDB; here it only logs and returns 0 without writing anything.
     */
    @Override
    public long insertNotSupported(String tableName, ContentValues values) {
        Logger.warn(TAG, "unsupported method insertWithConflict");
        return 0;
    }

    /**
     * Declares no components that must be initialized before this one.
     */
    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        return new Object[0];
    }

    public List<Scene> queryAll() {
        QueryCondition sql = QueryCondition.builder()
                .selectAllFrom()
                .table("tbl_sys_scene");
        Map<String, Scene> result = getDatabase().rowQuery(sql.asSql(),
                sql.getArgs(), new SceneRowMapper());
        return new ArrayList<>(result.values());
    }

    public List<Scene> queryBySceneId(String sceneId) {
        // An empty id returns an empty list without querying; otherwise the primary-key match
        // yields zero or one scene.
        if (TextUtils.isEmpty(sceneId)) {
            Logger.warn(TAG, "queryBySceneId: sceneId should not be empty");
            return new ArrayList<>(0);
        }
        QueryCondition sql = QueryCondition.builder()
                .selectAllFrom()
                .table("tbl_sys_scene")
                .where()
                .param("scene_id").equalTo().arg(sceneId);
        Map<String, Scene> result = getDatabase().rowQuery(sql.asSql(),
                sql.getArgs(), new SceneRowMapper());
        return new ArrayList<>(result.values());
    }

    /**
     * 更新
     *
     * @param values 值
     * @return long
     */
    public long update(ContentValues values) {
        if (values == null) {
            Logger.warn(TAG, "update ContentValues should not be null");
            return -1;
        }
        // scene_id is read from the values to build the WHERE clause, so values without it are
        // rejected with -1; the full values, id included, are written over the matching row.
        String sceneId = values.getAsString("scene_id");
        if (TextUtils.isEmpty(sceneId)) {
            Logger.warn(TAG, "update sceneId should not be null");
            return -1;
        }
        QueryCondition cor = QueryCondition.builder()
                .param("scene_id").equalTo().arg(sceneId);
        long updateResult = getDatabase().update("tbl_sys_scene",
                new AndroidColumnValues(values), cor.asSql(), cor.getArgs());

        Logger.debug(TAG, "update updateResult %s", updateResult);
        return updateResult;
    }

    /**
     * 插入或更新
     *
     * @param values 值
     * @return long
     */
    public long insertOrUpdate(ContentValues values) {
        if (values == null) {
            Logger.warn(TAG, "insertOrUpdate ContentValues should not be null");
            return -1;
        }
        // Insert is tried first, and only a result of exactly -1 triggers the update by scene_id;
        // any other insert result is returned unchanged.
        long insertResult = insert(values);
        return insertResult == -1 ? update(values) : insertResult;
    }

    /**
     * 插入或更新
     *
     * @param sceneId   场景Id
     * @param sceneName 场景名称
     * @param sceneType 场景类型
     * @return long 插入的结果
     */
    public long insertOrUpdate(String sceneId, String sceneName, String sceneType) {
        // Only the id is required; name and type may be empty and pass through the Scene builder
        // and toContentValues into the same insert-then-update path.
        if (TextUtils.isEmpty(sceneId)) {
            Logger.warn(TAG, "sceneId should not be empty");
            return -1;
        }

        Scene scene = Scene.builder()
                .sceneId(sceneId)
                .sceneName(sceneName)
                .sceneType(sceneType)
                .build();

        return insertOrUpdate(scene.toContentValues());
    }

    private static class SceneRowMapper implements RowMapper<Scene> {
        private int sceneIdColumn;

        private int sceneNameColumn;

        private int sceneTypeColumn;

        @Override
        public void init(@NonNull RowValues rowValues) {
            sceneIdColumn = rowValues.getColumnIndex("scene_id");
            sceneNameColumn = rowValues.getColumnIndex("scene_name");
            sceneTypeColumn = rowValues.getColumnIndex("scene_type");
        }

        @Override
        public void mapRow(@NonNull RowValues rowValues,
                           @NonNull Map<String, Scene> foundResult)
                throws IntelligenceRuntimeException {
            Scene scene = Scene.builder()
                    .sceneId(rowValues.getString(sceneIdColumn))
                    .sceneName(rowValues.getString(sceneNameColumn))
                    .sceneType(rowValues.getString(sceneTypeColumn))
                    .build();
            // Keys come from the map's size ("0", "1", ...), so each row gets its own slot.
            foundResult.put(String.valueOf(foundResult.size()), scene);
        }
    }
}
