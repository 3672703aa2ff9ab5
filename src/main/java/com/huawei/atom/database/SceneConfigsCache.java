/*
 * Stores one JSON configuration map per scene in the table tbl_scene_configs, keyed by sceneId,
 * using the shared device Database component. doInit registers the table with the
 * ModuleVersionManager along with an upgrade chain that creates the table when it is missing, so
 * doInit has to run before the first read or write. Writes go through insertOrUpdate, which looks
 * the scene up with queryBySceneId and then picks insert or update. Reads turn each row back into
 * a SceneConfigsBean through SceneConfigsMapper, which parses the stored configs text into a map.
 * Errors are logged and reported as -1 or an empty list: insert and queryBySceneId catch only
 * IntelligenceRuntimeException, while update and deleteAll catch any Exception.
 */
package com.huawei.atom.database;

import android.text.TextUtils;

import com.huawei.atom.data.SceneConfigsBean;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

public class SceneConfigsCache extends AbstractInitializableComponent {
    /**
     * 当前表Version
     */
    private static final int CURRENT_VERSION = 1;
    /**
     * 当前表名
     */
    private static final String SCENE_CONFIGS_TABLE_NAME = "tbl_scene_configs";
    /**
     * Passed with the table name to ModuleVersionManager.upgrade; it and CURRENT_VERSION are both
     * 1.
     */
    private static final int MODULE_VERSION_1 = 1;
    private static final String TAG = "SceneConfigsCache";

    /**
     * Two text columns with sceneId as primary key, so the table holds at most one row per scene
     * and update below matches at most one row.
     */
    private static Schema createTableSchema() {
        return Schema.create(SCENE_CONFIGS_TABLE_NAME).addColumn("sceneId").text()
                .
                        addColumn("configs").text().primaryKey("sceneId");
    }

    private static Database getDatabase() {
        return ComponentAware.getComponent(Database.class);
    }

    private ModuleVersionManager getModuleVersionManager() {
        return ComponentAware.getComponent(ModuleVersionManager.class);
    }

    /**
     * Rewrites the row whose sceneId matches the bean's, using toContentValues as the new column
     * values. Returns the Database.update result, or -1 for a null bean or any exception. It is
     * reached only through insertOrUpdate, after a row has been found.
     */
    private long update(SceneConfigsBean values) {
        if (null == values) {
            Logger.warn(TAG, "param should not be null");
            return -1;
        }

        try {
            // Builds only the WHERE condition, with no select or table, because update takes the
            // table name separately and needs only asSql and getArgs.
            QueryCondition queryCondition = QueryCondition
                    .builder()
                    .param("sceneId")
                    .equalTo()
                    .arg(values.getSceneId());

            long ret = getDatabase().update(
                    SCENE_CONFIGS_TABLE_NAME,
                    new AndroidColumnValues(values.toContentValues()),
                    queryCondition.asSql(),
                    queryCondition.getArgs()
            );
            Logger.debug(TAG, "update result %s", ret);
            return ret;
        } catch (Exception e) {
            Logger.error(TAG, "update error!");
        }
        return -1;
    }

    /**
     * Reached from SceneConfigsDao.deleteAll. Errors are logged and swallowed, so callers cannot
     * tell whether any rows were removed.
     */
    void deleteAll() {
        try {
            getDatabase().deleteAllFrom(SCENE_CONFIGS_TABLE_NAME);
        } catch (Exception e) {
            Logger.error(TAG, "delete Error!");
        }
    }

    /**
     * Builds an upgrade map up to CURRENT_VERSION whose only step creates the table from
     * createTableSchema when it is missing, then hands it to the ModuleVersionManager under the
     * table's name.
     */
    @Override
    protected void doInit() {
        Map<Integer, Upgrader> upgraderMap = Upgrader.UpgradeChainBuilder.create()
                .to(CURRENT_VERSION)
                .with(getDatabase())
                .then(Upgraders.createTableIfAbsent(createTableSchema())).buildUpgraders();
        getModuleVersionManager().upgrade(SCENE_CONFIGS_TABLE_NAME, MODULE_VERSION_1, upgraderMap);
    }

    /**
     * Adds a new row without checking for an existing sceneId; insertOrUpdate does that check
     * first. Only IntelligenceRuntimeException is mapped to -1, and any other exception from the
     * database reaches the caller.
     */
    long insert(SceneConfigsBean values) {
        if (null == values) {
            Logger.warn(TAG, "values is null.");
            return -1;
        }

        try {
            return getDatabase().insert(SCENE_CONFIGS_TABLE_NAME,
                    new AndroidColumnValues(values.toContentValues()));
        } catch (IntelligenceRuntimeException e) {
            Logger.error(TAG, "insert error.");
            return -1;
        }
    }

    /**
     * Returns -1 for a null bean or an empty sceneId. Example: for sceneId "a", an empty list from
     * queryBySceneId leads to insert, and one or more rows lead to update. The list is empty both
     * when no row exists and when the query failed.
     */
    long insertOrUpdate(SceneConfigsBean sceneConfigsBean) {
        if (null == sceneConfigsBean || TextUtils.isEmpty(sceneConfigsBean.getSceneId())) {
            Logger.warn(TAG, "bean or sceneId is invalid");
            return -1;
        }

        List<SceneConfigsBean> configsList = queryBySceneId(sceneConfigsBean.getSceneId());
        if (configsList.isEmpty()) {
            return this.insert(sceneConfigsBean);
        } else {
            return this.update(sceneConfigsBean);
        }
    }

    /**
     * Returns an empty array, so no dependency keys are declared for initialization.
     */
    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        return new Object[0];
    }

    /**
     * Selects every row with the given sceneId and maps each one through SceneConfigsMapper. Never
     * returns null: the result is an empty list when nothing matches or when the query throws
     * IntelligenceRuntimeException.
     */
    List<SceneConfigsBean> queryBySceneId(String sceneId) {
        QueryCondition queryCondition = QueryCondition
                .builder()
                .selectAllFrom()
                .table(SCENE_CONFIGS_TABLE_NAME)
                .where()
                .param("sceneId")
                .equalTo()
                .arg(sceneId);

        try {
            Map<String, SceneConfigsBean> resultMap =
                    getDatabase()
                            .rowQuery(queryCondition.asSql(), queryCondition.getArgs(),
                                    new SceneConfigsMapper());
            if (null == resultMap || resultMap.isEmpty()) {
                Logger.warn(TAG, "queryBySceneId %s: no result", sceneId);
                return new ArrayList<>(0);
            }
            return new ArrayList<>(resultMap.values());
        } catch (IntelligenceRuntimeException e) {
            Logger.error(TAG, "queryBySceneId error!");
            return new ArrayList<>(0);
        }
    }

    /**
     * Turns one result row into a SceneConfigsBean, parsing the configs column from JSON text into
     * a map.
     */
    private static final class SceneConfigsMapper implements RowMapper<SceneConfigsBean> {
        private int sceneIdIndex;

        private int configsIndex;

        @Override
        public void init(@NonNull RowValues rowValues) {
            // Column positions are looked up once here and reused by mapRow for every row, so init
            // must run before mapRow.
            sceneIdIndex = rowValues.getColumnIndex("sceneId");
            configsIndex = rowValues.getColumnIndex("configs");
        }

        @Override
        public void mapRow(@NonNull RowValues rowValues,
                           @NonNull Map<String, SceneConfigsBean> foundResult) {
            // String.valueOf turns a null column into the text "null". When getJsonObject yields
            // an empty Optional, null is passed on to jsonObjectToMap.
            Map<String, Object> configsMap = JsonUtils.jsonObjectToMap(JsonUtils.getJsonObject(
                    String.valueOf(rowValues.getString(configsIndex))).orElse(null));
            SceneConfigsBean sceneConfigsBean = SceneConfigsBean.builder()
                    .sceneId(rowValues.getString(sceneIdIndex))
                    .configs(configsMap).build();
            // Keys each bean by the map's size before insertion ("0", "1", "2" and so on), so rows
            // never overwrite one another; callers use only the values.
            foundResult.put(String.valueOf(foundResult.size()), sceneConfigsBean);
        }
    }
}
