/*
 * Persists scene registrations, one row per scene id and business id pair, in a single
 * device-database table and answers lookups over them. doInit brings the table up through a
 * versioned chain: version 1 creates it and version 2 adds the trace_id column that the row mapper
 * reads. Each query method builds a QueryCondition, either directly or through getQueryCondition.
 * getQueryResult then runs it through SceneRegisterRowMapper and copies the mapped beans into a
 * list. The write methods check their ids first, return -1 for rejected input and otherwise pass
 * the database result straight through. Database and version manager are fetched from
 * ComponentAware on every call, so the class holds no state of its own.
 */
package com.huawei.atom.database;

import android.content.ContentValues;
import android.text.TextUtils;

import com.huawei.atom.data.SceneRegisterBean;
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

/**
 * cache for notify register data
 *
 */
public class SceneRegisterCache extends AbstractInitializableComponent {
    private static final String TAG = "SceneRegisterCache";

    private static final int MODULE_VERSION_1 = 1;

    private static final int MODULE_VERSION_2 = 2;

    /**
     * Passed as the target version in doInit and matches the last step getUpGraders defines, so
     * the table is always upgraded through the trace_id step.
     */
    private static final int CURRENT_VERSION = MODULE_VERSION_2;

    /**
     * Version 1 layout. The composite key allows one row per scene and business pair, so the same
     * scene can be registered by several businesses. trace_id is not in this schema and appears
     * only through the version 2 upgrade step.
     */
    private Schema createDataCacheTableSchema() {
        return Schema.create("tbl_sys_scene_register").addColumn("id").integer()
                .addColumn("scene_id").text()
                .addColumn("business_id").text()
                .addColumn("notify_params").text()
                .addColumn("reg_type").text()
                .primaryKey("scene_id",
                        "business_id");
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
     * Builds the WHERE clause for subscription lookups. Example: businessId empty, sceneId r1 and
     * hasWildcard true give scene_id GLOB r1*, which matches r1 and every id that starts with it.
     * With both ids set, the clause requires both to match exactly. Callers reject the case where
     * both ids are empty.
     */
    private QueryCondition getQueryCondition(String businessId, String sceneId, String regType, boolean hasWildcard) {
        Logger.info(TAG, "query-%s-%s-%s", sceneId, businessId, regType);
        QueryCondition selectFromBuilder = QueryCondition.builder().selectAllFrom()
                .table("tbl_sys_scene_register").where();
        QueryCondition criteriaBuilder;
        if (TextUtils.isEmpty(businessId)) {
            if (hasWildcard) {
                // The appended star turns the scene id into a prefix pattern, so rows whose scene
                // id extends the given id are returned too.
                criteriaBuilder = selectFromBuilder.param("scene_id").glob().arg(sceneId + "*");
            } else {
                criteriaBuilder = selectFromBuilder.param("scene_id").equalTo().arg(sceneId);
            }
        } else if (TextUtils.isEmpty(sceneId)) {
            // Reached only with a business id and an empty scene id, and selects every row of that
            // business.
            criteriaBuilder = selectFromBuilder.param("business_id").equalTo().arg(businessId);
        } else {
            // With both ids given, the clause matches on the full primary key, so at most one row
            // comes back before the reg_type filter is applied.
            criteriaBuilder = selectFromBuilder.param("scene_id").equalTo().arg(sceneId).and()
                    .param("business_id").equalTo().arg(businessId);
        }
        // An empty or null register type adds no filter, so every registration type matches.
        if (!TextUtils.isEmpty(regType)) {
            criteriaBuilder = criteriaBuilder.and().param("reg_type").equalTo().arg(regType);
        }
        return criteriaBuilder;
    }

    /**
     * Runs the condition and copies the mapped values into a new list. A null or empty map yields
     * an empty list, so callers never receive null.
     */
    private List<SceneRegisterBean> getQueryResult(QueryCondition queryCondition) {
        Map<String, SceneRegisterBean> rowMapperResult = getDatabase()
                .rowQuery(queryCondition.asSql(), queryCondition.getArgs(), new SceneRegisterRowMapper());
        List<SceneRegisterBean> sceneRegisterBeanList = new ArrayList<>(0);
        if (rowMapperResult == null || rowMapperResult.isEmpty()) {
            Logger.warn(TAG, "result: 0");
        } else {
            sceneRegisterBeanList = new ArrayList<>(rowMapperResult.values());
        }
        return sceneRegisterBeanList;
    }

    /**
     * Upgrade chain keyed by target version: step 1 creates the table if it is absent, and step 2
     * adds the text column trace_id. A later step only runs if CURRENT_VERSION is raised to match
     * it, because upgrade is called with that value as the target.
     */
    private Map<Integer, Upgrader> getUpGraders() {
        return Upgrader.UpgradeChainBuilder.create().to(MODULE_VERSION_1).with(getDatabase())
                .then(Upgraders.createTableIfAbsent(createDataCacheTableSchema()))
                .to(MODULE_VERSION_2).with(getDatabase())
                .then(Upgraders.addTextColumn("tbl_sys_scene_register", "trace_id"))
                .buildUpgraders();
    }

    /**
     * delete SceneTrigger
     *
     * @param businessId The business's unique identifier.
     * @param sceneId    The scene identifier.
     * @return Returns -1 if there is an error; 0 if there is no data item; otherwise it is a positive integer value.
     */
    public long deleteScene(String businessId, String sceneId) {
        Logger.debug(TAG, "delete sceneId(%s) with businessId(%s)", sceneId, businessId);
        // A business id is required, so a delete never spans several businesses. An empty scene id
        // then widens the delete to every row of that business.
        if (TextUtils.isEmpty(businessId)) {
            Logger.warn(TAG, "deleteScene: businessId should not be empty");
            return -1L;
        }
        // Built without select, table or where because delete takes only the condition text and
        // its arguments.
        QueryCondition criteriaBuilder =
                QueryCondition.builder().param("business_id").equalTo().arg(businessId);
        if (!TextUtils.isEmpty(sceneId)) {
            criteriaBuilder = criteriaBuilder.and().param("scene_id").equalTo().arg(sceneId);
        }

        // Returns the database result unchanged; per the contract above, 0 means nothing matched.
        long deleteResult = getDatabase()
                .delete("tbl_sys_scene_register", criteriaBuilder.asSql(), criteriaBuilder.getArgs());
        Logger.debug(TAG, "deleteResult (%s)", deleteResult);
        return deleteResult;
    }

    @Override
    protected void doInit() {
        Logger.debug(TAG, "init scene register cache.");
        // Brings the table from its stored version up to CURRENT_VERSION with the chain above.
        // This is the only call path in this class that creates the table.
        getModuleVersionManager().upgrade("tbl_sys_scene_register", CURRENT_VERSION, getUpGraders());
    }

    /**
     * insert SceneTrigger
     *
     * @param values ContentValues to be insert.
     * @return Returns -1 if there is an error; otherwise it is a positive integer value.
     */
    public long insert(ContentValues values) {
        if (values == null) {
            Logger.warn(TAG, "ContentValues should not be null");
            return -1L;
        }
        String businessId = values.getAsString("business_id");
        String sceneId = values.getAsString("scene_id");
        // Both key columns must be present because together they form the primary key; all other
        // values are written as given.
        if (TextUtils.isEmpty(businessId) || TextUtils.isEmpty(sceneId)) {
            Logger.warn(TAG, "bussinessId or sceneId should not be null");
            return -1L;
        }
        return getDatabase().insert("tbl_sys_scene_register", new AndroidColumnValues(values));
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        // No other component has to be initialized before this one.
        return new Object[0];
    }

    /**
     * query all data from database
     *
     * @return List<SceneRegisterBean>
     */
    public List<SceneRegisterBean> queryAll() {
        // No WHERE clause, so every row of the table is returned.
        QueryCondition queryCondition = QueryCondition.builder().selectAllFrom().table("tbl_sys_scene_register");
        return getQueryResult(queryCondition);
    }

    /**
     * query by business and scene id.
     *
     * @param businessId The business's unique identifier.
     * @param sceneId    The scene identifier.
     * @return List of SceneRegisterBean
     */
    public List<SceneRegisterBean> queryByBusinessAndSceneId(String businessId, String sceneId) {
        // Rejects the input only when both ids are empty. In that case getQueryCondition would
        // fall into the scene-id branch and compare against the empty id. If just one id is empty,
        // the match widens to the other column.
        if (TextUtils.isEmpty(businessId) && TextUtils.isEmpty(sceneId)) {
            Logger.warn(TAG, "queryByBusinessAndSceneId: businessId or sceneId is null");
            return new ArrayList<>(0);
        }
        // An empty register type means no reg_type filter, and scene ids are matched exactly with
        // no wildcard.
        return querySubscribeScene(businessId, sceneId, "");
    }

    /**
     * query by business id.
     *
     * @param businessId The business's unique identifier.
     * @return List of SceneRegisterBean
     */
    public List<SceneRegisterBean> queryByBusinessId(String businessId) {
        Logger.debug(TAG, "queryByBusinessId businessId %s", businessId);
        // Unlike querySubscribeScene, there is no empty check here; the business id is compared
        // exactly as passed.
        QueryCondition queryCondition = QueryCondition.builder().selectAllFrom().table("tbl_sys_scene_register")
                .where().param("business_id").equalTo().arg(businessId);
        return getQueryResult(queryCondition);
    }

    /**
     * query by scene id.
     *
     * @param sceneId The scene identifier.
     * @return List of SceneRegisterBean
     */
    public List<SceneRegisterBean> queryBySceneId(String sceneId) {
        Logger.debug(TAG, "queryBySceneId sceneId %s", sceneId);
        // No empty check; the scene id is matched exactly, with no prefix wildcard.
        QueryCondition queryCondition = QueryCondition.builder().selectAllFrom().table("tbl_sys_scene_register")
                .where().param("scene_id").equalTo().arg(sceneId);
        return getQueryResult(queryCondition);
    }

    /**
     * query rule register status.
     *
     * @param ruleId The scene identifier.
     * @return List of SceneRegisterBean
     */
    public List<SceneRegisterBean> queryRegisterRules(String ruleId) {
        if (TextUtils.isEmpty(ruleId)) {
            Logger.warn(TAG, "queryRegisterRules: ruleId cannot be empty.");
            return new ArrayList<>(0);
        }
        // An empty business id plus the wildcard selects the prefix branch. Rule id r1 returns
        // rows whose scene id is r1 or starts with r1, across all businesses.
        QueryCondition queryCondition = getQueryCondition("", ruleId, "", true);
        return getQueryResult(queryCondition);
    }

    /**
     * query SceneRegisterBean for subscribe
     *
     * @param businessId The business identifier.
     * @param sceneId    The scene identifier.
     * @param regType    The register type.
     * @return List of SceneRegisterBean.
     */
    public List<SceneRegisterBean> querySubscribeScene(String businessId, String sceneId, String regType) {
        if (TextUtils.isEmpty(businessId) && TextUtils.isEmpty(sceneId)) {
            Logger.warn(TAG, "querySubscribeScene: Both businessId and scenarioId cannot be empty.");
            return new ArrayList<>(0);
        }
        // Exact id matching; a non-empty regType narrows the result further.
        QueryCondition queryCondition = getQueryCondition(businessId, sceneId, regType, false);
        return getQueryResult(queryCondition);
    }

    /**
     * update SceneTrigger
     *
     * @param values ContentValues to be updated.
     * @return Returns -1 if there is an error; 0 if there is no data item; otherwise it is a positive integer value.
     */
    public long update(ContentValues values) {
        if (values == null) {
            Logger.warn(TAG, "update ContentValues should not be null");
            return -1L;
        }
        String businessId = values.getAsString("business_id");
        String sceneId = values.getAsString("scene_id");
        if (TextUtils.isEmpty(businessId) || TextUtils.isEmpty(sceneId)) {
            Logger.warn(TAG, "update bussinessId or sceneId should not be null");
            return -1L;
        }

        // Locates the row by its full primary key, so at most one row is updated.
        QueryCondition criteriaBuilder =
                QueryCondition.builder().param("business_id").equalTo().arg(businessId)
                        .and().param("scene_id").equalTo().arg(sceneId);

        long updateResult = getDatabase().update("tbl_sys_scene_register", new AndroidColumnValues(values),
                criteriaBuilder.asSql(), criteriaBuilder.getArgs());
        Logger.debug(TAG, "update (%s)", updateResult);
        return updateResult;
    }

    /**
     * Turns result rows into beans: init resolves the column positions once per query, then mapRow
     * reads each row by those positions.
     */
    private static class SceneRegisterRowMapper implements RowMapper<SceneRegisterBean> {
        private int idColumn;
        private int sceneIdColumn;
        private int businessIdColumn;
        private int notifyParamsColumn;
        private int registerTypeColumn;
        private int traceIdColumn;

        @Override
        public void init(@NonNull RowValues rowValues) {
            idColumn = rowValues.getColumnIndex("id");
            sceneIdColumn = rowValues.getColumnIndex("scene_id");
            businessIdColumn = rowValues.getColumnIndex("business_id");
            notifyParamsColumn = rowValues.getColumnIndex("notify_params");
            registerTypeColumn = rowValues.getColumnIndex("reg_type");
            // The trace_id column exists only after the version 2 upgrade step has run on the
            // table.
            traceIdColumn = rowValues.getColumnIndex("trace_id");
        }

        @Override
        public void mapRow(@NonNull RowValues rowValues, @NonNull Map<String, SceneRegisterBean> foundResult)
                throws IntelligenceRuntimeException {
            SceneRegisterBean sceneRegisterBean = SceneRegisterBean.builder().id(rowValues.getInt(idColumn))
                    .sceneId(rowValues.getString(sceneIdColumn)).businessId(rowValues.getString(businessIdColumn))
                    .notifyParams(rowValues.getString(notifyParamsColumn))
                    .regType(rowValues.getString(registerTypeColumn))
                    .traceId(rowValues.getString(traceIdColumn)).build();
            // The key is the map's current size (0, 1, 2 and so on), so within one query each row
            // is added under a new key and no row overwrites an earlier one.
            foundResult.put(String.valueOf(foundResult.size()), sceneRegisterBean);
        }
    }
}
