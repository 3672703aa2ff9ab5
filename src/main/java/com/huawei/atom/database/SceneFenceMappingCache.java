/*
 * Keeps mappings from a scene and fence key to a task id in tbl_scene_fence_mapping on the shared
 * device Database, with scene_id plus fence_key as a composite key. doInit registers the table
 * with ModuleVersionManager along with an upgrade chain that creates the table when it is absent.
 * insertOrUpdate looks the pair up with the two-key query and then calls the private insert or
 * update. The other queries return every matching row as a SceneFenceMappingBean built by
 * SceneFenceMappingRowMapper. insertOrUpdate and deleteAll are synchronized on the instance, so on
 * one instance a store and a delete cannot interleave; the queries are not synchronized.
 */
package com.huawei.atom.database;

import android.content.ContentValues;
import android.text.TextUtils;

import com.huawei.atom.data.SceneFenceMappingBean;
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
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

import org.apache.commons.collections4.CollectionUtils;

public class SceneFenceMappingCache extends AbstractInitializableComponent implements DsCommonDB {
    /**
     * 当前表Version
     */
    private static final int CURRENT_VERSION = 1;
    /**
     * Passed with the table name to ModuleVersionManager.upgrade; it and CURRENT_VERSION are both
     * 1.
     */
    private static final int MODULE_VERSION_1 = 1;
    private static final String TAG = "SceneFenceMappingCache";

    /**
     * Composite primary key (scene_id, fence_key): a scene may map to many fences, but each pair
     * has at most one task_id row.
     */
    private Schema createDataCacheTableSchema() {
        return Schema.create("tbl_scene_fence_mapping")
                .addColumn("scene_id").text()
                .addColumn("fence_key").text()
                .addColumn("task_id").text()
                .primaryKey("scene_id", "fence_key");
    }

    private static Database getDatabase() {
        return ComponentAware.getComponent(Database.class);
    }

    private ModuleVersionManager getModuleVersionManager() {
        return ComponentAware.getComponent(ModuleVersionManager.class);
    }

    /**
     * Chain up to CURRENT_VERSION whose only step creates the table from
     * createDataCacheTableSchema when it is missing.
     */
    private Map<Integer, Upgrader> getUpGraders() {
        return Upgrader.UpgradeChainBuilder.create().to(CURRENT_VERSION)
                .with(getDatabase())
                .then(Upgraders.createTableIfAbsent(createDataCacheTableSchema())).buildUpgraders();
    }

    /**
     * Writes values as a new row and returns the Database.insert result, or -1 for null values or
     * any exception. insertOrUpdate calls it only after the pair was not found.
     */
    private long insert(ContentValues values) {
        if (null == values) {
            Logger.warn(TAG, "insert ContentValues should not be null");
            return -1;
        }
        long ret;
        try {
            ret = getDatabase().insert("tbl_scene_fence_mapping",
                    new AndroidColumnValues(values));
            return ret;
        } catch (Exception e) {
            Logger.error(TAG, "insert Error!");
        }
        return -1;
    }

    /**
     * Rewrites the row that matches both scene_id and fence_key, read back out of values, so
     * values must carry both keys. Returns -1 for null values or any exception.
     */
    private long update(ContentValues values) {
        if (null == values) {
            Logger.warn(TAG, "update ContentValues should not be null");
            return -1;
        }

        String sceneId = values.getAsString("scene_id");
        String fenceKey = values.getAsString("fence_key");

        try {
            // Builds only the condition part; the table name goes to update separately.
            QueryCondition queryCondition = QueryCondition
                    .builder()
                    .param("scene_id")
                    .equalTo()
                    .arg(sceneId)
                    .and()
                    .param("fence_key")
                    .equalTo()
                    .arg(fenceKey);

            long ret = getDatabase().update(
                    "tbl_scene_fence_mapping",
                    new AndroidColumnValues(values),
                    queryCondition.asSql(),
                    queryCondition.getArgs()
            );
            return ret;
        } catch (Exception e) {
            Logger.error(TAG, "update Error!");
        }
        return -1;
    }

    /**
     * Empties the table; errors are only logged.
     */
    synchronized void deleteAll() {
        try {
            getDatabase().deleteAllFrom("tbl_scene_fence_mapping");
        } catch (Exception e) {
            Logger.error(TAG, "delete Error!");
        }
    }

    @Override
    protected void doInit() {
        Logger.debug(TAG, "init scene cache.");
        getModuleVersionManager().upgrade("tbl_scene_fence_mapping", MODULE_VERSION_1,
                getUpGraders());
    }

    /**
     * Returns -1 for a null bean or one that fails isValid. Example: storing (s1, f1, t2) when
     * (s1, f1, t1) exists finds that row and updates task_id to t2; with no such row the lookup is
     * empty and the pair is inserted. Because the method is synchronized, the lookup and the write
     * run as one step with respect to other calls of this method and deleteAll.
     */
    synchronized long insertOrUpdate(SceneFenceMappingBean bean) {
        if (null == bean || !bean.isValid()) {
            Logger.warn(TAG, "insertOrUpdate: param is empty");
            return -1;
        }

        Optional<SceneFenceMappingBean> existBeanOptional =
                query(bean.getSceneId(), bean.getFenceKey());
        if (existBeanOptional.isPresent()) {
            return update(bean.toContentValues());
        } else {
            return insert(bean.toContentValues());
        }
    }

    /**
     * Returns 0 and logs a warning; nothing is written.
     */
    @Override
    public long insertNotSupported(String s, ContentValues values) {
        Logger.warn(TAG, "unsupported method insertWithConflict");
        return 0;
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        return new Object[0];
    }

    /**
     * Selects rows whose scene_id is in the set through an IN clause. A null or empty set returns
     * an empty list without touching the database. Exceptions from rowQuery are not caught here.
     */
    List<SceneFenceMappingBean> query(Set<String> sceneIdSet) {
        if (CollectionUtils.isEmpty(sceneIdSet)) {
            Logger.warn(TAG, "query: sceneIdSet empty");
            return new ArrayList<>(0);
        }
        QueryCondition queryCondition = QueryCondition
                .builder()
                .selectAllFrom()
                .table("tbl_scene_fence_mapping")
                .where()
                .param("scene_id")
                .in(sceneIdSet);

        Map<String, SceneFenceMappingBean> results =
                getDatabase().rowQuery(queryCondition.asSql(), queryCondition.getArgs(),
                        new SceneFenceMappingRowMapper());
        return new ArrayList<>(results.values());
    }

    /**
     * Returns every row of the table; exceptions from rowQuery propagate to the caller.
     */
    List<SceneFenceMappingBean> queryAll() {
        QueryCondition queryCondition = QueryCondition
                .builder()
                .selectAllFrom()
                .table("tbl_scene_fence_mapping");

        Map<String, SceneFenceMappingBean> results =
                getDatabase().rowQuery(queryCondition.asSql(), queryCondition.getArgs(),
                        new SceneFenceMappingRowMapper());
        return new ArrayList<>(results.values());
    }

    /**
     * Returns all fence mappings of one scene; an empty sceneId gives an empty list. As in the set
     * query, exceptions are not caught.
     */
    List<SceneFenceMappingBean> query(String sceneId) {
        if (TextUtils.isEmpty(sceneId)) {
            Logger.warn(TAG, "query: sceneId empty");
            return new ArrayList<>(0);
        }

        QueryCondition queryCondition = QueryCondition
                .builder()
                .selectAllFrom()
                .table("tbl_scene_fence_mapping")
                .where()
                .param("scene_id")
                .equalTo()
                .arg(sceneId);

        Map<String, SceneFenceMappingBean> results =
                getDatabase().rowQuery(queryCondition.asSql(), queryCondition.getArgs(),
                        new SceneFenceMappingRowMapper());
        return new ArrayList<>(results.values());
    }

    /**
     * Looks up the single row for a scene and fence pair; if either key is empty, the result is
     * Optional.empty().
     */
    Optional<SceneFenceMappingBean> query(String sceneId, String fenceKey) {
        if (TextUtils.isEmpty(sceneId) || TextUtils.isEmpty(fenceKey)) {
            Logger.warn(TAG, "sceneId or fenceKey empty for query.");
            return Optional.empty();
        }

        QueryCondition queryCondition = QueryCondition
                .builder()
                .selectAllFrom()
                .table("tbl_scene_fence_mapping")
                .where()
                .param("scene_id")
                .equalTo()
                .arg(sceneId)
                .and()
                .param("fence_key")
                .equalTo()
                .arg(fenceKey);

        try {
            Map<String, SceneFenceMappingBean> results =
                    getDatabase().rowQuery(queryCondition.asSql(), queryCondition.getArgs(),
                            new SceneFenceMappingRowMapper());
            // When no row matches, get(0) on the empty list throws, and the catch turns that into
            // Optional.empty() after logging "query Error!". insertOrUpdate reads this as a new
            // pair. The composite key allows at most one match.
            return Optional.ofNullable(new ArrayList<>(results.values()).get(0));
        } catch (Exception e) {
            Logger.error(TAG, "query Error!");
            return Optional.empty();
        }
    }

    /**
     * Builds one SceneFenceMappingBean per row from the row's three text columns.
     */
    private static class SceneFenceMappingRowMapper implements
            RowMapper<SceneFenceMappingBean> {
        private int sceneIdColumn;

        private int fenceKeyColumn;

        private int taskIdColumn;

        @Override
        public void init(@NonNull RowValues rowValues) {
            // Indices are resolved here and reused by mapRow for each row, so init must run before
            // mapRow.
            sceneIdColumn = rowValues.getColumnIndex("scene_id");
            fenceKeyColumn = rowValues.getColumnIndex("fence_key");
            taskIdColumn = rowValues.getColumnIndex("task_id");
        }

        @Override
        public void mapRow(@NonNull RowValues rowValues,
                           @NonNull Map<String, SceneFenceMappingBean> foundResult)
                throws IntelligenceRuntimeException {
            SceneFenceMappingBean bean = new SceneFenceMappingBean(
                    rowValues.getString(sceneIdColumn),
                    rowValues.getString(fenceKeyColumn),
                    rowValues.getString(taskIdColumn));
            // Keys each bean by the current map size ("0", "1", ...) so every row gets its own
            // entry; callers keep only the values.
            foundResult.put(String.valueOf(foundResult.size()), bean);
        }
    }
}
