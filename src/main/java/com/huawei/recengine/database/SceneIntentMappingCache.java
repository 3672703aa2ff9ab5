/*
 * Stores scene-to-intent mappings in a device database table keyed by scene id plus sub-domain;
 * each row also carries a domain and a comma-separated intent list. doInit creates the table
 * through the module version manager. saveMapping checks for an existing row with queryMapping and
 * then updates or inserts it. queryBySceneId returns every sub-domain row of one scene, rebuilt by
 * SceneIntentMappingRowMapper.
 */
package com.huawei.recengine.database;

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
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;
import com.huawei.recengine.data.SceneIntentMapping;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.NonNull;

public class SceneIntentMappingCache extends AbstractInitializableComponent {
    private static final String tag = "SceneIntentMappingCache";

    private static final int version = 1;

    private static final int schemaVersion = 1;

    private static final String tableName = "tbl_scene_intent_mapping";

    /**
     * Returns the first row for the scene and sub-domain pair; both form the primary key, so there
     * is at most one. Any query exception is logged and turned into an empty Optional, which
     * saveMapping treats as no existing row.
     */
    private Optional<SceneIntentMapping.Mapping> queryMapping(
            String sceneId, String subDomain) {
        try {
            QueryCondition queryCondition = QueryCondition.builder()
                    .selectAllFrom().table(tableName)
                    .where().param("scene_id").equalTo().arg(sceneId)
                    .and().param("subDomain").equalTo().arg(subDomain);

            List<SceneIntentMapping.Mapping> queryMappings = new ArrayList<>(
                    getDatabase().rowQuery(queryCondition.asSql(),
                            queryCondition.getArgs(), new SceneIntentMappingRowMapper()).values());
            if (queryMappings.isEmpty()) {
                return Optional.empty();
            }
            return Optional.ofNullable(queryMappings.get(0));
        } catch (Exception e) {
            Logger.error(tag, "query error for learningKey:%s", sceneId);
            return Optional.empty();
        }
    }

    /**
     * The composite primary key lets one scene hold several rows, one per sub-domain; a second
     * write for the same pair has to go through update.
     */
    private Schema createDataCacheTableSchema() {
        return Schema.create(tableName).addColumn("scene_id").text()
                .addColumn("domain").text()
                .addColumn("subDomain").text()
                .addColumn("intents").primaryKey("scene_id", "subDomain");
    }

    private static Database getDatabase() {
        return ComponentAware. getComponent(Database.class);
    }

    private ModuleVersionManager getModuleVersionManager() {
        return ComponentAware.getComponent(ModuleVersionManager.class);
    }

    /**
     * One step to schema version 1: create the table from the schema above if it does not exist.
     */
    private Map<Integer, Upgrader> getUpGraders() {
        return Upgrader.UpgradeChainBuilder.create()
                .to(schemaVersion).with(getDatabase())
                .then(Upgraders.createTableIfAbsent(createDataCacheTableSchema())).buildUpgraders();
    }

    private long insert(ContentValues value) {
        /// 插入数据
        return getDatabase().insert(tableName, new AndroidColumnValues(value));
    }

    /**
     * The update matches on scene_id and subDomain, so it rewrites only that one row with these
     * values.
     */
    private long update(ContentValues value) {
        String sceneId= value.getAsString("scene_id");
        String subDomain = value.getAsString("subDomain");
        // Only the scene id is checked here; saveMapping has already rejected an empty sub-domain
        // before it calls update.
        if (TextUtils.isEmpty(sceneId)) {
            return -1;
        }

        QueryCondition condition = QueryCondition.builder()
                .param("scene_id").equalTo().arg(sceneId)
                .and().param("subDomain").equalTo().arg(subDomain);

        return getDatabase().update(tableName, new AndroidColumnValues(value),
                condition.asSql(), condition.getArgs());
    }

    /**
     * Synchronized so the existence check and the write of one call are not interleaved with
     * another saveMapping on the same instance. Returns -1 when the mapping, its scene id or its
     * sub-domain is missing, otherwise the result of update or insert.
     */
    synchronized long saveMapping(SceneIntentMapping.Mapping mapping) {
        // 校验
        if (mapping == null || StringUtils.isEmpty(mapping.getSceneId())
                || StringUtils.isEmpty(mapping.getSubDomain())) {
            Logger.warn(tag, "mapping is null.");
            return -1;
        }

        ContentValues values = mapping.toContentValues();
        if (queryMapping(mapping.getSceneId(), mapping.getSubDomain()).isPresent()) {
            return update(values);
        }

        return insert(values);
    }

    /**
     * Returns all rows for the scene, one per sub-domain, in a new list; an empty id, no rows or a
     * query exception each give an empty list.
     */
    List<SceneIntentMapping.Mapping> queryBySceneId(String sceneId) {
        if (TextUtils.isEmpty(sceneId)) {
            Logger.warn(tag, "The sceneId should not be empty.");
            return new ArrayList<>(0);
        }

        try {
            QueryCondition queryCondition = QueryCondition.builder()
                    .selectAllFrom().table(tableName).where().param("scene_id").equalTo().arg(sceneId);

            return new ArrayList<>(getDatabase().rowQuery(queryCondition.asSql(),
                    queryCondition.getArgs(), new SceneIntentMappingRowMapper()).values());
        } catch (Exception e) {
            Logger.error(tag, "query error for learningKey:%s", sceneId);
        }

        return new ArrayList<>(0);
    }

    void deleteAll() {
        Logger.info(tag, "delete all ");
        try {
            getDatabase().deleteAllFrom(tableName);
        } catch (Exception e) {
            Logger.error(tag, "delete Error!");
        }
    }

    @Override
    protected void doInit() {
        getModuleVersionManager().upgrade(tableName, version, getUpGraders());
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        return new Object[0];
    }

    /**
     * Column indexes are resolved once in init and reused for every row.
     */
    private static class SceneIntentMappingRowMapper
            implements RowMapper<SceneIntentMapping.Mapping> {
        private int sceneIdIndex;

        private  int domainIndex;

        private int subDomainIndex;

        private int intentsIndex;

        @Override
        public void init(@NonNull RowValues rowValues) {
            sceneIdIndex = rowValues.getColumnIndex("scene_id");
            domainIndex = rowValues.getColumnIndex("domain");
            subDomainIndex = rowValues.getColumnIndex("subDomain");
            intentsIndex = rowValues.getColumnIndex("intents");
        }

        @Override
        public void mapRow(@NonNull RowValues rowValues, @NonNull Map<String,
                SceneIntentMapping.Mapping> foundResult) throws IntelligenceRuntimeException {
            // The stored intents text is split on commas into a new mutable list, so "a,b,c"
            // becomes [a, b, c] and a value without commas becomes a one-element list.
            SceneIntentMapping.Mapping mapping = SceneIntentMapping.Mapping.builder()
                    .sceneId(rowValues.getString(sceneIdIndex))
                    .domain(rowValues.getString(domainIndex))
                    .subDomain(rowValues.getString(subDomainIndex))
                    .intents(new ArrayList<>(Arrays.asList(
                            rowValues.getString(intentsIndex).split(","))))
                    .build();
            // Keys are the map size at the time of the put, "0", "1", "2" and so on, so every row
            // gets its own entry even when several rows share a scene id.
            foundResult.put(String.valueOf(foundResult.size()), mapping);
        }
    }
}
