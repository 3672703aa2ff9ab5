/*
 * Stores one insert time and an extras string per scene id in its own device-database table;
 * doInit creates the table through a single version 1 upgrade step. insertOrUpdate is the main
 * write path: it validates the id and the time, looks the scene up with queryBySceneId, then calls
 * insert or update. Reads map rows through SceneTimeRowMapper into lists, from which
 * querySceneInsertTime and queryCurrentSceneId derive their values. Every database call outside
 * doInit sits in a catch-all handler that logs the failure and falls back to -1 or an empty list,
 * so errors reach callers as return values rather than exceptions.
 */
package com.huawei.atom.database;

import android.content.ContentValues;
import android.text.TextUtils;

import com.huawei.atom.data.SceneTimeBean;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.component.AbstractInitializableComponent;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.NonNull;

/**
 * Cache class for SceneTimeBean
 *
 */
public class SceneTimeCache extends AbstractInitializableComponent {
    private static final String TAG = "SceneTimeCache";

    private static final int MODULE_VERSION_1 = 1;

    /**
     * Only one version exists, so the upgrade only ever runs the create-table step.
     */
    private static final int CURRENT_VERSION = MODULE_VERSION_1;

    /**
     * scene_id alone is the primary key, so the table holds at most one row per scene;
     * querySceneInsertTime relies on that when it takes the first element.
     */
    private Schema createDataCacheTableSchema() {
        return Schema.create("tbl_scene_time")
                .addColumn("scene_id").text()
                .addColumn("insert_time").integer()
                .addColumn("extras").text()
                .primaryKey("scene_id");
    }

    /**
     * Resolved from the component registry on each call rather than kept in a field.
     */
    private static Database getDatabase() {
        return ComponentAware.getComponent(Database.class);
    }

    private ModuleVersionManager getModuleVersionManager() {
        return ComponentAware.getComponent(ModuleVersionManager.class);
    }

    /**
     * A one-step chain: reaching version 1 creates the table if it is missing.
     */
    private Map<Integer, Upgrader> getUpGraders() {
        return Upgrader.UpgradeChainBuilder.create().to(MODULE_VERSION_1).with(getDatabase())
                .then(Upgraders.createTableIfAbsent(createDataCacheTableSchema())).buildUpgraders();
    }

    /**
     * delete SceneTimeBean with sceneId
     *
     * @param sceneId The scene identifier.
     * @return Returns -1 if there is an error; 0 if there is no data item; otherwise it is a positive integer value.
     */
    public long deleteSceneId(String sceneId) {
        // Empty ids are rejected with -1 before any condition is built or the database is touched.
        if (TextUtils.isEmpty(sceneId)) {
            Logger.warn(TAG, "deleteSceneId: sceneId should not be empty");
            return -1L;
        }
        try {
            QueryCondition criteriaBuilder =
                    QueryCondition.builder().param("scene_id").equalTo().arg(sceneId);
            // The condition text is trimmed before being passed as the where clause. Any exception
            // from building or running the delete is turned into -1.
            long deleteResult = getDatabase()
                    .delete("tbl_scene_time", criteriaBuilder.asSql().trim(),
                            criteriaBuilder.getArgs());
            Logger.debug(TAG, "deleteSceneId deleteResult %s", deleteResult);
            return deleteResult;
        } catch (Exception e) {
            Logger.error(TAG, "deleteSceneId Error!");
            return -1L;
        }
    }

    @Override
    protected void doInit() {
        Logger.debug(TAG, "init scene time cache.");
        // Creates the table on first init. This call is not inside a try, so a failed upgrade
        // propagates out of doInit.
        getModuleVersionManager().upgrade("tbl_scene_time", CURRENT_VERSION, getUpGraders());
    }

    /**
     * insert SceneTimeBean data
     *
     * @param values ContentValues to be insert.
     * @return -1 if there is an error; otherwise it is a positive integer value.
     */
    public long insert(ContentValues values) {
        if (values == null) {
            Logger.warn(TAG, "insert ContentValues should not be null");
            return -1L;
        }
        // Stays -1 when the database call throws, so a thrown error and a null argument give the
        // same result.
        long result = -1L;
        try {
            result = getDatabase()
                    .insert("tbl_scene_time", new AndroidColumnValues(values));
        } catch (Exception e) {
            Logger.error(TAG, "insert Error!");
        }
        return result;
    }

    /**
     * insert or update SceneTimeBean
     *
     * @param sceneId    the sceneID what need cache.
     * @param insertTime insert scene time.
     * @param extras     extra.
     * @return -1 if there is an error; otherwise it is a positive integer value.
     */
    public long insertOrUpdate(String sceneId, long insertTime, String extras) {
        // A negative time is refused, so every time stored through this method is 0 or more, and
        // -1 stays free as the no-value result of querySceneInsertTime.
        if (TextUtils.isEmpty(sceneId) || insertTime < 0L) {
            Logger.warn(TAG, "insertValueCache: sceneId is null or time is invalid");
            return -1L;
        }

        SceneTimeBean sceneTimeBean =
                SceneTimeBean.builder().sceneId(sceneId).insertTime(insertTime).extra(extras).build();
        // Converted once and used by either branch, so insert and update write the same columns.
        ContentValues values = sceneTimeBean.toContentValues();

        // The existence check and the write are two separate calls. A query error returns an empty
        // list here, which sends the value down the insert path.
        List<SceneTimeBean> sceneTimeBeanList = queryBySceneId(sceneId);
        if (sceneTimeBeanList.isEmpty()) {
            return insert(values);
        } else {
            return update(values);
        }
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        return new Object[0];
    }

    /**
     * query all data from database
     *
     * @return list of SceneTimeBean
     */
    public List<SceneTimeBean> queryAll() {
        // Fallback returned when the query throws, including the case where rowQuery returns null
        // and values() is then called on it.
        List<SceneTimeBean> result = new ArrayList<>(0);
        try {
            QueryCondition selectFromBuilder = QueryCondition.builder().selectAllFrom()
                    .table("tbl_scene_time");
            Map<String, SceneTimeBean> rowMapperResult = getDatabase()
                    .rowQuery(selectFromBuilder.asSql(), selectFromBuilder.getArgs(), new SceneTimeRowMapper());
            // A new list is built from the mapped values, so callers get a list separate from the
            // mapper's map.
            return new ArrayList<>(rowMapperResult.values());
        } catch (Exception e) {
            Logger.error(TAG, "queryAll Error!");
        }
        return result;
    }

    /**
     * query SceneTimeBean with sceneId.
     *
     * @param sceneId The target sceneId.
     * @return list of SceneTimeBean.
     */
    public List<SceneTimeBean> queryBySceneId(String sceneId) {
        // Empty ids return an empty list without querying; insertOrUpdate never reaches this case
        // because it checks the id first.
        if (TextUtils.isEmpty(sceneId)) {
            Logger.warn(TAG, "queryBySceneId: sceneId should not be empty");
            return new ArrayList<>(0);
        }
        try {
            QueryCondition selectFromBuilder = QueryCondition.builder().selectAllFrom()
                    .table("tbl_scene_time").where().param("scene_id")
                    .equalTo().arg(sceneId);
            Map<String, SceneTimeBean> rowMapperResult = getDatabase()
                    .rowQuery(selectFromBuilder.asSql(), selectFromBuilder.getArgs(), new SceneTimeRowMapper());
            return new ArrayList<>(rowMapperResult.values());
        } catch (Exception e) {
            Logger.error(TAG, "queryBySceneId Error!");
            return new ArrayList<>(0);
        }
    }

    /**
     * query all sceneId which exist in this table.
     *
     * @return list of sceneId.
     */
    public List<String> queryCurrentSceneId() {
        // Built on queryAll, so an error and an empty table both produce an empty list; otherwise
        // there is one entry per stored row.
        List<SceneTimeBean> sceneTimeBeans = queryAll();
        if (sceneTimeBeans == null || sceneTimeBeans.isEmpty()) {
            return new ArrayList<>(0);
        }
        try {
            return sceneTimeBeans.stream().map(SceneTimeBean::getSceneId).collect(Collectors.toList());
        } catch (Exception e) {
            Logger.error(TAG, "deleteSceneId Error!");
        }
        return new ArrayList<>(0);
    }

    /**
     * query insert time with sceneId.
     *
     * @param sceneId The target sceneId.
     * @return insert time of the scene; -1 if there is an error or no data matches.
     */
    public long querySceneInsertTime(String sceneId) {
        if (TextUtils.isEmpty(sceneId)) {
            Logger.warn(TAG, "querySceneInsertTime: sceneId should not be empty");
            return -1L;
        }

        // Because scene_id is the primary key, the list has at most one element, and element 0
        // holds the scene's time. Example: a row stored with time 1000 yields 1000, and no row
        // yields -1.
        List<SceneTimeBean> sceneTimeBeans = queryBySceneId(sceneId);
        if (sceneTimeBeans == null || sceneTimeBeans.isEmpty()) {
            Logger.warn(TAG, "querySceneInsertTime: no result or something to wrong");
            return -1L;
        }
        try {
            // Maps the list to insert times and takes the first one; the catch turns any failure
            // here into -1.
            return sceneTimeBeans.stream()
                    .map(SceneTimeBean::getInsertTime)
                    .collect(Collectors.toList()).get(0);
        } catch (Exception e) {
            Logger.error(TAG, "deleteSceneId Error!");
            return -1L;
        }
    }

    /**
     * update SceneTimeBean
     *
     * @param values ContentValues to be updated.
     * @return -1 if there is an error; 0 if there is no data item; otherwise it is a positive integer value.
     */
    public long update(ContentValues values) {
        if (values == null) {
            Logger.warn(TAG, "update ContentValues should not be null");
            return -1L;
        }
        // scene_id identifies the row to change; without it there is no target, so -1 is returned.
        String sceneId = values.getAsString("scene_id");
        if (TextUtils.isEmpty(sceneId)) {
            return -1L;
        }
        long updateResult = -1;
        try {
            // Matches on the primary key only; all columns in values, scene_id included, are
            // written to that row.
            QueryCondition criteriaBuilder = QueryCondition.builder()
                    .param("scene_id")
                    .equalTo().arg(sceneId);
            updateResult = getDatabase().update("tbl_scene_time",
                    new AndroidColumnValues(values), criteriaBuilder.asSql(), criteriaBuilder.getArgs());
            Logger.debug(TAG, "update updateResult %s", updateResult);
        } catch (Exception e) {
            Logger.error(TAG, "update Error!");
        }
        // -1 after an exception, otherwise whatever the database update returned.
        return updateResult;
    }

    /**
     * Resolves the column positions once in init, then mapRow reads each row by those indices.
     */
    private static class SceneTimeRowMapper implements RowMapper<SceneTimeBean> {
        private int sceneIdColumn;
        private int insertTimeColumn;
        private int extraColumn;

        @Override
        public void init(@NonNull RowValues rowValues) {
            sceneIdColumn = rowValues.getColumnIndex("scene_id");
            insertTimeColumn = rowValues.getColumnIndex("insert_time");
            extraColumn = rowValues.getColumnIndex("extras");
        }

        @Override
        public void mapRow(@NonNull RowValues rowValues, @NonNull Map<String, SceneTimeBean> foundResult)
                throws DecisionflowException {
            // insert_time is read as a long, matching the integer column and the long parameter of
            // insertOrUpdate.
            SceneTimeBean sceneTimeBean =
                    SceneTimeBean.builder()
                            .sceneId(rowValues.getString(sceneIdColumn))
                            .insertTime(rowValues.getLong(insertTimeColumn))
                            .extra(rowValues.getString(extraColumn)).build();
            // The key is the map's current size, so every row gets its own entry and no row in the
            // result replaces another.
            foundResult.put(String.valueOf(foundResult.size()), sceneTimeBean);
        }
    }
}
